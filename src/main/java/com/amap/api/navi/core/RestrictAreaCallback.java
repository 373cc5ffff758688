/*
 * Adapter that receives restricted-area results as a RestrictAreaInfoObserver and forwards them to
 * the app's AMapNaviRestrictAreaInfoListener through NaviEventHandler.
 */
package com.amap.api.navi.core;

import android.content.Context;

import com.amap.api.navi.AMapNaviRestrictAreaInfoListener;
import com.autonavi.amap.navicore.RestrictAreaInfoObserver;

public final class RestrictAreaCallback implements RestrictAreaInfoObserver {
   private Context context;
   private AMapNaviRestrictAreaInfoListener listener;

   public RestrictAreaCallback(Context context, AMapNaviRestrictAreaInfoListener listener) {
      this.context = context;
      this.listener = listener;
   }

   @Override
   public final void onRestrictAreaInfoResult(final boolean success, final String lastErrorDetail, final String trafficInfo) {
      if (lastErrorDetail == null || trafficInfo == null) {
         return;   // 空数据直接不回调
      }
      // The listener is not called directly; a Runnable is posted to NaviEventHandler, reads the
      // listener when it runs, and skips delivery if it is null.
      NaviEventHandler.getInstance().post(new Runnable() {
         @Override
         public final void run() {
            if (RestrictAreaCallback.getListener(RestrictAreaCallback.this) != null) {
               RestrictAreaCallback.getListener(RestrictAreaCallback.this).onRestrictAreaInfoResult(success, lastErrorDetail, trafficInfo);
            }
         }
      });
   }

   /**
    * Static accessor used by the posted Runnable; a null instance throws NullPointerException.
    */
   public static AMapNaviRestrictAreaInfoListener getListener(RestrictAreaCallback instance) {
      return instance.listener;
   }
}
