/*
 * Initial off-duty state with code 0; its only allowed move is to OnDutyState.
 */
package com.amap.sctx.driver.status;

import java.util.ArrayList;

public class IdleState extends DriverState {

    @Override
    public void onEnter() {
        super.onEnter();
    }

    @Override
    public void onExit() {
        super.onExit();
    }

    @Override
    public int getStateCode() {
        return 0;
    }

    @Override
    public String getStateName() {
        return "休息";
    }

    @Override
    public ArrayList<Class<? extends DriverState>> allowedNextStates() {
        return new ArrayList<Class<? extends DriverState>>() {
            {
                add(OnDutyState.class);
            }
        };
    }

    @Override
    public DriverState resolveState(Class<? extends DriverState> state) {
        // An order request from idle is routed through OnDutyState with restoring set, so that
        // entry starts location without connecting, and transitionTo then continues on to
        // OrderState.
        if (state.getName().equals(OrderState.class.getName())) { // 防止跳过出车直接进入订单，先切换到出车
            return transitionTo(OnDutyState.class, true);
        }
        return this;
    }

}
