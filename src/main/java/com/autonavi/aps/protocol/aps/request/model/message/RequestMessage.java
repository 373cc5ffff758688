/*
 * Models an outgoing request as a raw body plus two nested holders. Params mirrors its typed
 * fields into a string map under short keys such as "ver" and "rt". Header keeps flags and a
 * string map of header values. Setters that change a typed field also add or remove the matching
 * map entry, but the constructors set typed defaults without filling the maps, so field and map
 * agree only after those setters run. The nested mutators return this so calls can be chained.
 */
package com.autonavi.aps.protocol.aps.request.model.message;

import com.autonavi.aps.protocol.aps.common.model.CommonMessageBase;
import com.autonavi.aps.protocol.aps.common.enums.ProtocolVersion;
import com.autonavi.aps.protocol.aps.request.model.fields.Language;
import com.autonavi.aps.protocol.aps.request.model.fields.StatusFlags;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.FieldFormat;

import java.util.HashMap;
import java.util.Map;

/**
 * Each message starts with its own Header and Params, and data stays null until setData is called.
 */
public final class RequestMessage extends CommonMessageBase {
    private byte[] data;
    private Header header;
    private Params params;

    public RequestMessage() {
        this.header = new Header();
        this.params = new Params();
    }

    public final byte[] getData() {
        return this.data;
    }

    public final Header getHeader() {
        return this.header;
    }

    public final Params getParams() {
        return this.params;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }

    public final void setHeader(Header header) {
        this.header = header;
    }

    public final void setParams(Params params) {
        this.params = params;
    }

    /**
     * APS request params.
     */
    public final static class Params {
        private ProtocolVersion version;  // ver
        private FieldFormat responseType; // rt
        private Language rgeoLanguage;
        private boolean samsungSkyhookQ;
        private Map<String, String> paramsMap;
        /**
         * These defaults touch only the typed fields, so a fresh Params has an empty map and
         * getParam("ver") returns null even though version is UNKNOWN.
         */
        public Params() {
            this.version = ProtocolVersion.UNKNOWN;
            this.responseType = FieldFormat.XML;
            this.rgeoLanguage = Language.CHINESE;
            this.samsungSkyhookQ = false;
            this.paramsMap = new HashMap<>();
        }

        /**
         * 根据参数对应的{@code key}值获取map中的value。
         */
        public final String getParam(String key) {
            // Uses a HashMap lookup, so an absent key yields null.
            return this.paramsMap.get(key);
        }

        public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Params{");
            sb.append("version=").append(this.version);
            sb.append(", responseType=").append(this.responseType);
            sb.append(", rgeoLanguage=").append(this.rgeoLanguage);
            sb.append(", samsungSkyhookQ=").append(this.samsungSkyhookQ);
            sb.append(", paramsMap=").append(this.paramsMap);
            sb.append('}');
            return sb.toString();
        }

        public final Params setVersion(ProtocolVersion protocolVersion) {
            this.version = protocolVersion;
            // A null version, or any version whose value is at most V30's, drops the "ver" key.
            // Only later versions write version.toString() into the map, and the typed field is
            // assigned first in every case.
            if (this.version == null) {
                this.paramsMap.remove("ver");
            } else if (this.version.getValue() <= ProtocolVersion.V30.getValue()) {
                this.paramsMap.remove("ver");
            } else {
                this.paramsMap.put("ver", this.version.toString());
            }
            return this;
        }

        public final Params setResponseType(FieldFormat fieldFormat) {
            this.responseType = fieldFormat;
            // Null removes "rt"; otherwise the format's toString() becomes the stored value.
            if (this.responseType == null) {
                this.paramsMap.remove("rt");
            } else {
                this.paramsMap.put("rt", this.responseType.toString());
            }
            return this;
        }

        public final ProtocolVersion getVersion() {
            return this.version;
        }
    }

    /**
     * APS HTTP request header.
     */
    public final static class Header {
        /**
         * Built fresh for each Header; see StatusFlags for its default bits.
         */
        private StatusFlags responseCtrl;

        private boolean responseEncrypted;
        private boolean responseXxteaEncrypted;
        private boolean requestXxteaEncrypted;
        private boolean requestGzipped;

        private boolean responseGzipped;
        private String appIP;
        private boolean isSupporToMac;
        private String osInfo;
        private String host;
        private String extraKeyA;
        private String extraKeyB;
        private String extraKeyC;
        // 自定义 header
        private Map<String, String> paramsMap;
        /**
         * Shared by every Header, this ranks four client-address header names from 0 (appip) to 3
         * (wl-proxy-client-ip).
         */
        private static HashMap<String, Integer> proxyHeaderPriority;
        public Header() {
            this.responseCtrl = new StatusFlags();
            this.responseEncrypted = false;
            this.responseXxteaEncrypted = false;
            this.requestXxteaEncrypted = false;
            this.requestGzipped = false;
            this.responseGzipped = false;
            this.appIP = null;
            this.isSupporToMac = false;
            this.osInfo = null;
            this.host = null;
            this.extraKeyA = null;
            this.extraKeyB = null;
            this.extraKeyC = null;
            this.paramsMap = new HashMap<>();
            // Set here even though the field is declared below the constructor; 99 sits above
            // every rank in proxyHeaderPriority.
            this.currAppipPriority = 99;
        }

        private int currAppipPriority;

        public final Header disableResponseXxtea() {
            this.responseXxteaEncrypted = false;
            // The "et" value is edited by character position: index 2 here and index 1 in
            // disableRequestXxtea. It is seeded with "100" when absent, and an existing value
            // shorter than three characters would make the write throw
            // ArrayIndexOutOfBoundsException. For example, "111" becomes "110".
            if (!this.paramsMap.containsKey("et")) {
                this.paramsMap.put("et", "100");
            }
            char[] toCharArray = this.paramsMap.get("et").toCharArray();
            toCharArray[2] = '0';
            this.paramsMap.put("et", new String(toCharArray));
            return this;
        }

        public final Header disableRequestXxtea() {
            this.requestXxteaEncrypted = false;
            // Uses the same scheme at index 1, so "111" becomes "101". Calling both disable
            // methods on "111" leaves "100", and on a missing key both leave the seeded "100"
            // unchanged.
            if (!this.paramsMap.containsKey("et")) {
                this.paramsMap.put("et", "100");
            }
            char[] toCharArray = this.paramsMap.get("et").toCharArray();
            toCharArray[1] = '0';
            this.paramsMap.put("et", new String(toCharArray));
            return this;
        }

        public final Header enableRequestGzip() {
            this.requestGzipped = true;
            // The flag and the header entry are set together, and isCompressed reads the flag.
            this.paramsMap.put("gzipped", "1");
            return this;
        }

        public final Header disableAcceptEncoding() {
            this.responseGzipped = false;
            // Removing an absent key does nothing, so repeated calls leave the same state.
            this.paramsMap.remove("accept-encoding");
            return this;
        }

        public final boolean isCompressed() {
            // Reports the request-side gzip flag, not responseGzipped.
            return this.requestGzipped;
        }

        static {
            // Uses double-brace initialisation: an anonymous HashMap subclass fills itself in its
            // instance initialiser before being assigned to the static field.
            HashMap<String, Integer> hashMap = new HashMap<String, Integer>() {
                {
                    put("appip", Integer.valueOf(0));
                    put("x-forwarded-for", Integer.valueOf(1));
                    put("proxy-client-ip", Integer.valueOf(2));
                    put("wl-proxy-client-ip", Integer.valueOf(3));
                }
            };
            proxyHeaderPriority = hashMap;
        }

        /**
         * Prints the instance fields in declaration order, except extraKeyA to extraKeyC.
         */
        public final String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("Header{");
            sb.append("responseCtrl=").append(this.responseCtrl);
            sb.append(", responseEncrypted=").append(this.responseEncrypted);
            sb.append(", responseXxteaEncrypted=").append(this.responseXxteaEncrypted);
            sb.append(", requestXxteaEncrypted=").append(this.requestXxteaEncrypted);
            sb.append(", requestGzipped=").append(this.requestGzipped);
            sb.append(", responseGzipped=").append(this.responseGzipped);
            sb.append(", appIP='").append(this.appIP).append('\'');
            sb.append(", isSupporToMac=").append(this.isSupporToMac);
            sb.append(", osInfo='").append(this.osInfo).append('\'');
            sb.append(", host='").append(this.host).append('\'');
            sb.append(", paramsMap=").append(this.paramsMap);
            sb.append(", currAppipPriority=").append(this.currAppipPriority);
            sb.append('}');
            return sb.toString();
        }
    }
}
