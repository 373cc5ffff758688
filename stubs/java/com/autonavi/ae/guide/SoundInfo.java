// Stand-in for the navigation engine's voice prompt record.
package com.autonavi.ae.guide;

public class SoundInfo {
    public String text;
    public int type;
    public int priority;
    public int uId;
}
