// Stand-in for the map SDK's hook that is told of the SDK's own errors.
package com.amap.api.maps;

public interface ExceptionLogger {
    void onDownloaderException(int type, int code);

    void onException(Throwable throwable);
}
