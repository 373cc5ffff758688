/*
 * Holds the single current driver state and offers idle, on-duty and order moves, each of which
 * replaces the current state with whatever transitionTo returns. Construction enters the initial
 * IdleState, and the holder class creates the shared instance on the first getInstance call.
 * OnDutyState reads the static status tag when it connects, so setStatusTag should be called
 * before going on duty.
 */
package com.amap.sctx.driver.status;

/**
 * 司机状态切换管理器
 */
public class DriverStatusManager {

    private static String sStatusTag;

    /**
     * 当前状态 - 初始设置为休息
     */
    private DriverState currentState = new IdleState();

    public DriverStatusManager() {
        currentState.onEnter();
    }

    public static class SingletonHolder {
        private static final DriverStatusManager INSTANCE = new DriverStatusManager();

        public static DriverStatusManager getInstance() {
            return INSTANCE;
        }
    }

    public static DriverStatusManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public static String getStatusTag() {
        return sStatusTag;
    }

    public int getStateCode() {
        return currentState == null ? 0 : currentState.getStateCode();
    }

    public boolean isOnOrder() {
        // 20 is OrderState's code.
        return currentState == null ? false : currentState.getStateCode() == 20;
    }

    public void toIdle() {
        currentState = currentState.transitionTo(IdleState.class);
    }

    public void toOnDuty() {
        currentState = currentState.transitionTo(OnDutyState.class);
    }

    public void toOrder() {
        currentState = currentState.transitionTo(OrderState.class);
    }

    public static void setStatusTag(String sessionStrategyFeatureKey) {
        sStatusTag = sessionStrategyFeatureKey;
    }

}
