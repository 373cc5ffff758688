/*
 * Turns a v5.6 location response into the generic ApsResponse in two steps. decode takes the
 * response header, passes its payload through ResponseEncoder.encode with the protocol type,
 * status and getAuthority(), and parses the resulting bytes with CodedReader into a
 * LocationResponse held by a V56Response. buildResponse then copies that body into an ApsResponse
 * through a chain of fill methods, and each one writes only when its section is present. The
 * V56Response produced by decode returns this class's single shared instance as its codec.
 */
package com.autonavi.aps.protocol.aps.impl.v56.codec;

import com.autonavi.aps.protocol.aps.common.base.ModelMarker;
import com.autonavi.aps.protocol.aps.common.base.ResponseCodec;
import com.autonavi.aps.protocol.aps.common.base.VoMarker;
import com.autonavi.aps.protocol.aps.common.enums.ResultCode;
import com.autonavi.aps.protocol.aps.common.util.ByteUtil;
import com.autonavi.aps.protocol.aps.common.util.ResponseEncoder;
import com.autonavi.aps.protocol.aps.impl.v56.model.CodedReader;
import com.autonavi.aps.protocol.aps.impl.v56.model.LocationResponse;
import com.autonavi.aps.protocol.aps.impl.v56.vo.V56Response;
import com.autonavi.aps.protocol.aps.response.model.header.ApsResponseHeader;
import com.autonavi.aps.protocol.aps.response.model.result.ApsResponse;
import com.autonavi.aps.protocol.aps.response.model.vo.ResponseItem;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.CellDetailField;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.CellField;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.ExtraItem;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.LocationField;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.WifiField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ResponseDecoder extends ResponseCodec {
    @Override
    public final ModelMarker encode(VoMarker vo) {
        return null;
    }

    @Override
    public final VoMarker decode(ModelMarker model) {
        // The cast happens outside the try in parseResponse, so a model that is not an
        // ApsResponseHeader throws ClassCastException to the caller instead of yielding
        // RES_DEC_ERROR.
        return parseResponse((ApsResponseHeader) model);
    }

    private V56Response parseResponse(
        ApsResponseHeader responseHeader) {
        V56Response response = new V56Response();
        byte[] body = responseHeader.getPayload();
        // The status is copied before the try, so it survives even when decoding fails.
        response.emptyStatus = responseHeader.getStatus();
        try {
            // Any exception from this step, from reading or from merging is caught below, so a bad
            // payload never escapes this method.
            byte[] plainBody = ResponseEncoder
                .encode(body, responseHeader.getProtocolType(), responseHeader.getStatus(), getAuthority());
            // The reader covers the whole plain body; mergeFrom fills a fresh LocationResponse
            // from it.
            CodedReader reader = CodedReader.newInstance(plainBody, plainBody.length);
            LocationResponse responseData = (LocationResponse) new LocationResponse().mergeFrom(reader);
            response.setBody(responseData);
            response.setResultCode(ResultCode.SUCCESS);
        } catch (Exception e) {
            // On failure the body is never set and stays null, so toResponseModel skips every fill
            // step and only copies protocol type, status and this code.
            response.setResultCode(ResultCode.RES_DEC_ERROR);
        }
        return response;
    }

    @Override
    public final ApsResponse buildResponse(ResponseItem item) {
        // The item must be a V56Response; any other ResponseItem throws ClassCastException.
        return toResponseModel((V56Response) item);
    }

    /**
     * Protocol type, status header and result code are always copied. The seven fill steps run
     * only when a body was decoded, and each one calls different setters on the model.
     */
    private static ApsResponse toResponseModel(V56Response response) {
        ApsResponse responseModel = new ApsResponse();
        responseModel.setProtocolType(response.getProtocolType());
        responseModel.setHeader(response.getEmptyStatus());
        LocationResponse inner = response.getBody();
        if (inner != null) {
            fillNetworkInfo(responseModel, inner);
            fillLocation(responseModel, inner);
            fillAddressInfo(responseModel, inner);
            fillDeviceInfo(responseModel, inner);
            fillBaseStation(responseModel, inner);
            fillCellList(responseModel, inner);
            fillRawData(responseModel, inner);
        }
        responseModel.setResultCode(response.getResultCode());
        return responseModel;
    }

    /**
     * Builds a CellField from the device section: the serial goes into a nested CellDetailField,
     * and each device item's path becomes one WifiField, in item order. No location info is set
     * when device is null.
     */
    private static void fillNetworkInfo(ApsResponse responseModel, LocationResponse response) {
        CellField locationInfo;
        if (response.device != null) {
            locationInfo = new CellField();
            LocationResponse.DeviceInfo device = response.device;
            locationInfo.setModel(device.model);
            locationInfo.setBoard(device.board);
            locationInfo.setHardware(device.hardware);
            locationInfo.setDeviceName(device.deviceName);
            locationInfo.setUser(device.user);
            locationInfo.setBuildType(device.buildType);
            locationInfo.setProduct(device.product);
            locationInfo.setCodename(device.codename);
            locationInfo.setBrand(device.brand);
            locationInfo.setFingerprint(device.fingerprint);
            CellDetailField detail = new CellDetailField();
            detail.setSerial(device.serial);
            locationInfo.setDetail(detail);

            ArrayList<WifiField> wifiList = new ArrayList<>();
            for (LocationResponse.DeviceInfo.DeviceItem deviceItem : device.items) {
                WifiField wifi = new WifiField();
                wifi.setPath(deviceItem.path);
                wifiList.add(wifi);
            }
            locationInfo.setItems(wifiList);

            responseModel.setLocationInfo(locationInfo);
        }
    }

    /**
     * Only the first settings entry is used, and the model gets a one-element immutable list. When
     * there are no entries, the item list is left unset.
     */
    private static void fillLocation(ApsResponse responseModel, LocationResponse response) {
        if (response.settings.size() > 0) {
            LocationResponse.Settings2 locationImpl = response.settings.get(0);
            LocationField location = new LocationField();
            // start and end are in millionths of a degree; for example, start 39908000 gives
            // latitude 39.908. step is copied unscaled as accuracy.
            location.setLatitude(locationImpl.start / 1.0E6d);
            location.setLongitude(locationImpl.end / 1.0E6d);
            location.setAccuracy(locationImpl.step);

            responseModel.setItemList(Collections.singletonList(location));
        }
    }

    /**
     * key and value are each copied only when ByteUtil.isNotEmpty accepts them, so an empty one
     * leaves that model field untouched.
     */
    private static void fillAddressInfo(ApsResponse responseModel, LocationResponse response) {
        LocationResponse.PairInfo locationAddress = response.pair;
        if (locationAddress != null) {
            if (ByteUtil.isNotEmpty(locationAddress.key)) {
                responseModel.setLocationText(locationAddress.key);
            }
            if (ByteUtil.isNotEmpty(locationAddress.value)) {
                responseModel.setCityName(locationAddress.value);
            }
        }
    }

    private static void fillDeviceInfo(ApsResponse responseModel, LocationResponse response) {
        LocationResponse.CellRecord locationErrInfo = response.cell;
        if (locationErrInfo != null) {
            // The narrowing casts keep only the low bits. For example, cellId 70000 becomes short
            // 4464 (70000 − 65536), and mcc 300 becomes byte 44 (300 − 256).
            responseModel.setHeaderErrorCode(Short.valueOf((short) locationErrInfo.cellId));
            responseModel.setErrorType(Byte.valueOf((byte) locationErrInfo.mcc));
            responseModel.setHeaderErrorType(Byte.valueOf((byte) locationErrInfo.lac));
            responseModel.setErrorCode((short) locationErrInfo.signal);
            // raw is copied only when non-empty; otherwise the model's payload is left unset.
            if (ByteUtil.isNotEmpty(locationErrInfo.raw)) {
                responseModel.setPayload(locationErrInfo.raw);
            }
        }
    }

    /**
     * Converts each location point to an ExtraItem in list order. A null or empty list leaves the
     * extra list unset rather than empty.
     */
    private static void fillCellList(ApsResponse responseModel, LocationResponse response) {
        List<ExtraItem> cellListFromLocationInfo;
        List<LocationResponse.LocationPoint> locationGPSPoint = response.locations;
        if (!(locationGPSPoint == null || locationGPSPoint.size() == 0)) {
            cellListFromLocationInfo = new ArrayList<>();
            for (LocationResponse.LocationPoint locationPoint : response.locations) {
                cellListFromLocationInfo.add(toExtraItem(locationPoint));
            }
            responseModel.setExtraList(cellListFromLocationInfo);
        }
    }

    /**
     * Copies the scalar fields, then fills four detail objects. Each detail is created up front,
     * but fillCellItem returns null for a missing part, so the matching item field ends up null.
     */
    private static ExtraItem toExtraItem(LocationResponse.LocationPoint locationPoint) {
        ExtraItem item = new ExtraItem();
        item.setLongitude(locationPoint.longitude);
        item.setLatitude(locationPoint.latitude);
        item.setProvider(locationPoint.provider);
        item.setTimestamp(locationPoint.timestamp);
        item.setAccuracy(locationPoint.accuracy);
        ExtraItem.LevelInfo levelInfo = new ExtraItem.LevelInfo();
        LocationResponse.LocationPoint.BasePoint basePoint = locationPoint.device;
        // A level of 0 means no level was reported
        if (!(basePoint == null || basePoint.level == 0)) {
            levelInfo.setLevel(Integer.valueOf(basePoint.level));
        }
        ExtraItem.SettingsDetail settingsDetail = new ExtraItem.SettingsDetail();
        ExtraItem.PairDetail pairDetail = new ExtraItem.PairDetail();
        ExtraItem.CellDetail cellDetail = new ExtraItem.CellDetail();
        // When locationPoint.device is null, levelInfo is discarded and device is set to null.
        item.setDevice(fillCellItem(locationPoint.device, levelInfo));
        item.setSettings(fillCellItem(locationPoint.settings, settingsDetail));
        item.setPair(fillCellItem(locationPoint.pair, pairDetail));
        item.setCell(fillCellItem(locationPoint.cell, cellDetail));
        return item;
    }

    /**
     * Copies the six shared fields onto the given detail and returns that same object, so the
     * caller keeps its subtype. A null source gives null and leaves the passed object unused.
     */
    private static <T extends ExtraItem.DetailBase> T fillCellItem(
        LocationResponse.LocationPoint.PointDetail cellDetail, T item) {
        if (cellDetail == null) {
            return null;
        }
        item.setId(cellDetail.id);
        item.setLabel(cellDetail.label);
        item.setY(cellDetail.y);
        item.setX(cellDetail.x);
        item.setExtra(cellDetail.extra);
        item.setCount(cellDetail.count);
        return item;
    }

    /**
     * When flags are present, their enabled value is copied and their name is reshaped. A null
     * name is passed through as null.
     */
    private static void fillBaseStation(ApsResponse responseModel, LocationResponse response) {
        LocationResponse.Flags locationBsStatus = response.flags;
        if (locationBsStatus != null) {
            String distName = locationBsStatus.flagName;
            if (distName != null) {
                // "a*b" becomes "eab:a*ctl:b*suc:1"
                String[] districts = distName.split("\\*");
                if (districts.length >= 2) {
                    distName = "eab:"
                        + districts[0]
                        + "*"
                        + "ctl:"
                        + districts[1]
                        + "*"
                        + "suc:1";
                }
            }

            responseModel.setDistrictName(distName);
            responseModel.setEnabled(locationBsStatus.enabled);
        }
    }

    private static void fillRawData(ApsResponse responseModel, LocationResponse response) {
        // payload is read without a null check; an empty array leaves rawData unset.
        byte[] data = response.payload;
        if (data.length != 0) {
            responseModel.setRawData(data);
        }
    }

    public static ResponseDecoder getInstance() {
        // The JVM initializes InstanceHolder once, on first use, so every caller, including
        // V56Response.getBusinessType, gets the same instance.
        return InstanceHolder.getInstance();
    }

    public static final class InstanceHolder {
        private static final ResponseDecoder INSTANCE = new ResponseDecoder();

        public static ResponseDecoder getInstance() {
            return INSTANCE;
        }
    }
}
