/*
 * Decodes a location server response body into an AmapLocationNetwork. The constructor reads the
 * body bytes, decodes them with ApsProtocolClientUtil into an ApsResponse and maps that with
 * toLocationNetwork; getNetwork returns the result. The result stays null when the body is empty,
 * decoding throws, or the result code is not SUCCESS, and ProtocolCallback treats null as a
 * failure. Mapping also writes the response payload into RequestBuilder.lastPayload, a static
 * field shared by every parser.
 */
package com.amap.location.protocol;

import com.alibaba.fastjson.JSON;
import com.amap.location.protocol.request.ApsProtocolClientUtil;
import com.amap.location.protocol.request.RequestBuilder;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.support.util.TextUtils;
import com.autonavi.aps.protocol.aps.common.enums.ResultCode;
import com.autonavi.aps.protocol.aps.response.model.result.ApsResponse;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.CellField;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.ExtraItem;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.LocationField;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.PoiField;

import java.util.List;

public class ResponseParser {

    private AmapLocationNetwork network;

    public ResponseParser(HttpResponse httpResponse) {
        // Any Exception from reading or decoding is logged and swallowed, so construction does not
        // throw it and network is left null.
        try {
            byte[] newHead = httpResponse.getResponseBodyBytesFromStream(httpResponse.stream, true);
            if (newHead == null || newHead.length <= 0) {
                ALLog.w("locres", "response is null");
                return;
            }
            ApsResponse crossApsResponse = ApsProtocolClientUtil.getInstance().decodeApsResponseToBean(newHead);
            //转换为AmapLocationNetwork模型
            this.network = toLocationNetwork(crossApsResponse);

        } catch (Exception e) {
            ALLog.e("locres", e);
        }
    }

    private static AmapLocationNetwork toLocationNetwork(ApsResponse apsResponse) {
        // Only a SUCCESS result produces an object; every other code returns null before any field
        // is read.
        if (apsResponse == null || apsResponse.getResultCode() != ResultCode.SUCCESS) {
            return null;
        }
        AmapLocationNetwork amapLocationNetwork = new AmapLocationNetwork();
        if (apsResponse.getHeader() != null && apsResponse.getHeader().getResultType() != null) {
            amapLocationNetwork.setRetype("" + apsResponse.getHeader().getResultType());
        }
        // An empty result type is only logged; mapping continues and the object is still returned.
        if (TextUtils.isEmpty(amapLocationNetwork.getRetype())) {
            ALLog.w("locres", "get retype is null:" + TextUtils.getLocationLog(amapLocationNetwork));
        }
        if (apsResponse.getHeader() != null && apsResponse.getHeader().getResultDesc() != null) {
            amapLocationNetwork.setRdesc("" + apsResponse.getHeader().getResultDesc());
        }


        CellField locationInfo = apsResponse.getLocationInfo();
        if (locationInfo != null) {
            // Each address field is copied only when non-empty, so a blank server value leaves the
            // new object's default in place instead of overwriting it with an empty string.
            if (!TextUtils.isEmpty(locationInfo.getAdcode())) {
                amapLocationNetwork.setAdcode(locationInfo.getAdcode());
            }
            if (!TextUtils.isEmpty(locationInfo.getCitycode())) {

                amapLocationNetwork.setCitycode(locationInfo.getCitycode());
            }
            if (!TextUtils.isEmpty(locationInfo.getCountry())) {
                amapLocationNetwork.setCountry(locationInfo.getCountry());
            }
            if (!TextUtils.isEmpty(locationInfo.getProvince())) {
                amapLocationNetwork.setProvince(locationInfo.getProvince());
            }
            if (!TextUtils.isEmpty(locationInfo.getCity())) {
                amapLocationNetwork.setCity(locationInfo.getCity());
            }
            if (!TextUtils.isEmpty(locationInfo.getDistrict())) {
                amapLocationNetwork.setDistrict(locationInfo.getDistrict());
            }
            if (locationInfo.getRoad() != null && !TextUtils.isEmpty(locationInfo.getRoad().getName())) {
                amapLocationNetwork.setRoad(locationInfo.getRoad().getName());
            }

            if (!TextUtils.isEmpty(locationInfo.getStreet())) {
                amapLocationNetwork.setStreet(locationInfo.getStreet());
            }

            if (!TextUtils.isEmpty(locationInfo.getNumber())) {
                amapLocationNetwork.setNumber(locationInfo.getNumber());
            }
            if (!TextUtils.isEmpty(locationInfo.getAoiName())) {
                amapLocationNetwork.setAoiname(locationInfo.getAoiName());
            }
            // Only the first POI's name is used; an empty list or a blank first name leaves
            // poiname unset.
            if ((locationInfo.getPoiList() != null && locationInfo.getPoiList().size() > 0) &&
                    !TextUtils.isEmpty(((PoiField) apsResponse.getLocationInfo().getPoiList().get(0)).getPoiName())) {
                amapLocationNetwork.setPoiname(((PoiField) apsResponse.getLocationInfo().getPoiList().get(0)).getPoiName());
            }

            if (!TextUtils.isEmpty(locationInfo.getDesc())) {
                amapLocationNetwork.setDesc(locationInfo.getDesc());
            }
        }
        // 经纬度
        if (apsResponse.getItemList() != null && apsResponse.getItemList().size() > 0) {
            // Only the first item supplies coordinates. Accuracy, longitude and latitude each have
            // their own try, so one failing getter sets its fallback value and the error flag
            // without skipping the other two.
            try {
                amapLocationNetwork.setAccuracy(apsResponse.getItemList().get(0).getAccuracy());
            } catch (Exception ignored) {
                amapLocationNetwork.setAccuracy(3891.0f);
                amapLocationNetwork.setError(true);
            }
            try {
                amapLocationNetwork.setLongitude(apsResponse.getItemList().get(0).getLongitude());
            } catch (Exception ignored) {
                amapLocationNetwork.setLongitude(-9.999999E06);
                amapLocationNetwork.setError(true);
            }
            try {
                amapLocationNetwork.setLatitude(apsResponse.getItemList().get(0).getLatitude());
            } catch (Exception ignored) {
                amapLocationNetwork.setLatitude(-9.999999E06);
                amapLocationNetwork.setError(true);
            }
        }
        //POIID
        if (!TextUtils.isEmpty(apsResponse.getCityName())) {
            amapLocationNetwork.setPoiid(apsResponse.getCityName());
        }
        //FLOOR
        if (!TextUtils.isEmpty(apsResponse.getLocationText())) {
            // Every F is stripped before parsing, so "3F" gives floor 3 and "-1F" gives -1; other
            // text makes parseInt throw, which is logged and leaves floor unset.
            try {
                amapLocationNetwork.setFloor(Integer.parseInt(apsResponse.getLocationText().replace("F", "")));
            } catch (Exception e) {
                ALLog.d(e);
            }
        }
        //保存
        if (apsResponse.getPayload() != null) {
            // Overwritten only when a payload is present, so a response without one keeps the
            // previous response's value.
            RequestBuilder.lastPayload = apsResponse.getPayload();
        }
        //更新mainCell
        if (!TextUtils.isEmpty(apsResponse.getCityCode())) {
            amapLocationNetwork.setMainCell(apsResponse.getCityCode());
        }
        // 记录停车场信息
        byte[] parkInfo = apsResponse.getRawData();
        if (parkInfo != null) {
            // The raw bytes are stored under the key "parkInfo" without being decoded.
            amapLocationNetwork.putOptAttr("parkInfo", parkInfo);
        }
        List<ExtraItem> extras = apsResponse.getExtraList();
        if (extras != null) {
            // fastjson serializes the whole list; an empty list gives "[]", which is non-empty and
            // so is still stored.
            String semantics = JSON.toJSONString(extras);
            if (!TextUtils.isEmpty(semantics)) {
                amapLocationNetwork.setSemantics(semantics);
            }
        }
        amapLocationNetwork.setCoord(apsResponse.isEnabled() ? "0" : "1");

        amapLocationNetwork.setServerError(apsResponse.isEncrypted() ? 1 : 0);
        amapLocationNetwork.setScenarioConfidence(apsResponse.getErrorCode());
        amapLocationNetwork.setResubtype(apsResponse.getErrorType() + "");
        if (apsResponse.getDistrictName() != null) {
            amapLocationNetwork.setControlType(apsResponse.getDistrictName());
        }
        // The timestamp comes from the platform clock at parse time, not from the response.
        amapLocationNetwork.setLocationUtcTime(AmapContext.getPlatformStatus().getCurrentTimeMillis());
        return amapLocationNetwork;
    }

    /**
     * Null whenever construction failed or the result was not SUCCESS; ProtocolCallback then
     * reports -98.
     */
    public AmapLocationNetwork getNetwork() {
        return network;
    }
}
