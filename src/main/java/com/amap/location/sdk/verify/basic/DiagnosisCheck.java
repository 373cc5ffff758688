/*
 * Flags a location whose diagnosis type is positive: discern returns an empty result unless
 * getDiagnosisType() is above zero, and onStart and onStop do nothing, so the check keeps no
 * state.
 */
package com.amap.location.sdk.verify.basic;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.sdk.discern.AbstractDiscern;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.type.location.Location;

public class DiagnosisCheck extends AbstractDiscern {

    public DiagnosisCheck(AmapLooper amapLooper, int requestTime,int priority) {
        super(amapLooper, requestTime,priority);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public VALocationResult discern(Location location) {
        VALocationResult ret = new VALocationResult();
        // Zero and negative diagnosis types leave ret untouched.
        if(location.getDiagnosisType() > 0){
            fillResult(ret, 100,"");
        }
        return ret;
    }

}
