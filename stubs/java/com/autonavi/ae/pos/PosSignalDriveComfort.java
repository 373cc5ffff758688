// Stand-in for the navigation engine's drive-comfort record.
package com.autonavi.ae.pos;

public class PosSignalDriveComfort {
    public double statusComfortIndex;
}
