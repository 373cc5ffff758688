// Stand-in for the packet codec: UTF-8 bytes and strings; decodeString decodes nothing and hands its input back.
package unnamed;

import java.nio.charset.StandardCharsets;

public class CodecUtils {
    public static String bytesToString(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static byte[] stringToBytes(String value) {
        return value == null ? null : value.getBytes(StandardCharsets.UTF_8);
    }

    public static String decodeString(String value) {
        return value;
    }
}
