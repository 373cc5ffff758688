/*
 * Relays navigation callbacks from the single AMapNavi instance to any number of registered
 * SCTXAMapNaviListener objects. The lazily created singleton registers one inner
 * AMapNaviListenerImpl with AMapNavi in its constructor. Most callbacks on that inner object loop
 * over the shared listener list and pass their arguments through unchanged. The single-argument
 * navigation-text callback is dropped. The two-argument one adds a sound id and may rewrite the
 * text through DriverTtsReplacer when the params given to setDriverParams have uploading set.
 * Listeners can be added or removed at any time, even while a callback is being forwarded.
 */
package com.amap.sctx.service.impl;

import com.amap.api.maps.AMapException;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviDriveListener;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviDriveComfort;
import com.amap.api.navi.model.AMapNaviDriveEvent;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.alclog.SExceptionLog;
import com.amap.sctx.driver.navi.DriverTtsReplacer;
import com.amap.sctx.driver.params.DriverParams;
import com.amap.sctx.service.interfaces.SCTXAMapNaviListener;
import com.cynetia.log.SLog;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class NaviServiceManager {

    /**
     * Copy-on-write list, so each for-each loop below walks a snapshot taken when the loop starts.
     * A listener added or removed during dispatch takes effect from the next callback, and
     * iteration cannot throw ConcurrentModificationException. Duplicates are kept, so a listener
     * added twice receives every callback twice.
     */
    private final CopyOnWriteArrayList<SCTXAMapNaviListener> sAMapNaviListeners = new CopyOnWriteArrayList<>();
    /**
     * Read only by the two-argument onGetNavigationText. While it is null, or uploading is false,
     * navigation text reaches listeners exactly as AMapNavi sent it.
     */
    private DriverParams driverParams;

    /**
     * Runs once, the first time SingletonHolder is initialized by getInstance. If
     * AMapNavi.getInstance throws AMapException, the failure is only logged. The manager still
     * exists but gets no navigation callbacks, so registered listeners never hear anything.
     */
    private NaviServiceManager() {
        try {
            AMapNavi aMapNavi = AMapNavi.getInstance(SCTXConfig.getApplicationContext());
            // One bridge object per manager; as an inner class it reads the manager's listener
            // list and driverParams directly, so later add, remove and setDriverParams calls
            // affect it without re-registration.
            aMapNavi.addAMapNaviListener(new AMapNaviListenerImpl());
        } catch (AMapException e) {
            // The exception is logged and not rethrown, so this AMapException does not propagate
            // out of getInstance.
            SExceptionLog.e("NaviServiceManagerInit", e);
        }
    }



    /**
     * Holder idiom: the nested class's static initializer runs once under the JVM
     * class-initialization lock, so concurrent first calls all get the same instance and later
     * calls take no lock.
     */
    public static NaviServiceManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Null is ignored silently. Entries are appended, so listeners are notified in registration
     * order.
     */
    public void addAMapNaviListener(SCTXAMapNaviListener SCTXAMapNaviListener) {
        if (SCTXAMapNaviListener != null) {
            sAMapNaviListeners.add(SCTXAMapNaviListener);
        }
    }

    /**
     * Null is ignored. List.remove drops only the first equal entry, so a listener registered
     * twice stays registered once after a single removal.
     */
    public void removeAMapNaviListener(SCTXAMapNaviListener SCTXAMapNaviListener) {
        if (SCTXAMapNaviListener != null) {
            sAMapNaviListeners.remove(SCTXAMapNaviListener);
        }
    }

    /**
     * Takes effect for the next navigation-text callback; passing null switches text replacement
     * off.
     */
    public void setDriverParams(DriverParams driverParams) {
        this.driverParams = driverParams;
    }

    public static class SingletonHolder {
        /**
         * Built when SingletonHolder is first initialized, which is the first getInstance call,
         * not when NaviServiceManager itself is loaded.
         */
        private static final NaviServiceManager INSTANCE = new NaviServiceManager();

        private SingletonHolder() {
        }
    }

    /**
     * Implements both the general and the drive listener interfaces, so one object can answer both
     * callback sets AMapNavi delivers.
     */
    public class AMapNaviListenerImpl implements AMapNaviListener, AMapNaviDriveListener {

        private AMapNaviListenerImpl() {
        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info) {
            // The size check only skips the loop; iterating an empty list would also do nothing.
            // The same pattern repeats in most callbacks below.
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.OnUpdateTrafficFacility(info);
                }
            }
        }

        @Override
        public void hideCross() {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.hideCross();
                }
            }
        }

        @Override
        public void hideLaneInfo() {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.hideLaneInfo();
                }
            }
        }

        @Override
        public void hideModeCross() {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.hideModeCross();
                }
            }
        }

        @Override
        public void notifyParallelRoad(int status) {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.notifyParallelRoad(status);
                }
            }
        }

        @Override
        public void onArriveDestination() {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.onArriveDestination();
                }
            }
        }

        @Override
        public void onArrivedWayPoint(int wayID) {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.onArrivedWayPoint(wayID);
                }
            }
        }

        /**
         * Int-code overload; the AMapCalcRouteResult overload further down is forwarded
         * separately, so a listener receives whichever form AMapNavi invokes.
         */
        @Override
        public void onCalculateRouteFailure(int errorCode) {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.onCalculateRouteFailure(errorCode);
                }
            }
        }

        @Override
        public void onCalculateRouteSuccess(int[] ints) {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.onCalculateRouteSuccess(ints);
                }
            }
        }

        @Override
        public void onEndEmulatorNavi() {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.onEndEmulatorNavi();
                }
            }
        }

        @Override
        public void onGetNavigationText(int type, String text) {
            // The current clock reading in milliseconds as a decimal string: a reading of 1234567
            // gives "1234567". The same id goes into both log lines and to every listener. Two
            // texts arriving in the same millisecond share an id.
            String soundId = String.valueOf(System.currentTimeMillis());
            // Logged before the listener check, so every text AMapNavi sends is recorded even when
            // no listener is registered.
            SLog.i("sctxPlayTTS", "onGetNavigationText", "type:" + type +"|text:" + text +"|soundId:" + soundId);
            if (sAMapNaviListeners.size() > 0) {
                try {
                    // Replacement is tried only when params are set and uploading is true;
                    // pendingCount from the params goes to the replacer with the type and original
                    // text.
                    if (driverParams != null && driverParams.uploading) {
                        // 原文本可能为null；替换后的文本可能为null
                        String newText = DriverTtsReplacer.getInstance().replaceTtsText(type, text, driverParams.pendingCount);
                        // 替换后不一样才打log
                        if (text != null && !text.equals(newText)) {
                            SLog.i("sctxPlayTTS", "navigationTextReplace", "text:" + text +"|new:" + newText +"|soundId:" + soundId);
                        }
                        // Listeners get the replaced value, which may be null. If replaceTtsText
                        // throws, this assignment is skipped and the original text is forwarded.
                        text = newText;
                    }
                } catch (Exception e) {
                    // Logged and swallowed, so a replacer failure never stops listeners from
                    // receiving the text.
                    SExceptionLog.e("navigationTextReplace", e);
                }
                // Every listener receives the same type, text and soundId.
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.onGetNavigationText(type, text, soundId);
                }
            }
        }

        @Override
        public void onGpsOpenStatus(boolean enabled) {
            // GPS state is logged at warn level when off and at info level when on. This happens
            // whether or not any listener is registered.
            if (!enabled) {
                SLog.w("naviCallback", "onGpsOpenStatus", "disabled");
            } else {
                SLog.i("naviCallback", "onGpsOpenStatus", "enabled");
            }
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.onGpsOpenStatus(enabled);
                }
            }
        }

        /**
         * Intentionally empty: listeners receive navigation text only through the two-argument
         * callback, which carries a sound id.
         */
        @Override
        public void onGetNavigationText(String text) {

        }

        @Override
        public void onGpsSignalWeak(boolean weak) {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.onGpsSignalWeak(weak);
                }
            }
        }

        @Override
        public void onInitNaviFailure() {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.onInitNaviFailure();
                }
            }
        }

        @Override
        public void onInitNaviSuccess() {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.onInitNaviSuccess();
                }
            }
        }

        @Override
        public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.onLocationChange(aMapNaviLocation);
                }
            }
        }

        @Override
        public void onNaviInfoUpdate(NaviInfo naviInfo) {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.onNaviInfoUpdate(naviInfo);
                }
            }
        }

        @Override
        public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.onNaviRouteNotify(aMapNaviRouteNotifyData);
                }
            }
        }

        @Override
        public void onPlayRing(int type) {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.onPlayRing(type);
                }
            }
        }

        @Override
        public void onReCalculateRouteForTrafficJam() {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.onReCalculateRouteForTrafficJam();
                }
            }
        }

        @Override
        public void onReCalculateRouteForYaw() {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.onReCalculateRouteForYaw();
                }
            }
        }

        @Override
        public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.onServiceAreaUpdate(aMapServiceAreaInfos);
                }
            }
        }

        @Override
        public void onStartNavi(int type) {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.onStartNavi(type);
                }
            }
        }

        @Override
        public void onTrafficStatusUpdate() {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.onTrafficStatusUpdate();
                }
            }
        }

        @Override
        public void showCross(AMapNaviCross aMapNaviCross) {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.showCross(aMapNaviCross);
                }
            }
        }

        /**
         * Both byte arrays are handed on exactly as received, so every listener sees the same
         * array objects.
         */
        @Override
        public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.showLaneInfo(aMapLaneInfos, bytes, bytes1);
                }
            }
        }

        @Override
        public void showModeCross(AMapModelCross aMapModelCross) {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.showModeCross(aMapModelCross);
                }
            }
        }

        @Override
        public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.updateAimlessModeCongestionInfo(aimLessModeCongestionInfo);
                }
            }
        }

        @Override
        public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.updateAimlessModeStatistics(aimLessModeStat);
                }
            }
        }

        @Override
        public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.updateCameraInfo(aMapNaviCameraInfos);
                }
            }
        }

        /**
         * Both camera infos and the int are forwarded in the order AMapNavi supplied them.
         */
        @Override
        public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.updateIntervalCameraInfo(aMapNaviCameraInfo, aMapNaviCameraInfo1, i);
                }
            }
        }

        /**
         * Array overload of the traffic-facility callback. The single-object overload near the top
         * of this class is forwarded on its own.
         */
        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.OnUpdateTrafficFacility(aMapNaviTrafficFacilityInfos);
                }
            }
        }

        @Override
        public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.onCalculateRouteFailure(aMapCalcRouteResult);
                }
            }
        }

        /**
         * Result-object overload, forwarded independently of the int-array success callback above.
         */
        @Override
        public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.onCalculateRouteSuccess(aMapCalcRouteResult);
                }
            }
        }

        @Override
        public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {
            if (sAMapNaviListeners.size() > 0) {
                for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                    iSCTXAMapNaviListener.showLaneInfo(aMapLaneInfo);
                }
            }

        }

        /**
         * These last three callbacks loop without the size check. The outcome is the same, since
         * an empty list gives no iterations.
         */
        @Override
        public void onUpdateNaviSpeedLimitSection(int speedLimit) {
            for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                iSCTXAMapNaviListener.onUpdateNaviSpeedLimitSection(speedLimit);
            }
        }

        @Override
        public void onUpdateDriveEvent(AMapNaviDriveEvent event) {
            for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                iSCTXAMapNaviListener.onUpdateDriveEvent(event);
            }
        }

        @Override
        public void onUpdateDriveComfort(AMapNaviDriveComfort comfort) {
            for (SCTXAMapNaviListener iSCTXAMapNaviListener : sAMapNaviListeners) {
                iSCTXAMapNaviListener.onUpdateDriveComfort(comfort);
            }
        }
    }
}
