package com.amap.location.support.icecream;

import java.util.List;

/**
 * Hands signals (1 location, 8 GNSS measurements, 16 satellites, 32 Bluetooth) and parameters to the
 * plug-in that the host app loads; nothing is sent while no plug-in is attached.
 */
public class IcecreamHostUtils {
    /** The loaded plug-in's entry. */
    public interface IcecreamPlugin {
        void onSignal(long type, Object[] values);

        void onParam(String param);
    }

    private static volatile IcecreamPlugin sPlugin;

    public static void setPlugin(IcecreamPlugin plugin) {
        sPlugin = plugin;
    }

    public static void sendSignal(long type, Object[] values) {
        IcecreamPlugin plugin = sPlugin;
        if (plugin != null) {
            plugin.onSignal(type, values);
        }
    }

    public static void sendSignal(long type, int subType, List<?> list) {
        sendSignal(type, new Object[]{subType, list});
    }

    public static void sendParam(String param) {
        IcecreamPlugin plugin = sPlugin;
        if (plugin != null) {
            plugin.onParam(param);
        }
    }
}
