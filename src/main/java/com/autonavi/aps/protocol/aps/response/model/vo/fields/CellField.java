/*
 * Holds the address block of a response as ten strings plus a road object and a POI list, all null
 * until set. Each wire field has two setters writing one private field, so whichever runs last
 * wins. One setter of each pair has the name of the same-numbered field in
 * ApsResponseMessage.ProviderInfo, such as setRegion for field 5. Getters are named after the
 * address part instead, so getProvince returns what setRegion or setHardware stored.
 */
package com.autonavi.aps.protocol.aps.response.model.vo.fields;

import java.util.List;

/**
 * Address block of a response. v5.5 and v5.6 name the same wire fields differently; each pair of setters
 * fills the address part that the location parser reads.
 */
public final class CellField {
    private String desc;
    private String aoiName;
    private String adcode;
    private String province;
    private String city;
    private String district;
    private String street;
    private String citycode;
    private String country;
    private String number;
    /**
     * Wire 9 is kept as a whole CellDetailField, and its text is read through getRoad().getName();
     * getRoad returns null if setDetail never ran.
     */
    private CellDetailField road;
    private List<WifiField> poiList;

    // wire 1
    public final void setName(String name) { this.desc = name; }
    public final void setBrand(String brand) { this.desc = brand; }
    // wire 2
    public final void setAlias(String alias) { this.aoiName = alias; }
    public final void setModel(String model) { this.aoiName = model; }
    // wire 4
    public final void setCode(String code) { this.adcode = code; }
    /**
     * For example, setCode("x") followed by setBoard("y") leaves getAdcode returning "y".
     */
    public final void setBoard(String board) { this.adcode = board; }
    // wire 5
    public final void setRegion(String region) { this.province = region; }
    public final void setHardware(String hardware) { this.province = hardware; }
    // wire 6
    public final void setCity(String city) { this.city = city; }
    public final void setDeviceName(String deviceName) { this.city = deviceName; }
    // wire 7
    public final void setDistrict(String district) { this.district = district; }
    public final void setProduct(String product) { this.district = product; }
    // wire 8
    public final void setStreet(String street) { this.street = street; }
    public final void setFingerprint(String fingerprint) { this.street = fingerprint; }
    // wire 9
    public final void setDetail(CellDetailField detail) { this.road = detail; }
    // wire 10
    public final void setWifiList(List<WifiField> items) { this.poiList = items; }
    /**
     * Both list setters store the caller's list itself, not a copy, so later changes to that list
     * show through getPoiList.
     */
    public final void setItems(List<WifiField> items) { this.poiList = items; }
    // wire 12
    public final void setLogo(String logo) { this.citycode = logo; }
    public final void setBuildType(String buildType) { this.citycode = buildType; }
    // wire 13
    public final void setIcon(String icon) { this.country = icon; }
    public final void setUser(String user) { this.country = user; }
    // wire 14
    public final void setNote(String note) { this.number = note; }
    public final void setCodename(String codename) { this.number = codename; }

    /**
     * Getters return the stored values directly; wires 3 and 11 have no setter, so nothing from
     * them reaches these getters.
     */
    public final String getDesc() { return desc; }
    public final String getAoiName() { return aoiName; }
    public final String getAdcode() { return adcode; }
    public final String getProvince() { return province; }
    public final String getCity() { return city; }
    public final String getDistrict() { return district; }
    public final String getStreet() { return street; }
    public final CellDetailField getRoad() { return road; }
    public final List<WifiField> getPoiList() { return poiList; }
    public final String getCitycode() { return citycode; }
    public final String getCountry() { return country; }
    public final String getNumber() { return number; }
}
