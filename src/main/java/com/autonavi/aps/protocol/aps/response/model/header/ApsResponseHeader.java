/*
 * Holds a response header with raw payload bytes and a nested ResponseStatus that records the
 * server's result code, result text and result type. ResponseStatus mirrors each of these as a
 * string in a params map under the keys rdesc, rt and retype, so readers of the map see the latest
 * setter values. Setting a non-OK result code also rewrites the result text: the CITY value for
 * license or key limit codes, and the FAILUR value for any other code.
 */
package com.autonavi.aps.protocol.aps.response.model.header;

import com.autonavi.aps.protocol.aps.common.model.ApsBaseResponse;
import com.autonavi.aps.protocol.aps.common.enums.ProtocolVersion;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.CityResultEnum;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.ResultEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Aps 响应头.
 */
public final class ApsResponseHeader extends ApsBaseResponse {
    private byte[] payloadBytes = null;
    private String payloadText = null;
    private ResponseStatus status = new ResponseStatus();

    public final ResponseStatus getStatus() {
        return status;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show in this header.
     */
    public final byte[] getPayload() {
        return payloadBytes;
    }

    public final void setPayload(byte[] payload) {
        this.payloadBytes = payload;
    }

    @Override
    public final ProtocolVersion getProtocolType() {
        return protocolType;
    }

    /**
     * 服务器返回状态信息.
     */
    public static final class ResponseStatus {
        private String resultText; // 结果文本
        private Short resultDesc; // 结果错误码
        /**
         * Set only through setHasResultText; setResultText never touches it, so it can disagree
         * with whether resultText is null.
         */
        private boolean hasResultText = false;
        private boolean hasResultDesc = false;

        private boolean isError = false; // 是否已经出现错误.
        private Byte resultType = null; // 结果类型

        private String resultMessage = null; // 结果错误消息

        /**
         * Mirrors resultDesc, resultText and resultType as strings; only the setters below write
         * it, so the map follows those calls and not direct field changes.
         */
        private Map<String, String> params = new HashMap<String, String>();

        /**
         * 已经废弃
         */
        @Deprecated
        private CityResultEnum deprecatedCity = null;
        /**
         * 已经废弃
         */
        @Deprecated
        private ResultEnum deprecatedType = null;

        public final Short getResultDesc() {
            return resultDesc;
        }

        public final boolean isErrorFlag() {
            return isError;
        }

        public final void setResultDesc(Short resultDesc) {
            // Null clears the code but keeps the rdesc key with an empty value, whereas
            // setResultText with null removes its key.
            if (null == resultDesc) {
                this.resultDesc = null;
                this.params.put("rdesc", "");
                return;
            }

            // An OK code leaves the result text alone; for example a code equal to KEY_LIMIT's
            // code sets rt to the CITY value, and any other non-OK code sets rt to FAILUR's value.
            if (!ResultEnum.OK.getCode().equals(resultDesc)) {
                // 授权错误直接处理
                if (isLicenseOrKeyLimit(resultDesc.shortValue())) {
                    this.setResultText(CityResultEnum.CITY.getValue());
                } else {
                    this.setResultText(CityResultEnum.FAILUR.getValue());
                }
            }
            // Stored after the text is chosen, so rdesc always holds the code just passed in.
            this.resultDesc = resultDesc;
            this.params.put("rdesc", Short.toString(resultDesc));
        }

        private static boolean isLicenseOrKeyLimit(short code) {
            return code == ResultEnum.LICENSE_LIMIT.getCode().shortValue() || code == ResultEnum.KEY_LIMIT.getCode().shortValue();
        }

        public final String getResultText() {
            return resultText;
        }

        /**
         * Null removes the rt key rather than storing an empty string.
         */
        public final void setResultText(String resultText) {
            this.resultText = resultText;
            if (null != resultText) {
                this.params.put("rt", resultText);
            } else {
                this.params.remove("rt");
            }
        }

        public final boolean hasResultTextSet() {
            return this.hasResultText;
        }

        /** The body is XXTEA-encrypted. */
        public final void setHasResultText(boolean hasResultText) {
            this.hasResultText = hasResultText;
        }

        /** The body is payload-encrypted (reversed and transformed). */
        public final void setHasResultDesc(boolean hasResultDesc) {
            this.hasResultDesc = hasResultDesc;
        }

        /** The body is gzipped. */
        public final void setErrorFlag(boolean isError) {
            this.isError = isError;
        }

        public final boolean hasResultDescSet() {
            return this.hasResultDesc;
        }

        public final Byte getResultType() {
            return resultType;
        }

        public final void setResultType(Byte resultType) {
            // Null only clears the field; the params map is left as it was.
            if (null == resultType) {
                this.resultType = null;
                return;
            }
            this.resultType = resultType;
            this.params.put("retype", Byte.toString(resultType));
        }
    }
}
