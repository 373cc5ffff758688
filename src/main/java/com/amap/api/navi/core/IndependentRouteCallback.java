/*
 * Observer that turns independent route calculation results into app callbacks. Successful drive
 * or travel routes are converted one by one into NaviPath objects and posted to the listener as an
 * AMapNaviPathGroup with the path ID. Errors are mapped to an AMapCalcRouteResult and posted as a
 * failure. After each post, a JSON record with "amap_navi_*" keys is built and passed to UserTraceLog and
 * UserTraceUploader, and any exception from that step is printed.
 */
package com.amap.api.navi.core;

import android.content.Context;

import com.amap.api.col.nightmode.NaviSdkUtil;
import com.amap.api.col.nightmode.UserTraceLog;
import com.amap.api.col.nightmode.UserTraceUploader;
import com.amap.api.navi.AMapNaviIndependentRouteListener;
import com.amap.api.navi.core.network.RestErrorCodeMapper;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviPathGroup;
import com.amap.api.navi.model.NaviPath;
import com.autonavi.ae.guide.CalcRouteInfo;
import com.autonavi.ae.guide.ServerErrorInfo;
import com.autonavi.ae.route.Route;
import com.autonavi.ae.route.TravelRoute;
import com.autonavi.amap.navicore.IndependentRouteObserver;

import org.json.JSONObject;

public final class IndependentRouteCallback implements IndependentRouteObserver {
   private AMapNaviIndependentRouteListener listener;
   private Context context;

   public IndependentRouteCallback(Context context, AMapNaviIndependentRouteListener listener) {
      this.context = context;
      this.listener = listener;
   }

   @Override
   public final void onNewDriveRouteSuccess(Route[] routes, final long pathID) {
      // Null or empty results produce no callback and no record.
      if (routes != null && routes.length != 0) {
         final NaviPath[] naviPaths = new NaviPath[routes.length];

         for(int i = 0; i < routes.length; ++i) {
            naviPaths[i] = new NaviPath();
            // Drive routes are converted with their index; travel routes below are not.
            RouteConverter.convert(routes[i], naviPaths[i], i);
         }

         // The finished array is captured by the Runnable; the listener is read when it runs, and
         // a null listener drops the result.
         NaviEventHandler.getInstance().post(new Runnable() {
            @Override
            public final void run() {
               if (IndependentRouteCallback.getListener(IndependentRouteCallback.this) != null) {
                  IndependentRouteCallback.getListener(IndependentRouteCallback.this).onIndependentCalculateSuccess(new AMapNaviPathGroup(naviPaths, pathID));
               }

            }
         });

            try {
               JSONObject object = new JSONObject();
               object.put("amap_navi_calculation", "1");
               // A drive success always records type "0".
               object.put("amap_navi_type", "0");
               object.put("amap_navi_calculation_type", "1");
               UserTraceLog log = new UserTraceLog(this.context, "navi", "10.0.302", "O006");
               log.setContent(object.toString());
               UserTraceUploader.upload(log, this.context);
            } catch (Exception e) {
               e.printStackTrace();
            }

      }
   }

   @Override
   public final void onNewRouteError(final CalcRouteInfo calcInfo) {
      int mappedCode = calcInfo.state;
      ServerErrorInfo errorInfo = calcInfo.errorInfo;
      // errorInfo is dereferenced without a check, so calcInfo must carry one.
      if (errorInfo.isRestServerError) {
         // REST errors take their code from infoCode, which must parse as a decimal int; otherwise
         // the method throws before anything is posted.
         int errorCode = Integer.parseInt(errorInfo.infoCode);
         mappedCode = RestErrorCodeMapper.map(errorCode);
      } else {
         // Engine states are shifted: 13 becomes 19 and 19 becomes 20; all other states pass
         // through unchanged.
         if (mappedCode == 13) {
            mappedCode = 19;
         } else if (mappedCode == 19) {
            mappedCode = 20;
         }
      }

      final int errorCode = mappedCode;
      final AMapCalcRouteResult routeResult = new AMapCalcRouteResult();
      routeResult.setCalcRouteType(NaviSdkUtil.toCalcRouteType(calcInfo.type));
      routeResult.setErrorCode(errorCode);
      routeResult.setErrorDescription(calcInfo.stateText);
      // The detail keeps the raw type, the engine error code and the unmapped state, plus infoCode
      // for REST errors.
      String detail = "原始算路类型为：" + calcInfo.type + " 原始引擎错误码为：" + calcInfo.errorCode + " 开平错误码为：" + calcInfo.state +
         (calcInfo.errorInfo.isRestServerError ? " rest服务错误码: " + calcInfo.errorInfo.infoCode : "");
      routeResult.setErrorDetail(detail);
      NaviEventHandler.getInstance().post(new Runnable() {
         @Override
         public final void run() {
            if (IndependentRouteCallback.getListener(IndependentRouteCallback.this) != null) {
               IndependentRouteCallback.getListener(IndependentRouteCallback.this).onIndependentCalculateFail(routeResult);
            }

         }
      });

      try {
         // Fail type is 2 for REST errors, 1 when the mapped code is 19 or 2, and 3 otherwise.
         // Example: non-REST state 13 maps to 19 and gives 1, while state 19 maps to 20 and gives
         // 3.
         int failType = 3;
         if (calcInfo.errorInfo.isRestServerError) {
            failType = 2;
         } else if (19 == errorCode || 2 == errorCode) {
            failType = 1;
         }

         int naviType = 0;
         // Mode 2 records 2, mode 3 records 1, mode 4 records 3, and any other mode records 0.
         if (calcInfo.mode == 2) {
            naviType = 2;
         } else if (calcInfo.mode == 3) {
            naviType = 1;
         } else if (calcInfo.mode == 4) {
            naviType = 3;
         }

         JSONObject object = new JSONObject();
         object.put("amap_navi_calculation", "0");
         object.put("amap_navi_type", String.valueOf(naviType));
         object.put("amap_navi_calculation_fail_type", String.valueOf(failType));
         // The recorded fail code is the mapped one, not calcInfo.state.
         object.put("amap_navi_calculation_fail_code", String.valueOf(errorCode));
         object.put("amap_navi_calculation_type", String.valueOf(calcInfo.type));
         UserTraceLog log = new UserTraceLog(this.context, "navi", "10.0.302", "O006");
         log.setContent(object.toString());
         UserTraceUploader.upload(log, this.context);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public final void onNewTravelRouteSuccess(TravelRoute[] routes, final long pathID) {
      if (routes != null && routes.length != 0) {
         final NaviPath[] naviPaths = new NaviPath[routes.length];

         for(int i = 0; i < routes.length; ++i) {
            naviPaths[i] = new NaviPath();
            RouteConverter.convert(routes[i], naviPaths[i]);
         }

         NaviEventHandler.getInstance().post(new Runnable() {
            @Override
            public final void run() {
               if (IndependentRouteCallback.getListener(IndependentRouteCallback.this) != null) {
                  IndependentRouteCallback.getListener(IndependentRouteCallback.this).onIndependentCalculateSuccess(new AMapNaviPathGroup(naviPaths, pathID));
               }

            }
         });

            try {
               int naviType = 0;
               // The type is taken from the first route only, with the same mapping as the error
               // path: 3 to 1, 2 to 2, 4 to 3, else 0.
               if (routes[0].getRouteType() == 3) {
                  naviType = 1;
               } else if (routes[0].getRouteType() == 2) {
                  naviType = 2;
               } else if (routes[0].getRouteType() == 4) {
                  naviType = 3;
               }

               JSONObject object = new JSONObject();
               object.put("amap_navi_calculation", "1");
               object.put("amap_navi_type", String.valueOf(naviType));
               object.put("amap_navi_calculation_type", "1");
               UserTraceLog log = new UserTraceLog(this.context, "navi", "10.0.302", "O006");
               log.setContent(object.toString());
               UserTraceUploader.upload(log, this.context);
            } catch (Exception e) {
               e.printStackTrace();
            }

      }
   }

   /**
    * Static accessor used by the posted Runnables.
    */
   public static AMapNaviIndependentRouteListener getListener(IndependentRouteCallback instance) {
      return instance.listener;
   }
}
