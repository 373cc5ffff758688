/*
 * Turns request parameters into a request message, and response bytes into a response, using the
 * V55 or V56 implementation that the protocol version picks. One shared instance serves all
 * callers.
 */
package com.amap.location.protocol.request;

import com.autonavi.aps.protocol.aps.common.enums.ProtocolVersion;
import com.autonavi.aps.protocol.aps.impl.v55.convert.V55Converter;
import com.autonavi.aps.protocol.aps.impl.v55.convert.V55ResponseConverter;
import com.autonavi.aps.protocol.aps.impl.v56.codec.ApsV56Codec;
import com.autonavi.aps.protocol.aps.impl.v56.codec.ResponseDecoder;
import com.autonavi.aps.protocol.aps.request.model.message.RequestMessage;
import com.autonavi.aps.protocol.aps.request.model.params.RequestParams;
import com.autonavi.aps.protocol.aps.response.model.header.ApsResponseHeader;
import com.autonavi.aps.protocol.aps.response.model.result.ApsResponse;
import com.autonavi.aps.protocol.aps.response.model.vo.ResponseItem;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Picks the APS codec by protocol version. Response frame: version value (1 byte), flags (1 byte: 1 gzip,
 * 2 XXTEA, 4 payload-encrypted), retype (1 byte), rdesc (2 bytes, big-endian), length and bytes of the rt text,
 * then the body.
 */
public final class ApsProtocolClientUtil {
    private static final ApsProtocolClientUtil INSTANCE = new ApsProtocolClientUtil();

    public static ApsProtocolClientUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The version comes from the parameters. Anything other than V55 or V56, null included, throws
     * IllegalArgumentException instead of returning a message.
     */
    public RequestMessage encodeApsRequestProtocol(RequestParams params) {
        ProtocolVersion version = params.getProtocol();
        if (version == ProtocolVersion.V55) {
            return (RequestMessage) V55Converter.getInstance().encode(V55Converter.getInstance().buildRequest(params));
        }
        if (version == ProtocolVersion.V56) {
            return (RequestMessage) ApsV56Codec.getInstance().encode(ApsV56Codec.getInstance().buildRequest(params));
        }
        throw new IllegalArgumentException("unknown protocol version " + version);
    }

    /** The decoded response, or null when the frame is broken or names an unknown version. */
    public ApsResponse decodeApsResponseToBean(byte[] bytes) {
        ApsResponseHeader header = new ApsResponseHeader();
        try {
            ByteBuffer in = ByteBuffer.wrap(bytes);
            int version = in.get();
            int flags = in.get();
            byte retype = in.get();
            short rdesc = in.getShort();
            // The rt length is read unsigned, 0 to 255. With a length of 2, the header takes
            // 1+1+1+2+1+2 = 8 bytes, and the payload starts at offset 8.
            byte[] rt = new byte[in.get() & 0xFF];
            in.get(rt);
            header.getStatus().setResultType(retype);
            header.getStatus().setResultDesc(rdesc);
            header.getStatus().setResultText(new String(rt, StandardCharsets.UTF_8));
            header.getStatus().setErrorFlag((flags & 1) != 0);
            header.getStatus().setHasResultText((flags & 2) != 0);
            header.getStatus().setHasResultDesc((flags & 4) != 0);
            // The payload is everything after the rt text, taken from the buffer's position once
            // the header reads are done.
            header.setPayload(Arrays.copyOfRange(bytes, in.position(), bytes.length));
            // The header is filled before the version is checked. A version that matches neither
            // V55 nor V56 falls through to the null return.
            if (version == ProtocolVersion.V55.getValue()) {
                header.setProtocolType(ProtocolVersion.V55);
                return ((ResponseItem) V55ResponseConverter.getInstance().decode(header)).toResponse();
            }
            if (version == ProtocolVersion.V56.getValue()) {
                header.setProtocolType(ProtocolVersion.V56);
                return ((ResponseItem) ResponseDecoder.getInstance().decode(header)).toResponse();
            }
        } catch (RuntimeException e) {
            // a broken frame
        }
        // A frame shorter than its header or its length byte claims throws
        // BufferUnderflowException, and a null array throws NullPointerException. Both, like any
        // runtime error in the decoders, end here as null.
        return null;
    }
}
