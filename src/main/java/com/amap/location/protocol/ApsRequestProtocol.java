/*
 * Turns a ProtocolRequest into the URL and encoded body of a location request. buildUrl picks one
 * of three base addresses from the main cell's country code, the product id and the isOsroad flag.
 * It then appends the response format, shared parameters, the request id as csid and, for reverse
 * geocoding, the language. encodeRequest builds RequestParams with the request's protocol version,
 * a gzip-compressed body with no xxtea either way and a protobuf response, lets
 * RequestBuilder.fill add the location data, and returns the bytes from ApsProtocolClientUtil.
 */
package com.amap.location.protocol;

import com.amap.location.protocol.config.ProtocolConstants;
import com.amap.location.protocol.request.ApsProtocolClientUtil;
import com.amap.location.protocol.request.RequestBuilder;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.network.HttpRequestHelper;
import com.amap.location.support.util.GeoUtils;
import com.autonavi.aps.protocol.aps.common.enums.ProtocolVersion;
import com.autonavi.aps.protocol.aps.request.model.message.RequestMessage;
import com.autonavi.aps.protocol.aps.request.model.params.RequestParams;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.FieldFormat;

public class ApsRequestProtocol extends BaseRequestProtocol {

    @Override
    public String buildUrl(ProtocolRequest request, boolean isOsroad, boolean isSecondTry) {
        // 出现了海外的mcc,需要走海外地址
        AmapCell mainCell = request.getFpsData().mainCell;
        // Without a main cell the request is treated as domestic, so a missing cell never routes
        // to the overseas address.
        boolean isOverseasMcc = false;
        if (mainCell != null) {
            isOverseasMcc = GeoUtils.mccOutOfCN(mainCell.getMccInt());
        }
        StringBuilder url = new StringBuilder();
        // The overseas branch wins over isOsroad, except when the product id is 6, which then
        // falls through to the secure or plain https branch.
        boolean isAutoWalkRequest = HeaderConfig.getProductId() == 6;
        if (isOverseasMcc && !isAutoWalkRequest) {
            url.append(ProtocolConstants.OVERSEAS_URL + request.getProtocolVersion());
        } else if (isOsroad) {
            url.append(ProtocolConstants.SECURE_URL + request.getProtocolVersion());
        } else {
            //使用https
            url.append("https://" + ProtocolConstants.HOST + request.getProtocolVersion());
        }
        url.append("&rt=pb");
        url.append(HttpRequestHelper.getCommonParams());
        url.append("&csid=");
        // csid carries the same id that ProtocolCallback later sets as the server trace id, which
        // links this URL to the parsed result.
        url.append(request.getRequestId());
        // isReverseGeo is also true when HeaderConfig turns reverse geocoding on globally, so the
        // language may be sent even if setReverseGeo was never called.
        if (request.isReverseGeo()) {
            url.append("&language=");
            url.append(HeaderConfig.getLanguage());
        }
        return url.toString();
    }

    @Override
    public byte[] encodeRequest(ProtocolRequest request) throws Exception {
        request.addHeader("et", "111");
        boolean returnNetwork = request.isReturnNetwork();
        boolean reverseGeo = request.isReverseGeo();
        boolean enableSemantics = request.isEnableSemantics();
        RequestParams params = new RequestParams();
        ProtocolVersion protocolVersion = ProtocolVersion.fromValue(request.getProtocolVersion());
        params.setProtocol(protocolVersion);
        RequestMessage.Header header = new RequestMessage.Header();
        header.disableAcceptEncoding();
        header.enableRequestGzip();
        header.disableRequestXxtea();
        header.disableResponseXxtea();
        params.setHeader(header);
        RequestMessage.Params msgParams = new RequestMessage.Params();
        msgParams.setVersion(protocolVersion);
        msgParams.setResponseType(FieldFormat.PB); //响应采用PB格式
        params.setMessage(msgParams);
        //填充必要参数
        RequestBuilder.fill(params, request.getFpsData(), request.getBodyBytes(),
                request.getHistoryLocations(), request.getClientKey(),
                ProtocolConstants.SOURCE, HeaderConfig.getAdiu(), returnNetwork, reverseGeo, enableSemantics, request.getRequestType(), request.getScenarioId());
        return ApsProtocolClientUtil.getInstance().encodeApsRequestProtocol(params).getData();
    }
}
