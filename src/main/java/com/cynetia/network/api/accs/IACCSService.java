/*
 * Reports whether a child process is enabled, and cancels an operation identified by a sign
 * string.
 */
package com.cynetia.network.api.accs;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public interface IACCSService {

    boolean isChildProcEnable();

    boolean cancel(String sign);
}
