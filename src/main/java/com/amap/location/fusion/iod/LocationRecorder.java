/*
 * Detects location jumps in the stream of fixes passed to onLocation and counts them through
 * UpTunnel. onLocation keeps one accepted reference fix and at most one pending suspect. isJump
 * judges a new fix against the reference by its implied speed, and isSuspiciousJump uses the next
 * fix to decide whether the suspect was a normal move. reportJump turns each jump into counters
 * keyed by the provider types from getProviderType. All state lives in the one shared instance,
 * and onLocation is synchronized so fixes are handled one at a time in arrival order.
 */
package com.amap.location.fusion.iod;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.UpTunnel;

import java.util.LinkedList;

public class LocationRecorder {
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile LocationRecorder instance;
    private static Object lock = new Object();
    /**
     * Accepted reference fix; it stays null until the first call to onLocation.
     */
    private AmapLocation lastLocation;
    private JumpFrequencyTracker frequency = new JumpFrequencyTracker();
    /**
     * A fix that looked like a jump against lastLocation and waits for the next fix to settle it;
     * null when nothing is pending.
     */
    private AmapLocation pendingLocation;

    private LocationRecorder() {
    }

    public static LocationRecorder getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LocationRecorder();
                }
            }
        }
        return instance;
    }

    /**
     * 获取定位类型
     */
    private int getProviderType(AmapLocation amapLocation) {
        // Returns 1, 3, 4, 5 or 6 by provider and cache type, and 0 for a null or unrecognised
        // location; reportJump ignores any pair that contains 0.
        int type = 0;

        if (amapLocation == null) {
            return type;
        }

        final String provider = amapLocation.getProvider();
        if ("indoor".equals(provider)) {
            type = 6;
        } else if ("gps".equals(provider)) {
            type = 5;
        } else if ("network".equals(provider)) {
            // Every "network" location must be an AmapLocationNetwork; any other class throws
            // ClassCastException, which ends up in onLocation's catch.
            String cacheType = ((AmapLocationNetwork)amapLocation).getCacheType();
            if ("new".equals(cacheType)) {
                type = 1;
            } else if ("mem".equals(cacheType)) {
                type = 3;
            } else if ("file".equals(cacheType) || "wifioff".equals(cacheType)) {
                type = 4;
            }
        } else {
            ALLog.w("locJumpStatisticsUtil", "unknow type " + provider);
        }
        return type;
    }

    /**
     * 判断是否在同一个位置
     */
    private boolean isSameLocation(AmapLocation lastLoc, AmapLocation newLoc) {
        if (lastLoc == null || newLoc == null) {
            return false;
        }

        // Scaling by 10^7 and truncating means two fixes are the same when latitude and longitude
        // agree to seven decimals: 39.12345678 and 39.12345671 both give 391234567.
        int lastLat = (int)(lastLoc.getLatitude() * 10000000);
        int lastLng = (int)(lastLoc.getLongitude() * 10000000);
        int newLat = (int)(newLoc.getLatitude() * 10000000);
        int newLng = (int)(newLoc.getLongitude() * 10000000);

        if (lastLat != newLat || lastLng != newLng) {
            return false;
        }

        return true;
    }

    public synchronized void onLocation(AmapLocation newLocation) {
        try {
            if (newLocation != null) {
                // isJump measures time gaps with jumpTime, and stamping it here lets a repeated
                // position later move that time forward on an older fix.
                newLocation.putOptAttr("jumpTime", newLocation.getLocationUtcTime());
            }

            if (lastLocation == null) {// 保存第一个收到的定位
                lastLocation = newLocation;
                return;
            }

            // Compares against the pending suspect when there is one, because it is the latest
            // distinct position seen.
            AmapLocation useLocation = pendingLocation != null ? pendingLocation : lastLocation;
            if (isSameLocation(useLocation, newLocation)) {// 和前一个定位的位置一样
                // A stationary fix is dropped, but its time moves onto the reference, so a later
                // move is timed from the latest sighting. Example: the reference is stamped at 0
                // s, the same spot is seen at 10 s and 20 s, and a move comes at 25 s. The gap is
                // then 5 s rather than 25 s, which stays inside isJump's 15 s window.
                useLocation.putOptAttr("jumpTime", newLocation.getLocationUtcTime());
            } else {
                do {
                    if (pendingLocation == null) {// 暂存列表为空
                        if (!isJump(lastLocation, newLocation)) {
                            // 未出现跳点，更新定位对象
                            lastLocation = newLocation;
                            break;
                        }
                        // 出现跳点，保存新定位到 pendingLocation，该跳点做标记
                        pendingLocation = newLocation;
                        // The suspect is counted as a jump now, before the next fix shows whether
                        // it was a normal move.
                        reportJump(lastLocation, newLocation);
                        break;
                    }

                    // 判断PendingLocation是否为正常跳点
                    if (isSuspiciousJump(lastLocation, pendingLocation, newLocation)) {
                        // 正常跳点则上报三点数据
                        countJumpType(getProviderType(pendingLocation));
                        reportJump(pendingLocation, newLocation);
                        // 重置所有状态
                        lastLocation = newLocation;
                        pendingLocation = null;
                    } else {
                        // 判断lastLocation和newLocation是否出现跳点
                        lastLocation = pendingLocation;
                        pendingLocation = null;// 需要重置 pendingLocation，后续流程会用到
                        if (!isJump(lastLocation, newLocation)) {
                            // 未出现跳点，更新定位对象
                            lastLocation = newLocation;
                            break;
                        }
                        // 出现跳点，保存新定位到 pendingLocation，待下一个定位判断是否为正常跳点
                        pendingLocation = newLocation;
                        // 上报统计数据
                        reportJump(lastLocation, newLocation);
                    }
                } while (false);
            }
        } catch (Exception er) {
            ALLog.d(er);
        }
    }

    /**
     * 上报漂移点统计
     *
     * @param lastLocation 上次收到的定位
     * @param newLocation 本次收到的定位
     */
    private void reportJump(AmapLocation lastLocation, AmapLocation newLocation) {
        // Example: a "gps" fix (5) followed by a "new" network fix (1) gives 4 and 0 after the
        // decrements. That adds to counter 100120 + 4*6 + 0 = 100144, and the stride of 6 gives
        // each ordered pair of types its own counter.
        int lastType = getProviderType(lastLocation);
        int newType = getProviderType(newLocation);

        if (lastType != 0 && newType != 0) {
            lastType--;
            newType--;
            UpTunnel.addCount(100120 + lastType * 6 + newType);

            double jumpDis = DistanceUtils.distance(
                    lastLocation.getLongitude(), lastLocation.getLatitude(),
                    newLocation.getLongitude(), newLocation.getLatitude()
            );
            // Distances are in meters, as the 50 km and 5 km thresholds show. Only the higher band
            // is counted, and above 50 km a log upload is also requested.
            if (jumpDis > 50000) {// 100701	大于50km漂移点数
                UpTunnel.addCount(100701);
                UpTunnel.uploadLogCmd();
            } else if (jumpDis > 5000) {// 100700	大于5km漂移点数
                UpTunnel.addCount(100700);
            }

            // 统计跳点频率
            frequency.recordJump();
        }
    }

    /**
     * 是否有漂移点
     */
    private boolean isJump(AmapLocation lastLocation, AmapLocation newLocation) {
        long lastLocationTime = lastLocation.getOptAttrLong("jumpTime", -1);
        long newLocationTime = newLocation.getOptAttrLong("jumpTime", -1);
        // Integer division drops the remainder. A gap under 1000 ms gives 0 and is never a jump,
        // and 1999 ms counts as 1 s.
        long timeDiff = (newLocationTime - lastLocationTime) / 1000;

        if (timeDiff > 15 || timeDiff <= 0) {
            // 超过15s不算作跳点
            return false;
        }

        // 速度阈值
        double maxSpeedThreshold = 1200;
        double jumpDis = DistanceUtils.distance(
                lastLocation.getLongitude(), lastLocation.getLatitude(),
                newLocation.getLongitude(), newLocation.getLatitude()
        );
        // Meters per second times 3.6 gives km/h, so the limit is 1200 km/h. Example: 4000 m in 10
        // s is 1440 km/h and counts as a jump, while 3000 m in 10 s is 1080 km/h and does not.
        double speedValue = (jumpDis * 3.6) / timeDiff;

        return !(speedValue < maxSpeedThreshold);
    }

    /**
     * 怀疑跳点，判断是否为正常跳点
     */
    private boolean isSuspiciousJump(
            AmapLocation lastLocation,
            AmapLocation pendingLocation,
            AmapLocation newLocation
    ) {
        // Both legs, reference to suspect and suspect to new fix, must be 1000 m or more; a short
        // leg on either side rules out a normal jump.
        double ffDiff = DistanceUtils.distance(
                lastLocation.getLongitude(), lastLocation.getLatitude(),
                pendingLocation.getLongitude(), pendingLocation.getLatitude()
        );
        if (ffDiff < 1000) {
            return false;
        }

        double sfDiff = DistanceUtils.distance(
                pendingLocation.getLongitude(), pendingLocation.getLatitude(),
                newLocation.getLongitude(), newLocation.getLatitude()
        );
        if (sfDiff < 1000) {
            return false;
        }

        // AngleUtils.turnAngle takes the three fixes in path order, and a result of 10 or less
        // confirms the suspect as a normal jump.
        double score = AngleUtils.turnAngle(lastLocation, pendingLocation, newLocation);
        return !(score > 10);
    }

    /**
     * 统计定位类型
     */
    private void countJumpType(int locType) {
        switch (locType) {
            case 1:
                UpTunnel.addCount(100200);
                return;
            case 2:
                UpTunnel.addCount(100201);
                return;
            case 3:
                UpTunnel.addCount(100202);
                return;
            case 4:
                UpTunnel.addCount(100203);
                return;
            case 5:
                UpTunnel.addCount(100204);
                return;
            case 6:
                UpTunnel.addCount(100205);
                return;
            default:
                return;
        }
    }

    /**
     * Keeps the times of the last ten jumps in a sliding window and raises a counter when they
     * bunch together.
     */
    public class JumpFrequencyTracker {
        private LinkedList<Long> timestamps = new LinkedList<>();

        /**
         * 记录一次跳点
         */
        public void recordJump() {
            if (timestamps.size() == 10) {
                timestamps.removeFirst();
            }

            long timeElapsed = AmapContext.getPlatformStatus().getElapsedRealtime();
            timestamps.add(timeElapsed);

            // Fires when ten jumps fall within 60 s. Example: the first at 0 s and the tenth at 50
            // s give 50000 < 60000. While jumps stay this dense, each further jump counts again as
            // the window slides.
            if (timestamps.size() == 10 && (timeElapsed - timestamps.get(0)) < 60_000) {
                ALLog.i("locJumpStatisticsUtil", "jump frequently");
                UpTunnel.addCount(100702); // 有频繁漂移点
            }
        }
    }
}
