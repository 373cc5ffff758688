/*
 * Base of the driver state machine. Each concrete state supplies a code, a name, the states it may
 * move to and a fallback for disallowed moves, and transitionTo uses these to create the next
 * state and fire the exit and enter hooks. A disallowed target first goes through resolveState,
 * which may transition on its own, throw, or return the current state. The target is then created
 * by reflection, so each subclass needs an accessible no-argument constructor.
 */
package com.amap.sctx.driver.status;

import com.amap.sctx.alclog.util.ALCLogUtils;
import com.cynetia.log.SLog;

import java.util.ArrayList;

public abstract class DriverState {

    /**
     * Set by transitionTo on the outgoing state to the target's code just before onExit, so exit
     * hooks can tell where the machine is heading.
     */
    public int stateCode;
    /**
     * When true, onEnter implementations run only part of their work, as OnDutyState does when it
     * skips connecting.
     */
    public boolean restoring = false;

    public void onEnter() {
        SLog.i("driverStatus", "enterState", "enterState:" + getStateName());
    }

    public void onExit() {
        SLog.i("driverStatus", "exitState", "exitState:" + getStateName());
    }

    public DriverState transitionTo(Class<? extends DriverState> state) {
        return transitionTo(state, false);
    }

    public DriverState transitionTo(Class<? extends DriverState> state, boolean isRestoring) {
        try {
            DriverState currentState = this;
            if (!currentState.allowedNextStates().contains(state)) { // 1.上层检查，是否是正常的切换
                SLog.e("driverStatus", "stateError", "stateErrorChange", "司机状态切换失败，非合法流转状态，当前状态：" + currentState.getClass().getSimpleName() + "|切换状态：" + state.getSimpleName());
                currentState = currentState.resolveState(state); // 2.由当前状态兜底，修正切换状态
            }
            DriverState nextState = state.newInstance(); // 3.初始化目标状态

            // Writes the field that onExit reads; the check below calls getStateCode(), which is
            // the subclass constant, not this field.
            currentState.stateCode = nextState.getStateCode(); // 记录将要切换到的状态码，供退出时判断

            // A repeated target such as OnDuty to OnDuty fails the allowed check, resolves to
            // itself and lands here: no hooks run, but the new instance is still returned.
            if (currentState.getStateCode() == nextState.getStateCode()) {
                SLog.e("driverStatus", "stateError", "stateErrorSame", "司机状态切换失败，切换相同状态：" + currentState.getClass().getSimpleName());
            } else {
                currentState.onExit();  // 4.当前状态退出事件
                nextState.setRestoring(isRestoring); // 异常恢复数据时，设置状态切换进来的状态恢复中，方法只会执行部分逻辑。
                nextState.onEnter(); // 5.目标状态进入事件
            }
            return nextState; // 6.返回目标状态
        } catch (Exception e) {
            SLog.e("driverStatus", "stateError", "stateErrorIO", "司机状态切换异常：" + ALCLogUtils.getExceptionMessage(e));
        }
        // Reached only after an exception, for example OrderState.resolveState rejecting Idle or
        // newInstance failing; the caller keeps its current state.
        return this;
    }

    public void setRestoring(boolean isRestoring) {
        restoring = isRestoring;
    }

    public abstract int getStateCode();

    public abstract String getStateName();

    /**
     * 获取允许流转的状态列表
     */
    public abstract ArrayList<Class<? extends DriverState>> allowedNextStates();

    /**
     * 不允许的切换转为兜底状态
     */
    public abstract DriverState resolveState(Class<? extends DriverState> state) throws Exception;

}
