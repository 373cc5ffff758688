package com.amap.location.collect.query.model;

import com.amap.location.support.bean.cell.AmapCell;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of one collected record: the registered cells, the neighbours, where they came from, and flags.
 */
public class LocationQuery {
    public List<AmapCell> cells = new ArrayList<AmapCell>();
    public List<AmapCell> neighborCells = new ArrayList<AmapCell>();
    public String source;
    public int extra;
}
