/*
 * Mutable payload for one abnormal traffic report: free-text content, lane, label and type codes
 * as ints, an optional picture path, and the list of EventLocationInfo track points. Each field is
 * written through a plain setter and read back unchanged by its getter, with no checks on the int
 * codes.
 */
package com.amap.api.feedback.model;

import java.util.ArrayList;

/**
 * 异常信息
 */
public class TrafficAbnormalInfo {
    private String content;
    private int driveway; //车道编码
    private int eventLabel; //事件标签
    /**
     * Held by reference: the getter returns the same list the setter received, so later changes
     * made by the caller show through. It stays null unless set.
     */
    private ArrayList<EventLocationInfo> eventLocationInfos; //轨迹点信息
    private int eventType; //事件类型
    private int mainRoad; //是否在主路上
    private String picPath;
    /**
     * Defaults to 1 rather than 0, so a report built without calling setOnNavi still carries 1.
     */
    private int onNavi = 1; //是否在导航中

    public TrafficAbnormalInfo() {
    }

    public String getContent() {
        return content;
    }

    public int getDriveway() {
        return driveway;
    }

    public int getEventLabel() {
        return this.eventLabel;
    }

    public ArrayList<EventLocationInfo> getEventLocationInfos() {
        return eventLocationInfos;
    }

    public int getEventType() {
        return eventType;
    }

    public int getMainRoad() {
        return mainRoad;
    }

    public int getOnNavi() {
        return onNavi;
    }

    public String getPicPath() {
        return picPath;
    }

    /**
     * @param content 反馈内容
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @param driveway 车道
     */
    public void setDriveway(int driveway) {
        this.driveway = driveway;
    }

    public void setEventLabel(int eventLabel) {
        this.eventLabel = eventLabel;
    }

    /**
     * @param eventLocationInfos 事件的轨迹信息
     */
    public void setEventLocationInfos(ArrayList<EventLocationInfo> eventLocationInfos) {
        this.eventLocationInfos = eventLocationInfos;
    }

    /**
     * @param eventType 事件类型
     */
    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    /**
     * 设置是否在主路
     *
     * @param mainRoad 是否在主路
     */
    public void setMainRoad(int mainRoad) {
        this.mainRoad = mainRoad;
    }

    /**
     * 设置是否在导航中
     *
     * @param onNavi 是否在导航中
     */
    public void setOnNavi(int onNavi) {
        this.onNavi = onNavi;
    }

    /**
     * @param picPath 图片存储地址
     */
    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }
}
