/*
 * Contract for reading the current NetworkStatus and whether the network or wifi is reachable, and
 * for adding and removing listeners for status changes.
 */
package com.cynetia.network.api.support.reachability;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public interface INetworkReachability {
    void addNetworkStatusChangeListener(INetworkStatusChangeListener listener);

    NetworkStatus getNetworkStatus();

    boolean isReachable();

    boolean isWifiReachable();

    void removeNetworkStatusChangeListener(INetworkStatusChangeListener listener);
}
