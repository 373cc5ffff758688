package com.amap.location.support.signal.status;

import org.json.JSONObject;

/**
 * Phone state changes; getAction() is the bit mask of changes wanted (1 location mode, 2 airplane
 * mode, 4 screen, 8 network, 16 Wi-Fi connection, 32 Wi-Fi state, 256 Bluetooth state).
 */
public interface PhoneStatListener {
    long getAction();

    void onChange(long action, JSONObject values);
}
