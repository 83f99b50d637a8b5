/*
 * Handles the identity provider's ManageNameIDResponse arriving at the service provider. It sends
 * the browser back to the relay-state location with the status codes added as query parameters.
 * doSAMLProcess takes the parsed response and relay state from the base class's SAMLRequest. It
 * asks createRelayStateURL for the target, which is null when the location is not local, and then
 * redirects.
 */
package com.quavoto.sso.sp.process.saml;

import com.quavoto.com.process.HttpException;
import com.quavoto.com.process.util.Mover;
import com.quavoto.com.util.Util;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.protocol.ManageNameIDResponse;
import com.quavoto.sso.saml.protocol.Status;
import com.quavoto.sso.saml.protocol.StatusCode;
import com.quavoto.sso.saml.protocol.StatusDetail;
import com.quavoto.sso.server.ProtocolException;
import com.quavoto.sso.server.process.SAMLRequest;
import com.quavoto.sso.sp.process.SAMLSPProcessor;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * NIM(Name Id Management) 응답처리 클래스
 */
public class NIMResProcessor extends SAMLSPProcessor {

    protected void doSAMLProcess() throws ProtocolException, HttpException {
        SAMLRequest samlRequest = getSAMLRequest();

        // The parsed object must be a ManageNameIDResponse, otherwise the cast throws
        // ClassCastException.
        ManageNameIDResponse manageNameIDResponse = (ManageNameIDResponse) samlRequest.getReqSAMLObj();
        String relayState = samlRequest.getReqRelayState();
        Status status = manageNameIDResponse.getStatus();

        // 리다이렉션 URL 생성
        String redirectionURL = createRelayStateURL(relayState, status);
        Logger.debugProc("NIMResProcessor relayState : " + redirectionURL);
        // With no usable target the method ends without redirecting or writing anything to the
        // response.
        if (redirectionURL == null) {
            return;
        }

        try {
            HttpServletResponse response = getResponse();
            Mover.redirect(response, redirectionURL);
        } catch (IOException e) {
            Logger.errorProc(e);
            // A failed redirect is reported to the client as HTTP 500.
            throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);
        }
    }

    private String createRelayStateURL(String relayState, Status status) {
        // 돌아갈 URL이 없거나 이 애플리케이션 밖이면 리턴
        if (!isLocalLocation(relayState)) {
            return null;
        }

        StatusCode statusCode = status.getStatusCode();

        StringBuffer url = new StringBuffer(relayState);

        // 파라미터 구분자 확인
        if (relayState.indexOf("?") == -1) {
            url.append("?");
        } else {
            url.append("&");
        }

        // 첫번째 status code
        String firstStatus = statusCode.getValue();
        // status code 추가
        url.append("TOP_CD");
        url.append("=");
        url.append(Util.urlEncode(firstStatus));

        // Only one nested status level is read; deeper nested codes are ignored.
        StatusCode secondStatusCode = statusCode.getStatusCode();
        if (secondStatusCode != null) {
            String secondStatus = secondStatusCode.getValue();

            // 파라미터 구분자 확인
            url.append("&");

            // 두번째 status code 추가
            url.append("SECOND_CD");
            url.append("=");
            url.append(Util.urlEncode(secondStatus));
        }

        StatusDetail statusDetail = status.getStatusDetail();
        if (statusDetail != null) {
            // The detail data must be a String, otherwise the cast throws ClassCastException.
            String detail = (String) statusDetail.getData();

            // 파라미터 구분자 확인
            url.append("&");

            // status detail 추가
            url.append("DETAIL_CD");
            url.append("=");
            url.append(Util.urlEncode(detail));
        }

        return url.toString();
    }
}
