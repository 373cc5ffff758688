/*
 * Order state with code 20: entering reconnects the driver network, exiting clears the order, and
 * the only allowed move is back to OnDutyState.
 */
package com.amap.sctx.driver.status;

import com.amap.sctx.core.SctxException;
import com.amap.sctx.driver.net.DriverNetManager;

import java.util.ArrayList;

public class OrderState extends DriverState {

    /**
     * 状态进入，设置状态下数据 + 执行业务逻辑
     */
    @Override
    public void onEnter() {
        super.onEnter();
        DriverNetManager.getManager().reconnect();
    }

    /**
     * 状态退出，重置状态数据 + 执行业务逻辑
     */
    @Override
    public void onExit() {
        super.onExit();
        DriverNetManager.getManager().clearOrder();
    }

    @Override
    public int getStateCode() {
        return 20;
    }

    @Override
    public String getStateName() {
        return "订单";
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
    public DriverState resolveState(Class<? extends DriverState> state) throws SctxException {
        if (state.getName().equals(IdleState.class.getName())) { // 订单中不允许直接切换到休息
            // transitionTo catches this exception, logs it and keeps the order state, so Order to
            // Idle changes nothing; Order to Order instead resolves to this state and hits the
            // same-code branch.
            throw new SctxException(1904, "司机状态从订单中切换到休息状态");
        }
        return this;
    }

}
