package com.amap.sctx.driver.routeintersection;

/**
 * One action the driver can take at the next section: its type, its payload and the title shown.
 */
public class NextSectionAction {
    private String type;
    private String payload;
    private String title;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
