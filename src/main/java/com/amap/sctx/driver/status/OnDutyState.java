/*
 * On-duty state with code 10. Entering connects the driver channel using the status tag and starts
 * position upload. Exiting closes the channels and stops location unless the machine is heading
 * into an order. From here the driver may go idle or take an order.
 */
package com.amap.sctx.driver.status;

import com.amap.sctx.driver.location.UploadPositionManager;
import com.amap.sctx.driver.net.DriverNetManager;

import java.util.ArrayList;

public class OnDutyState extends DriverState {

    /**
     * Keeps the entry work from running twice on the same instance; it is reset only on a full
     * exit.
     */
    private boolean started = false;

    /**
     * 状态进入，设置状态下数据 + 执行业务逻辑
     */
    @Override
    public void onEnter() {
        super.onEnter();
        // 兼容普通出车状态重复切换的问题
        if (!started) {
            if (!restoring) {
                DriverNetManager.getManager().connect(DriverStatusManager.getStatusTag());
            }
            UploadPositionManager.getInstance().startLocation();
            started = true;
        }
    }

    /**
     * 状态退出，重置状态数据 + 执行业务逻辑
     */
    @Override
    public void onExit() {
        super.onExit();
        // Leaving for OrderState (code 20) keeps the connection and location running for the
        // order, and started stays true.
        if (stateCode == 20) {
            return;
        }
        DriverNetManager.getManager().closeChannels();
        UploadPositionManager.getInstance().stopLocation();
        started = false;
    }

    @Override
    public int getStateCode() {
        return 10;
    }

    @Override
    public String getStateName() {
        return "出车";
    }

    @Override
    public ArrayList<Class<? extends DriverState>> allowedNextStates() {
        return new ArrayList<Class<? extends DriverState>>() {
            {
                add(IdleState.class);
                add(OrderState.class);
            }
        };
    }

    @Override
    public DriverState resolveState(Class<? extends DriverState> state) {
        return this;
    }

}
