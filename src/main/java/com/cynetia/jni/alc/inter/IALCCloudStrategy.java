/*
 * Declares the network-status codes and the two queries an implementation supplies: the current
 * status as one of those codes, and a cloud strategy string.
 */
package com.cynetia.jni.alc.inter;

public interface IALCCloudStrategy {
    /** wifi网络 */
    int REACHABLE_VIA_WIFI = 2;
    /** 无法连接 */
    int NOT_REACHABLE = 1;
    /**
     * 手机2g网络
     */
    int REACHABLE_VIA_2G = 3;
    /**
     * 手机3g网络
     */
    int REACHABLE_VIA_3G = 4;
    /**
     * 手机4g网络
     */
    int REACHABLE_VIA_4G = 5;
    /**
     * 手机5g网络
     */
    int REACHABLE_VIA_5G = 7;
    /**
     * 未知类型网络
     */
    int REACHABLE_UNKNOWN = 6;

    /**
     * 获取当前手机网络状态
     */
    int currentNetworkStatus();

    /** 获取云端策略 */
    String cloudStrategy();
}
