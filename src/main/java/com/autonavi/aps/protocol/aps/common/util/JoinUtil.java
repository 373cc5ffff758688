/*
 * Joins array or list elements with a divider and writes null elements as empty strings. The
 * divider goes only between elements, so empty input gives "", and [a, null, b] with "," gives
 * "a,,b". A null array or list throws NullPointerException.
 */
package com.autonavi.aps.protocol.aps.common.util;

import java.util.List;

public final class JoinUtil {
    public static String join(Object[] list, String divider) {
        StringBuilder stringBuffer = new StringBuilder();
        if (list.length > 0) {
            stringBuffer.append(list[0] == null ? "" : list[0]);
        }
        for (int i = 1; i < list.length; i++) {
            Object tmp = list[i];
            if (tmp == null) {
                tmp = "";
            }
            stringBuffer.append(divider).append(tmp);
        }
        return stringBuffer.toString();
    }

    public static String join(List<String> list, String divider) {
        StringBuilder stringBuffer = new StringBuilder();
        if (list.size() > 0) {
            stringBuffer.append(list.get(0) == null ? "" : list.get(0));
        }
        for (int i = 1; i < list.size(); i++) {
            String name = list.get(i);
            if (name == null) {
                name = "";
            }
            stringBuffer.append(divider).append(name);
        }
        return stringBuffer.toString();
    }
}
