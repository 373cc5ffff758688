/*
 * Holds the app_name string resource id; the private constructor blocks instances.
 */
package com.dingtalk.imsdk;

public final class R$string {
    public static final int app_name = 2131624043;

    private R$string() {
    }
}
