/*
 * Exposes a block of bytes as an array together with a separately reported length.
 */
package com.cynetia.network.api.http.response;

import androidx.annotation.Keep;

import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public interface ByteArray {
    public byte[] getBytes();

    public int length();
}
