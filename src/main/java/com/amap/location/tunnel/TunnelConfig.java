package com.amap.location.tunnel;

import com.amap.location.upload.strategy.UploadStrategy;

/**
 * The up-tunnel's channels: counts (one), events (two), data blocks (three), key logs (four), logs (five); a
 * channel without a strategy is not opened.
 */
public class TunnelConfig {
    public UploadStrategy configOne;
    public UploadStrategy configTwo;
    public UploadStrategy configThree;
    public UploadStrategy configFour;
    public UploadStrategy configFive;
}
