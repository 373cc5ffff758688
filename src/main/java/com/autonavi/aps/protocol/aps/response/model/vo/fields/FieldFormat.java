package com.autonavi.aps.protocol.aps.response.model.vo.fields;

/**
 * Response body format; toString() is the "rt" parameter.
 */
public enum FieldFormat {
    XML("xml"),
    PB("pb"),
    BIN("bin"),
    JSON("json");

    private final String text;

    FieldFormat(String text) {
        this.text = text;
    }

    /** The format named by the text, XML when none matches. */
    public static FieldFormat fromText(String text) {
        for (FieldFormat format : values()) {
            if (format.text.equalsIgnoreCase(text)) {
                return format;
            }
        }
        return XML;
    }

    @Override
    public final String toString() {
        return text;
    }
}
