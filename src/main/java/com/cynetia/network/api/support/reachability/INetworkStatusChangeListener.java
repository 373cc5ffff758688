/*
 * Callback taking the previous NetworkStatus first and the new one second when the status changes.
 */
package com.cynetia.network.api.support.reachability;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public interface INetworkStatusChangeListener {
    void networkStatusChanged(NetworkStatus oldStatus, NetworkStatus newStatus);
}
