package com.amap.location.support.fusion;

/**
 * The channel from the location process back to the app's main process; the host sets it when the
 * location part runs in a process of its own, and it is null otherwise.
 */
public class RemoteProcessHelper {
    private static volatile StatusListener sStatusListener;

    public interface StatusListener {
        void onStatusChanged(String type, int arg1, int arg2, Object obj);

        void onDataReport(String type, int arg1, int arg2, byte[] data);
    }

    public static StatusListener getStatusListener() {
        return sStatusListener;
    }

    public static void setStatusListener(StatusListener listener) {
        sStatusListener = listener;
    }
}
