package com.amap.location.type.location;

/**
 * A position matched to the road network by navigation: the link's type, road class and form of way.
 */
public class LocationMatch extends Location {
    private int linkType;
    private byte roadClass = -10;
    private int formWay;

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public byte getRoadClass() {
        return roadClass;
    }

    public void setRoadClass(byte roadClass) {
        this.roadClass = roadClass;
    }

    public int getFormWay() {
        return formWay;
    }

    public void setFormWay(int formWay) {
        this.formWay = formWay;
    }
}
