/*
 * Holds the driver's ordered list of intermediate way points for one order, with every list
 * operation guarded by the instance lock. The list is filled from POIs, coordinates or
 * WayPointInfo entries. setWayPoints also groups the entries per passenger into DriverParams and
 * picks the start and end points. Locked way points stay in the list but are skipped by the active
 * queries and by getNextWayPoint. After a route is planned, updateWayPointTimes must run first: it
 * writes the caller's per-point index values into priority. updateWayPointsFromNavi then compares
 * those values with step end indices to fill the remaining distance (rank), time (weight) and step
 * (sequence).
 */
package com.amap.sctx.driver.waypoint;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.sctx.WayPointInfo;
import com.amap.sctx.alclog.SWayPointsLog;
import com.amap.sctx.core.waypoint.PassengerWayPoint;
import com.amap.sctx.core.waypoint.WayPoint;
import com.amap.sctx.driver.params.DriverParams;
import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.OrderLogInfo;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.overlay.OverlayManager;
import com.amap.sctx.utils.SCTXUtil;
import com.cynetia.log.SLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WayPointManager {
    /**
     * setWayPoints keeps its final entry, the destination, out of this list and stores it in
     * DriverParams.endWayPoint.
     */
    private final List<WayPoint> wayPoints = new ArrayList<>();
    /**
     * Set to true by setWayPoints when any entry carries a valid style. Nothing in this class
     * resets it to false, and it is read without the lock.
     */
    private boolean styleValid = false;

    /**
     * The host argument is ignored, and no reference to it is kept.
     */
    public WayPointManager(WayPointHost wayPointHost) {
    }

    public synchronized void initWayPointsByPois(String orderId, List<Poi> list) {
        SCTXUtil.fillWayPointsFromPois(list, this.wayPoints);
        SWayPointsLog.addWayPointsByPoi(orderId, "initWayPointsByPois", this.wayPoints, list);
    }

    /**
     * Returns a new list on each call, empty rather than null when nothing is active. It holds the
     * same WayPoint objects, so setters called on them change the stored points.
     */
    public synchronized List<WayPoint> getActiveWayPoints() {
        List<WayPoint> activeWayPoints;
        activeWayPoints = new ArrayList<>();
        if (this.wayPoints != null && this.wayPoints.size() > 0) {
            for (WayPoint wayPoint : this.wayPoints) {
                if (!wayPoint.isLocked()) {
                    activeWayPoints.add(wayPoint);
                }
            }
        }
        return activeWayPoints;
    }

    /**
     * Unlike getActiveWayPoints, this returns null when the list is empty. When every point is
     * locked, it returns an empty list instead.
     */
    public synchronized List<LatLng> getActivePositions() {
        if (this.wayPoints == null || this.wayPoints.size() <= 0) {
            return null;
        }
        List<LatLng> positions = new ArrayList<>();
        for (WayPoint wayPoint : this.wayPoints) {
            if (!wayPoint.isLocked()) {
                positions.add(wayPoint.getPosition());
            }
        }
        return positions;
    }

    public synchronized int getWayPointCount() {
        return this.wayPoints != null ? this.wayPoints.size() : 0;
    }

    /**
     * Returns the internal list itself, so callers that iterate or change it do so outside this
     * object's lock.
     */
    public synchronized List<WayPoint> getAllWayPoints() {
        return this.wayPoints;
    }

    public boolean isStyleValid() {
        return this.styleValid;
    }

    public synchronized void initWayPointsByLatLngs(String orderId, List<LatLng> list, String source) {
        SCTXUtil.fillWayPoints(list, this.wayPoints);
        SWayPointsLog.addWayPointsByLatLng(orderId, "initWayPointsByLatLngs-" + source, this.wayPoints, list);
    }

    public synchronized void clearWayPoints(String orderId) {
        this.wayPoints.clear();
        SLog.i("sctxWayPoint", "removeAllWaypoint", orderId);
    }

    /**
     * Matches by exact LatLng equality, not the tolerance used in removeWayPoint, and counts
     * locked way points too.
     */
    public synchronized boolean containsWayPoint(WayPoint wayPoint) {
        if (wayPoint == null || wayPoint.getPosition() == null) {
            return false;
        }
        if (this.wayPoints != null && this.wayPoints.size() > 0) {
            for (WayPoint existing : this.wayPoints) {
                if (existing.getPosition() != null && existing.getPosition().equals(wayPoint.getPosition())) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void addWayPoint(WayPoint wayPoint) {
        this.wayPoints.add(wayPoint);
    }

    /**
     * priorities is indexed like the active list, so priorities[i] goes to the i-th unlocked way
     * point. If the array is shorter than the active list, the surplus points throw inside the try
     * and are skipped without stopping the loop. A null or empty array changes nothing.
     */
    public synchronized void updateWayPointTimes(AMapNaviPath aMapNaviPath, int[] priorities) {
        List<NaviLatLng> wayPoint = aMapNaviPath.getWayPoint();
        List<WayPoint> activeWayPoints = getActiveWayPoints();
        if (activeWayPoints != null) {
            if (activeWayPoints.size() != 0) {
                if (priorities != null) {
                    if (priorities.length != 0) {
                        for (int i = 0; i < activeWayPoints.size(); i++) {
                            try {
                                int priority = priorities[i];
                                // fill in a missing position from the planned path's way point
                                if (i < wayPoint.size() && activeWayPoints.get(i).getPosition() == null) {
                                    NaviLatLng naviLatLng = wayPoint.get(i);
                                    if (naviLatLng != null) {
                                        activeWayPoints.get(i).setPosition(new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude()));
                                    }
                                }
                                activeWayPoints.get(i).setPriority(priority);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * time and length are the values remaining to the end of step stepIndex, and they grow as
     * later steps are added. stepIndex must be a valid step index. Example: step 2 ends at 50 with
     * length 100 and time 10; step 3 ends at 80 (200, 20); step 4 ends at 120 (300, 30);
     * priorities are [40, 120]. At step 3 the first point is zeroed and the second adds step 3,
     * giving 300/30. At step 4 the second point matches, giving rank 600, weight 60 and sequence
     * 4.
     */
    public synchronized void updateWayPointsFromNavi(AMapNavi aMapNavi, int stepIndex, int time, int length) {
        List<AMapNaviStep> steps = aMapNavi.getNaviPath().getSteps();
        int endIndex = steps.get(stepIndex).getEndIndex();
        int nextStepIndex = stepIndex + 1;
        int startWayPointIndex = 0;
        // walk the remaining steps, accumulating time and length up to each way point
        for (int step = nextStepIndex; step <= steps.size() - 1; step++) {
            AMapNaviStep aMapNaviStep = steps.get(step);
            for (int index = startWayPointIndex; index < this.wayPoints.size(); index++) {
                WayPoint wayPoint = this.wayPoints.get(index);
                if (wayPoint.isLocked()) {
                    continue;
                }
                int priority = wayPoint.getPriority();
                // A point whose index equals the current step's end gets the remaining length and
                // time as passed in, and its sequence becomes stepIndex.
                if (endIndex == priority) {
                    wayPoint.setRank(length);
                    wayPoint.setWeight(time);
                    wayPoint.setSequence(nextStepIndex - 1);
                } else if (endIndex > priority) {
                    wayPoint.setRank(0);
                    wayPoint.setWeight(0);
                } else if (aMapNaviStep.getEndIndex() < priority) {
                    length += aMapNaviStep.getLength();
                    time += aMapNaviStep.getTime();
                    startWayPointIndex = index;
                    break;
                } else if (aMapNaviStep.getEndIndex() == priority) {
                    length += aMapNaviStep.getLength();
                    time += aMapNaviStep.getTime();
                    wayPoint.setWeight(time);
                    wayPoint.setRank(length);
                    wayPoint.setSequence(step);
                    startWayPointIndex = index + 1;
                    break;
                }
            }
        }
    }

    /**
     * Removes only the first point, locked or not, whose position SCTXUtil judges nearly the same
     * as latLng. Returns false when nothing matched.
     */
    public synchronized boolean removeWayPoint(LatLng latLng) {
        if (latLng == null) {
            return false;
        }
        if (this.wayPoints == null) {
            return false;
        }
        int size = this.wayPoints.size();
        int foundIndex = -1;
        int index = 0;
        while (true) {
            if (index >= size) {
                break;
            } else if (SCTXUtil.isNearlySameLatLng(latLng, this.wayPoints.get(index).getPosition())) {
                foundIndex = index;
                break;
            } else {
                index++;
            }
        }
        if (foundIndex < 0) {
            return false;
        }
        this.wayPoints.remove(foundIndex);
        return true;
    }

    /**
     * Returns the first unlocked point in list order, or null when every point is locked or the
     * list is empty.
     */
    public synchronized WayPoint getNextWayPoint() {
        if (!(this.wayPoints == null || this.wayPoints.size() <= 0)) {
            for (WayPoint wayPoint : this.wayPoints) {
                if (!wayPoint.isLocked()) {
                    return wayPoint;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds all way point state from list: the previous points are cleared, entries are grouped
     * by user id, and the last entry becomes the destination rather than a way point. A null or
     * empty list returns before anything is cleared. Any exception is logged, and the way point
     * log is still written.
     */
    public void setWayPoints(List<WayPointInfo> list, DriverParams driverParams, OverlayManager overlayManager) {
        try {
            if (list == null || list.size() == 0) {
                return;
            }
            synchronized (this) {
                if (driverParams.passengerWayPoints == null) {
                    driverParams.passengerWayPoints = new ArrayList<>();
                }
                clearWayPoints("setWayPoints");
                Map hashMap = new HashMap<>();
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    WayPointInfo wayPointInfo = list.get(i);
                    if (wayPointInfo != null) {
                        WayPointInfo.Style style = wayPointInfo.getStyle();
                        if (style != null && style.isValid()) {
                            this.styleValid = true;
                        }
                        // Entries with the same user id share one PassengerWayPoint. Type 1
                        // entries set its end, and any other type sets its start.
                        PassengerWayPoint passengerWayPoint = (PassengerWayPoint) hashMap.get(wayPointInfo.getUserId());
                        if (passengerWayPoint == null) {
                            passengerWayPoint = new PassengerWayPoint();
                            passengerWayPoint.setUserId(wayPointInfo.getUserId());
                            hashMap.put(wayPointInfo.getUserId(), passengerWayPoint);
                        }
                        WayPoint wayPoint = new WayPoint(wayPointInfo, i);
                        // Only the first entry of a list of two or more, and only if its type is
                        // 0, can become the start point.
                        if (i == 0 && size >= 2 && wayPoint.getType() == WayPointInfo.TYPE_START) {
                            // A new start is chosen when none exists or the current start's user
                            // is still pending. isUserPending reads the passenger list left by the
                            // previous call, because that list is replaced only after this loop.
                            if (driverParams.useWayPointAsStart && (driverParams.startWayPoint == null || isUserPending(driverParams.startWayPoint, driverParams))) {
                                driverParams.startWayPoint = wayPoint;
                                wayPoint.setSelected(true);
                            }
                            // Also marks the entry selected when the existing start belongs to
                            // this same user.
                            if (driverParams.startWayPoint != null && driverParams.startWayPoint.getUserId().equals(passengerWayPoint.getUserId()) && passengerWayPoint.getIndex() == 0) {
                                wayPoint.setSelected(true);
                            }
                        }
                        // the last entry is the destination, the others are way points
                        if (i == list.size() - 1) {
                            // With a single-entry list, that entry becomes only the destination,
                            // and the way point list stays empty.
                            driverParams.endWayPoint = wayPoint;
                            wayPoint.setExpanded(true);
                        } else {
                            addWayPoint(wayPoint);
                        }
                        if (wayPoint.getType() == WayPointInfo.TYPE_END) {
                            passengerWayPoint.setEnd(wayPoint);
                            // Index 1 marks a user whose end entry arrived before any start entry
                            // in this list.
                            if (passengerWayPoint.getStart() == null) {
                                passengerWayPoint.setIndex(1);
                            }
                        } else {
                            passengerWayPoint.setStart(wayPoint);
                        }
                    }
                }
                // HashMap values come out in no defined order, so passengerWayPoints does not
                // follow the input order.
                driverParams.passengerWayPoints.clear();
                driverParams.passengerWayPoints.addAll(hashMap.values());
                if (driverParams.useWayPointAsStart && driverParams.startWayPoint != null) {
                    // Cleared so that a later setWayPoints keeps the chosen start instead of
                    // replacing it again.
                    driverParams.useWayPointAsStart = false;
                    LatLng position = driverParams.startWayPoint.getPosition();
                    driverParams.startPoi = new Poi(null, position, null);
                    // Default start and end markers are placed only when no entry carried a valid
                    // style.
                    if (!(overlayManager == null || this.styleValid)) {
                        overlayManager.setStartPoint(position);
                    }
                }
                // If the last entry was null, the previous endWayPoint is used. If there was none,
                // the resulting exception is caught and logged.
                LatLng position2 = driverParams.endWayPoint.getPosition();
                driverParams.endPoi = new Poi(null, position2, null);
                if (!(overlayManager == null || this.styleValid)) {
                    overlayManager.setEndPoint(position2);
                }
                if (this.styleValid) {
                    driverParams.useDefaultMarker = false;
                }
            }
        } catch (Throwable e) {
            SdkLogger.logError(true, "parseUserInfoWithWayPoints 异常！",
                    LogRecord.create(new OrderLogInfo(driverParams.orderId, driverParams.pendingCount), new CallLog(false, "WayPointManager", "parseUserInfoWithWayPoints")), e);
        }
        SWayPointsLog.addWayPointsByWayPointInfo(driverParams.orderId, "setWayPoints", this.wayPoints, list);
    }

    /**
     * Returns true when there is no passenger data or the way point's user is not listed.
     * Otherwise it returns true only while that passenger's index is 0.
     */
    private boolean isUserPending(WayPoint wayPoint, DriverParams driverParams) {
        if (driverParams.passengerWayPoints == null || driverParams.passengerWayPoints.size() == 0) {
            return true;
        }
        for (PassengerWayPoint passengerWayPoint : driverParams.passengerWayPoints) {
            if (passengerWayPoint.getUserId().equals(wayPoint.getUserId())) {
                return passengerWayPoint.getIndex() == 0;
            }
        }
        return true;
    }

    public interface WayPointHost {
    }
}
