// Stand-in for the navigation engine's drive-event record.
package com.autonavi.ae.pos;

public class PosSignalDriveEvent {
    public int eventType;
}
