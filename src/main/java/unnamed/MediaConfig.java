/*
 * Holds an AIMMediaService; it is volatile, so a value set on one thread is seen by the others.
 */
package unnamed;

import com.alibaba.android.ark.AIMMediaService;

public class MediaConfig {
    public volatile AIMMediaService mediaService;
}
