// Stand-in for the IM SDK's group role change notice (opaque to the app).
package com.alibaba.android.ark;

public class AIMGroupRoleChangedNotify {
}
