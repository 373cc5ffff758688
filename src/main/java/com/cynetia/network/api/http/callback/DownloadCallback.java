/*
 * Adds download progress, given as the count so far against the total, to Callback.
 */
package com.cynetia.network.api.http.callback;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public interface DownloadCallback extends Callback {

    void onProgress(long count, long total);
}
