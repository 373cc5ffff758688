/*
 * Callback taking the new NetworkStrength first and the old one second, the reverse of the order
 * in INetworkStatusChangeListener.
 */
package com.cynetia.network.api.support.reachability;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public interface INetworkStrengthChangeListener {
    void networkStrengthChanged(NetworkStrength strength, NetworkStrength oldStrength);
}
