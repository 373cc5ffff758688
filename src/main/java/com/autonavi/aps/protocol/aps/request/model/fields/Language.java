package com.autonavi.aps.protocol.aps.request.model.fields;

/**
 * 反地理描述的语言
 */
public enum Language {
    CHINESE("zh"),
    ENGLISH("en"),
    ;

    private String code;

    Language(String code) {
        this.code = code;
    }

    /**
     * @return {@link #CHINESE} -&gt; "zh", {@link #ENGLISH} -&gt; "en",
     */
    public final String toString() {
        return code;
    }
}
