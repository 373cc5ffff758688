/*
 * Builds a tag-delimited text payload from route, order and trace settings. Callers fill fields
 * through the setters and call toString() to get the text; reset() clears the route, order and
 * history fields between uses. The output also reads the shared static BaseRequest.productId, so
 * two instances with the same fields can give different text if that static changes between calls.
 * Optional values are left out when blank or at their -1 sentinel, while pickupPointType, ferry,
 * routeUserType, disableEndDispatch and BizScene are always written.
 */
package com.amap.sctx.core.tsapielement;

import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.trace.SCTXTraceLocation;
import com.amap.sctx.utils.SCTXUtil;

import java.util.List;

public class TsApiElement {

    private String routeId = null;
    private String ehStrategy = null;
    private int pickupPointType = 0;
    private String orderId = null;

    private List<SCTXTraceLocation> historyPoints = null;
    private boolean ferry = false;
    private int routeUserType = 0;
    /**
     * Defaults to true, so a fresh instance writes <disableEndDispatch>1</disableEndDispatch>
     * unless setDisableEndDispatch(false) is called.
     */
    private boolean disableEndDispatch = true;
    private int bizScene = 0;
    /**
     * -1 means unset: toString() writes enableSortRule only when it holds another value, and
     * firstOnBoard follows the same rule.
     */
    private int enableSortRule = -1;
    private int firstOnBoard = -1;
    private boolean bizShare = false;


    public void setEhStrategy(String ehStrategy) {
        this.ehStrategy = ehStrategy;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public void setPickupPointType(int pickupPointType) {
        this.pickupPointType = pickupPointType;
    }

    public void setRouteUserType(int routeUserType) {
        this.routeUserType = routeUserType;
    }

    @Override
    public String toString() {
        // Tags come out in a fixed order. routeId, orderId and ehStrategy are each skipped when
        // SCTXUtil.isBlankString reports them blank, but pickupPointType is written even at its
        // default 0.
        StringBuilder strBuilder = new StringBuilder();
        if (!SCTXUtil.isBlankString(this.routeId)) {
            strBuilder.append("<routeId>");
            strBuilder.append(this.routeId);
            strBuilder.append("</routeId>");
        }
        strBuilder.append("<pickupPointType>");
        strBuilder.append(String.valueOf(this.pickupPointType));
        strBuilder.append("</pickupPointType>");
        if (!SCTXUtil.isBlankString(this.orderId)) {
            strBuilder.append("<orderId>");
            strBuilder.append(this.orderId);
            strBuilder.append("</orderId>");
        }
        if (!SCTXUtil.isBlankString(this.ehStrategy)) {
            strBuilder.append("<ehStrategy>");
            strBuilder.append(this.ehStrategy);
            strBuilder.append("</ehStrategy>");
        }

        // This is a static field, so every instance uses whatever value is stored there at the
        // moment toString() runs.
        if (!SCTXUtil.isBlankString(BaseRequest.productId)) {
            strBuilder.append("<");
            strBuilder.append("cpProduct");
            strBuilder.append(">");
            strBuilder.append(BaseRequest.productId);
            strBuilder.append("</");
            strBuilder.append("cpProduct");
            strBuilder.append(">");
        }

        // When bizShare is false the whole bizSource element is left out rather than written with
        // another value.
        if (bizShare) {
            strBuilder.append("<bizSource>");
            strBuilder.append("share");
            strBuilder.append("</bizSource>");
        }

        // Written on every call with a fixed literal that does not depend on any field.
        strBuilder.append("<sctxSdkVersion>");
        strBuilder.append("5.3.0");
        strBuilder.append("</sctxSdkVersion>");

        if (!SCTXUtil.isEmptyList(this.historyPoints)) {
            strBuilder.append("<historyPoints>");

            // 只上传最近的一百个点
            int startIndex = 0;
            if (this.historyPoints.size() > 100) {
                startIndex = this.historyPoints.size() - 100;
            }

            // The first emitted point's tm is its full rounded time because prevPointTime starts
            // at 0, and each later point carries the difference from the previous emitted point.
            // For locate times 10000 and 12400 the tm values are 10 and then 2.
            long prevPointTime = 0;
            for (int i = startIndex; i < this.historyPoints.size(); i++) {
                SCTXTraceLocation point = this.historyPoints.get(i);
                // 跳过空点
                if (null == point || null == point.getLocation()) continue;

                strBuilder.append("<hp ag=\"");
                strBuilder.append(point.getDirection());
                strBuilder.append("\" sp=\"");
                // The speed is divided by 3.6, so a speed of 36 is written as 10.0.
                strBuilder.append(point.getSpeed() / 3.6);
                strBuilder.append("\" tm=\"");
                // Math.round rounds half up, so 1500 becomes 2 and 1499 becomes 1.
                long time = Math.round(point.getLocatetime() / 1000.0);
                strBuilder.append(time - prevPointTime);
                strBuilder.append("\" x=\"");
                strBuilder.append(point.getLocation().longitude);
                strBuilder.append("\" y=\"");
                strBuilder.append(point.getLocation().latitude);
                strBuilder.append("\"/>");
                prevPointTime = time;
            }
            strBuilder.append("</historyPoints>");
        }
        strBuilder.append("<ferry>");
        // Booleans are written as 1 or 0, not as true or false.
        strBuilder.append(this.ferry ? "1" : "0");
        strBuilder.append("</ferry>");
        //routeUserType
        strBuilder.append("<routeUserType>");
        strBuilder.append(routeUserType);
        strBuilder.append("</routeUserType>");
        strBuilder.append("<disableEndDispatch>");
        strBuilder.append(this.disableEndDispatch ? "1" : "0");
        strBuilder.append("</disableEndDispatch>");

        strBuilder.append("<BizScene>");
        strBuilder.append(this.bizScene);
        strBuilder.append("</BizScene>");

        if(enableSortRule != -1) {
            strBuilder.append("<enableSortRule>");
            strBuilder.append(this.enableSortRule);
            strBuilder.append("</enableSortRule>");

        }
        if(firstOnBoard != -1) {
            strBuilder.append("<firstOnBoard>");
            strBuilder.append(this.firstOnBoard);
            strBuilder.append("</firstOnBoard>");
        }

        return strBuilder.toString();
    }

    /**
     * The caller's list object itself is kept. Later changes to that list show up in toString(),
     * and reset() empties it.
     */
    public void setHistoryPoints(List<SCTXTraceLocation> historyPoints) {
        this.historyPoints = historyPoints;
    }

    /**
     * Only routeId, ehStrategy, pickupPointType, orderId and historyPoints go back to their
     * defaults; ferry, routeUserType, disableEndDispatch, bizScene, enableSortRule, firstOnBoard
     * and bizShare keep their current values. The history list is the one passed to
     * setHistoryPoints, so clear() empties it for any other holder before the reference is
     * dropped.
     */
    public void reset() {
        this.routeId = null;
        this.ehStrategy = null;
        this.pickupPointType = 0;
        this.orderId = null;
        if (null != this.historyPoints) {
            this.historyPoints.clear();
            this.historyPoints = null;
        }
    }

    public void setBizShare(boolean bizShare) {
        this.bizShare = bizShare;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public void setFirstOnBoard(int firstOnBoard) {
        this.firstOnBoard = firstOnBoard;
    }

    public void setDisableEndDispatch(boolean disableEndDispatch) {
        this.disableEndDispatch = disableEndDispatch;
    }

    public void setBizScene(int bizScene) {
        this.bizScene = bizScene;
    }

    public void setFerry(boolean ferry) {
        this.ferry = ferry;
    }

    public void setEnableSortRule(int enableSortRule) {
        this.enableSortRule = enableSortRule;
    }
}
