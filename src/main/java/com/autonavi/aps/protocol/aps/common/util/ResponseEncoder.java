/*
 * Prepares a response payload. A null payload yields null. When the status error flag is set, the
 * bytes are first gunzipped, and the raw bytes are kept if that fails. The format parsed from the
 * status result text then chooses the steps: XXTEA decryption with the authority's key for this
 * protocol version, and/or PayloadEncryptor.
 */
package com.autonavi.aps.protocol.aps.common.util;

import com.autonavi.aps.protocol.aps.authority.Authority;
import com.autonavi.aps.protocol.aps.common.enums.ProtocolVersion;
import com.autonavi.aps.protocol.aps.response.model.header.ApsResponseHeader;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.FieldFormat;

public final class ResponseEncoder {
    public static byte[] encode(byte[] bytes, ProtocolVersion version, ApsResponseHeader.ResponseStatus status, Authority authority) {
        byte[] decompressed;
        byte[] xxteadedArr;
        if (bytes == null) {
            return null;
        }
        if (status.isErrorFlag()) {
            try {
                decompressed = CodecUtil.gzipDecompress(bytes);
            } catch (Exception e) {
                // Any decompression failure, including input that is not gzip, falls back silently
                // to the original bytes.
                decompressed = bytes;
            }
        } else {
            decompressed = bytes;
        }
        FieldFormat format = FieldFormat.fromText(status.getResultText());

        if (format == FieldFormat.XML) {
            // For XML, a set result description takes precedence, so decryption is skipped even
            // when result text is also set.
            if (status.hasResultDescSet()) {
                xxteadedArr = PayloadEncryptor.encrypt(decompressed);
            } else if (status.hasResultTextSet()) {
                // Requires the authority's key map to hold an entry for this version.
                xxteadedArr = XxteaCipher.decrypt(decompressed, authority.getKeyMap().get(version).getBytes());
            } else {
                xxteadedArr = decompressed;
            }
        } else if (format == FieldFormat.BIN) {
            if (status.hasResultTextSet()) {
                xxteadedArr = XxteaCipher.decrypt(decompressed, authority.getKeyMap().get(version).getBytes());
            } else {
                xxteadedArr = decompressed;
            }
        } else if (format == FieldFormat.JSON) {
            xxteadedArr = decompressed;
            if (status.hasResultTextSet()) {
                xxteadedArr = XxteaCipher.decrypt(xxteadedArr, authority.getKeyMap().get(version).getBytes());
            }
            if (status.hasResultDescSet()) {
                xxteadedArr = PayloadEncryptor.encrypt(xxteadedArr);
            }
        } else if (format != FieldFormat.PB || !status.hasResultTextSet()) {
            xxteadedArr = decompressed;
        } else {
            xxteadedArr = XxteaCipher.decrypt(decompressed, authority.getKeyMap().get(version).getBytes());
        }
        return xxteadedArr;
    }
}
