/*
 * Round-trip tests for the location request and response codecs of protocol versions 5.6 and 5.5.
 * A shared helper builds the same request parameters for either version, the singleton codec
 * encodes them, and the result is decoded back so each field can be checked with its scaling.
 * Response tests feed server-encoded fix bytes through the decoder singletons as plain, gzipped or
 * XXTEA-encrypted payloads, after installing a key for the version under test. The decoder
 * singletons keep the last authority installed, so a later decode sees whichever key an earlier
 * call left behind.
 */
package com.autonavi.aps.protocol.aps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.autonavi.aps.protocol.aps.authority.Authority;
import com.autonavi.aps.protocol.aps.common.enums.ProtocolVersion;
import com.autonavi.aps.protocol.aps.common.enums.ResultCode;
import com.autonavi.aps.protocol.aps.common.util.CodecUtil;
import com.autonavi.aps.protocol.aps.impl.v55.convert.V55Converter;
import com.autonavi.aps.protocol.aps.impl.v55.convert.V55ResponseConverter;
import com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest;
import com.autonavi.aps.protocol.aps.impl.v55.vo.V55Request;
import com.autonavi.aps.protocol.aps.impl.v56.codec.ApsV56Codec;
import com.autonavi.aps.protocol.aps.impl.v56.codec.ResponseDecoder;
import com.autonavi.aps.protocol.aps.impl.v56.model.LocationMessage;
import com.autonavi.aps.protocol.aps.impl.v56.vo.V56Request;
import com.autonavi.aps.protocol.aps.request.model.fields.HisLocCtxList;
import com.autonavi.aps.protocol.aps.request.model.fields.NetworkType;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellData2;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellMainInfo;
import com.autonavi.aps.protocol.aps.request.model.fields.context.ContextLocations;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.WifiConnection;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.WifiMac;
import com.autonavi.aps.protocol.aps.request.model.message.RequestMessage;
import com.autonavi.aps.protocol.aps.request.model.params.RequestParams;
import com.autonavi.aps.protocol.aps.response.model.header.ApsResponseHeader;
import com.autonavi.aps.protocol.aps.response.model.result.ApsResponse;
import com.autonavi.aps.protocol.aps.response.model.vo.ResponseItem;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.LocationField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.server.ApsServer;

@RunWith(RobolectricTestRunner.class)
public class ApsCodecTest {
    /**
     * Sixteen bytes, so it fills all four 32-bit key words in encrypt and is the key both response
     * decoders are given.
     */
    private static final String KEY = "0123456789abcdef";

    /**
     * Builds the request common to both versions: gzip on, license "lic", position 39.9/116.4, one
     * Wi-Fi scan, one context point and one history point. The version tests then add their own
     * cell data.
     */
    private static RequestParams params(ProtocolVersion version) {
        RequestParams params = new RequestParams();
        params.getHeader().enableRequestGzip();
        params.setProtocol(version);
        params.setLicense("lic");
        params.setLatitude(39.9);
        params.setLongitude(116.4);
        WifiConnection wifis = new WifiConnection();
        WifiConnection.WifiConnectionItem wifi = new WifiConnection.WifiConnectionItem();
        wifi.bssid = new WifiMac("aa:bb:cc:dd:ee:01");
        wifi.rssi = -60;
        wifis.add(wifi);
        params.setWifiConnection(wifis);
        ContextLocations context = new ContextLocations();
        ContextLocations.ContextLocation point = new ContextLocations.ContextLocation();
        point.latitude = 39.9;
        point.longitude = 116.4;
        point.radius = 30;
        point.type = new ContextLocations.ContextType(2);
        context.add(point);
        params.setContext(context);
        HisLocCtxList history = new HisLocCtxList();
        HisLocCtxList.HisLocCtx past = new HisLocCtxList.HisLocCtx();
        past.setLat(39.9);
        past.setLon(116.4);
        // The history entry goes in through setSensorData. On decode it reappears scaled by 1e7,
        // so 39.9 becomes 399 000 000.
        past.setType(new HisLocCtxList.HisLocCtx.LocCtxType(1, 0, 0));
        history.add(past);
        params.setSensorData(history);
        return params;
    }

    @Test
    public void v56RequestIsEncodedAndReadBackFieldByField() {
        RequestParams params = params(ProtocolVersion.V56);
        params.setMcc((short) 460);
        CellMainInfo main = new CellMainInfo();
        main.type = 1;
        main.cellMcc = 460;
        main.lac = 4566;
        main.cid = 12345;
        main.signal = -70;
        params.setCell(main);

        ApsV56Codec codec = ApsV56Codec.getInstance();
        RequestMessage message = (RequestMessage) codec.encode(codec.buildRequest(params));
        assertEquals("5.6", message.getParams().getParam("ver"));
        // 0x1f is the first byte of the gzip magic number, so the request body really was
        // compressed after enableRequestGzip.
        assertEquals(0x1f, message.getData()[0] & 0xff);

        LocationMessage back = ((V56Request) codec.decode(message)).getPayload();
        // Scaled position values land in header fields named time and seq: 39.9 × 1e6 = 39 900 000
        // and 116.4 × 1e6 = 116 400 000.
        assertEquals(460, back.header.mcc);
        assertEquals("lic", back.header.appId);
        assertEquals(39_900_000, back.header.time);
        assertEquals(116_400_000, back.header.seq);
        LocationMessage.CellLocation2 cell = back.cellLocations.get(0);
        assertEquals(460, cell.mcc);
        assertEquals(4566, cell.cellInfo.lac);
        assertEquals(12345, cell.cellInfo.cid);
        assertEquals(-70, cell.rssi);
        assertEquals(0xaabbccddee01L, back.wifiEntries.get(0).bssid);
        assertEquals(-60, back.wifiEntries.get(0).rssi);
        // context (x1e6) and history (x1e7) points: latitude on field 1, longitude on field 2
        assertEquals(39_900_000, back.scan.cellSignals.get(0).signalType);
        assertEquals(116_400_000, back.scan.cellSignals.get(0).level);
        assertEquals(399_000_000, back.scan.wifiSignals.get(0).signalType);
        assertEquals(1_164_000_000, back.scan.wifiSignals.get(0).level);
    }

    @Test
    public void v55RequestIsEncodedAndReadBackFieldByField() {
        RequestParams params = params(ProtocolVersion.V55);
        params.setMd5("md5");
        CellData2 main = new CellData2();
        main.type = 1;
        main.lac = 4566;
        main.cid = 12345;
        main.signal = -70;
        params.setCellData2(main);

        V55Converter codec = V55Converter.getInstance();
        // Version 5.5 takes the MD5 string and CellData2 in place of the 5.6 cell main info, but
        // it encodes through the same buildRequest, encode and decode chain.
        RequestMessage message = (RequestMessage) codec.encode(codec.buildRequest(params));
        assertEquals("5.5", message.getParams().getParam("ver"));

        CellRequest back = ((V55Request) codec.decode(message)).getBody();
        assertEquals("md5", back.addressInfo.md5);
        assertEquals(39_900_000, back.deviceInfo.latitude);
        assertEquals(116_400_000, back.deviceInfo.longitude);
        assertEquals(4566, back.cells.get(0).lac);
        assertEquals(12345, back.cells.get(0).cid);
        assertEquals(-70, back.cells.get(0).signal);
        assertEquals(0xaabbccddee01L, back.wifis.get(0).mac);
        assertEquals(39_900_000, back.wifiInfoList.contexts.get(0).latitude);
        assertEquals(116_400_000, back.wifiInfoList.contexts.get(0).longitude);
        // Context points use a 1e6 scale and history points a 1e7 scale, so the same 39.9 latitude
        // reads back as 39 900 000 and as 399 000 000.
        assertEquals(399_000_000, back.wifiInfoList.hisLocCtxs.get(0).latitude);
    }

    /**
     * Wraps a raw payload in a response header for the given version. The status flag named
     * errorFlag carries the gzip switch and hasResultText carries the encryption switch. The
     * decoder for that version gets an authority holding KEY for that version alone.
     */
    private static ApsResponse decode(ProtocolVersion version, byte[] payload, boolean gzip, boolean xxtea) {
        ApsResponseHeader header = new ApsResponseHeader();
        header.setProtocolType(version);
        header.setPayload(payload);
        header.getStatus().setResultText("pb");
        header.getStatus().setErrorFlag(gzip);
        header.getStatus().setHasResultText(xxtea);
        Authority authority = new Authority();
        authority.getKeyMap().put(version, KEY);
        if (version == ProtocolVersion.V55) {
            V55ResponseConverter.getInstance().setAuthority(authority);
            return ((ResponseItem) V55ResponseConverter.getInstance().decode(header)).toResponse();
        }
        ResponseDecoder.getInstance().setAuthority(authority);
        return ((ResponseItem) ResponseDecoder.getInstance().decode(header)).toResponse();
    }

    /**
     * Checks the fix that ApsServer encodes from {39.9087, 116.3975, 35}. Coordinates must match
     * within 1e-6 degrees and accuracy must match exactly.
     */
    private static void assertFix(ApsResponse response) {
        assertEquals(ResultCode.SUCCESS, response.getResultCode());
        LocationField fix = response.getItemList().get(0);
        assertEquals(39.9087, fix.getLatitude(), 1e-6);
        assertEquals(116.3975, fix.getLongitude(), 1e-6);
        assertEquals(35f, fix.getAccuracy(), 0f);
        assertTrue(response.isEnabled());
    }

    @Test
    public void responseIsDecodedPlainGzippedAndEncrypted() throws Exception {
        // The order is latitude, longitude, accuracy. The same array feeds both server encoders so
        // every decode is checked against one expected fix.
        double[] fix = {39.9087, 116.3975, 35};
        byte[] v55 = ApsServer.encodeV55(fix);
        assertFix(decode(ProtocolVersion.V55, v55, false, false));
        // The gzip flag has to be set alongside the compressed bytes. Without it the decoder would
        // parse the compressed stream directly.
        assertFix(decode(ProtocolVersion.V55, CodecUtil.gzipCompress(v55), true, false));
        // Encrypted with the same KEY that decode installs for V55, so decryption followed by
        // padding removal gives back the original bytes.
        assertFix(decode(ProtocolVersion.V55, encrypt(v55, KEY.getBytes()), false, true));
        assertFix(decode(ProtocolVersion.V56, ApsServer.encodeV56(fix), false, false));
    }

    @Test
    public void brokenResponsesAndCodesAreErrors() throws Exception {
        byte[] v56 = ApsServer.encodeV56(new double[]{39.9087, 116.3975, 35});
        // Dropping the last 6 bytes leaves an incomplete message, and that has to surface as
        // RES_DEC_ERROR rather than as a partial fix.
        byte[] truncated = Arrays.copyOf(v56, v56.length - 6);
        assertEquals(ResultCode.RES_DEC_ERROR, decode(ProtocolVersion.V56, truncated, false, false).getResultCode());
        // XXTEA body under a version that has no key
        ApsResponseHeader header = new ApsResponseHeader();
        header.setProtocolType(ProtocolVersion.V30);
        header.setPayload(encrypt(v56, KEY.getBytes()));
        header.getStatus().setHasResultText(true);
        header.getStatus().setResultText("pb");
        assertEquals(ResultCode.RES_DEC_ERROR, ((ResponseItem) ResponseDecoder.getInstance().decode(header)).getResultCode());
        assertEquals(ProtocolVersion.UNKNOWN, ProtocolVersion.fromValue("9.9"));
        // setVersion returns the Params object, which allows the chained lookup. An UNKNOWN
        // version leaves no "ver" entry.
        assertNull(new RequestMessage.Params().setVersion(ProtocolVersion.UNKNOWN).getParam("ver"));
        // an unknown code does not change the shared constant
        assertEquals(NetworkType.Undefined, NetworkType.fromCode((byte) 7));
        assertEquals(-1, NetworkType.Undefined.getCode());
    }

    /** XXTEA encryption with the padding that XxteaCipher.decrypt strips (n bytes of value n). */
    private static byte[] encrypt(byte[] plain, byte[] key) {
        int pad = 4 - plain.length % 4;
        byte[] data = Arrays.copyOf(plain, plain.length + pad);
        Arrays.fill(data, plain.length, data.length, (byte) pad);
        int[] v = new int[data.length / 4];
        int[] k = new int[4];
        for (int i = 0; i < data.length; i++) {
            // Byte i goes into word i / 4 at bit offset (i mod 4) × 8. Bytes 4 to 7, for instance,
            // fill word 1 from its low byte up.
            v[i >>> 2] |= (data[i] & 0xff) << ((i & 3) << 3);
        }
        for (int i = 0; i < key.length; i++) {
            k[i >>> 2] |= (key[i] & 0xff) << ((i & 3) << 3);
        }
        int n = v.length, z = v[n - 1], y, sum = 0;
        // The round count shrinks as the data grows: 6 + 52 / n. With 3 words that is 6 + 17 = 23
        // rounds.
        for (int rounds = 6 + 52 / n; rounds > 0; rounds--) {
            sum += 0x9E3779B9;
            int e = (sum >>> 2) & 3;
            for (int p = 0; p < n; p++) {
                y = v[(p + 1) % n];
                // Each word is mixed with its neighbours y (next, wrapping around) and z (the word
                // just updated), the running sum, and the key word picked by (p & 3) ^ e.
                z = v[p] += (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
            }
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < out.length; i++) {
            // Unpacks the words little-endian, mirroring the packing above, so the output is
            // exactly as long as the padded input.
            out[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }
        return out;
    }
}
