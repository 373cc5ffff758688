/*
 * Holds a parsed route-intersection result: the link the driver is on, the candidate actions for
 * the next section, and which of those actions is the default.
 */
package com.amap.sctx.driver.routeintersection;

import java.util.List;

public class RouteIntersectionInfo {

    public CurrentLinkInfo currLoc;
    public List<NextSectionAction> nextSectionActions;
    /**
     * Index into nextSectionActions; the parser stores -1 when defActionIdx is absent, and nothing
     * here checks it against the list size.
     */
    public int defActionIdx;
    /**
     * Starts false, and parseRouteIntersectionInfo does not set it.
     */
    public boolean isValid = false;

    public CurrentLinkInfo getCurrLoc() {
        return currLoc;
    }

    public int getDefActionIdx() {
        return defActionIdx;
    }

    public List<NextSectionAction> getNextActions() {
        return nextSectionActions;
    }

    public void setCurrLoc(CurrentLinkInfo currLoc) {
        this.currLoc = currLoc;
    }

    public void setDefActionIdx(int defActionIdx) {
        this.defActionIdx = defActionIdx;
    }

    public void setNextActions(List<NextSectionAction> nextSectionActions) {
        this.nextSectionActions = nextSectionActions;
    }
}
