/*
 * Network fix carrying reverse-geocoded address parts, the server's classification and diagnostic
 * values, most of them exposed through plain accessors. The constructor fixes provider "network",
 * type 0 and subtype -999 through the parent constructor, and callers fill the rest with setters.
 * Two derived checks sit on top: getLocType maps the cache-type string to a 1/2 code, and
 * isCorrect combines the error flag with the parent's coordinate check.
 */
package com.amap.location.support.bean.location;

/**
 * A network (APS) fix with its address, the server's classification and where it was answered from.
 */
public class AmapLocationNetwork extends AmapLocation {
    private String retype;
    private String resubtype;
    private String rdesc;
    private String adcode;
    private String citycode;
    private String country;
    private String province;
    private String city;
    private String district;
    private String road;
    private String street;
    private String number;
    private String aoiname;
    private String poiname;
    private String desc;
    private String poiid;
    private int floor;
    private String mainCell;
    private String coord;
    private String controlType;
    private int serverError;
    private int scenarioConfidence;
    private boolean error;
    private String serverTraceId;
    /** "new" (answered online), "mem" or "file" (caches), "wifioff" (offline). */
    private String cacheType;
    private boolean last;
    private boolean filterOther;
    private boolean hdBluetoothLocation;

    public AmapLocationNetwork() {
        // -999 is passed as the subtype, and this class has no setter of its own to change it.
        super("network", 0, -999);
    }

    /** 1 for a fix answered online, 2 for one taken from a cache or the offline data. */
    public int getLocType() {
        // A null cacheType counts as online, so a fix whose cache type was never set reports 1.
        // Any other value reports 2, including an unknown string such as "disk" or a different
        // case such as "New", since equals is case-sensitive.
        return cacheType == null || "new".equals(cacheType) ? 1 : 2;
    }

    public boolean isCorrect() {
        // Checks the error flag first, then the coordinates. A fix flagged as an error at a valid
        // spot gives false, and so does an error-free fix at (0,0).
        return !error && isLocationCorrect(this);
    }

    /**
     * The accessors below do no validation or trimming: null strings are stored and returned as
     * given.
     */
    public String getRetype() { return retype; }
    public void setRetype(String retype) { this.retype = retype; }
    public String getResubtype() { return resubtype; }
    public void setResubtype(String resubtype) { this.resubtype = resubtype; }
    public String getRdesc() { return rdesc; }
    public void setRdesc(String rdesc) { this.rdesc = rdesc; }
    public String getAdcode() { return adcode; }
    public void setAdcode(String adcode) { this.adcode = adcode; }
    public String getCitycode() { return citycode; }
    public void setCitycode(String citycode) { this.citycode = citycode; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getDistrict() { return district; }
    public void setDistrict(String district) { this.district = district; }
    public String getRoad() { return road; }
    public void setRoad(String road) { this.road = road; }
    public String getStreet() { return street; }
    public void setStreet(String street) { this.street = street; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getAoiname() { return aoiname; }
    public void setAoiname(String aoiname) { this.aoiname = aoiname; }
    public String getPoiname() { return poiname; }
    public void setPoiname(String poiname) { this.poiname = poiname; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getPoiid() { return poiid; }
    public void setPoiid(String poiid) { this.poiid = poiid; }
    public int getFloor() { return floor; }
    public void setFloor(int floor) { this.floor = floor; }
    public String getMainCell() { return mainCell; }
    public void setMainCell(String mainCell) { this.mainCell = mainCell; }
    public String getCoord() { return coord; }
    public void setCoord(String coord) { this.coord = coord; }
    public String getControlType() { return controlType; }
    public void setControlType(String controlType) { this.controlType = controlType; }
    public int getServerError() { return serverError; }
    public void setServerError(int serverError) { this.serverError = serverError; }
    public int getScenarioConfidence() { return scenarioConfidence; }
    public void setScenarioConfidence(int scenarioConfidence) { this.scenarioConfidence = scenarioConfidence; }
    public boolean isError() { return error; }
    public void setError(boolean error) { this.error = error; }
    public String getServerTraceId() { return serverTraceId; }
    public void setServerTraceId(String serverTraceId) { this.serverTraceId = serverTraceId; }
    public String getCacheType() { return cacheType; }
    public void setCacheType(String cacheType) { this.cacheType = cacheType; }
    public boolean isLast() { return last; }
    public void setLast(boolean last) { this.last = last; }
    public boolean isFilterOther() { return filterOther; }
    public void setFilterOther(boolean filterOther) { this.filterOther = filterOther; }
    public boolean isHDBluetoothLocation() { return hdBluetoothLocation; }
    public void setHDBluetoothLocation(boolean hdBluetoothLocation) { this.hdBluetoothLocation = hdBluetoothLocation; }
}
