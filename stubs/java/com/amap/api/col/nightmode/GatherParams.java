// Stand-in for the outside indoor signal-gathering SDK's parameters: the indoor id it gathers for.
package com.amap.api.col.nightmode;

public class GatherParams {
    public static String id = "";
}
