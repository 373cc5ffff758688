package com.autonavi.aps.protocol.aps.response.model.vo.fields;

/**
 * The road of the address block (wire field 9: phone in v5.5, serial in v5.6).
 */
public final class CellDetailField {
    private String name;

    public final String getName() {
        return name;
    }

    public final void setPhone(String phone) {
        this.name = phone;
    }

    public final void setSerial(String serial) {
        this.name = serial;
    }
}
