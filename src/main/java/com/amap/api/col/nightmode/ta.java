package com.amap.api.col.nightmode;

/**
 * Background job base under its short name.
 */
public abstract class ta extends NetworkTask {
}
