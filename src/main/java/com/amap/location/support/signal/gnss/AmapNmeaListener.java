/*
 * Receives each NMEA sentence with its timestamp.
 */
package com.amap.location.support.signal.gnss;

public interface AmapNmeaListener {
    void onNmeaReceived(long timestamp, String nmea);
}
