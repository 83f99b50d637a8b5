/*
 * Reads the authenticated user from the request and returns it in a "Remote-User" response header,
 * and copies the request's "Persistent-Cookie" header into the response. Servlet context init
 * parameters choose how the user value is encoded. Base64 (then URL-encoded) takes precedence over
 * URL encoding, which takes precedence over re-reading the bytes in a given charset. A mode is on
 * when its parameter is "true" or "y" in any case.
 */
package com.quavoto.sso.sp.process.saml;

import com.quavoto.com.io.BASE64;
import com.quavoto.com.process.HttpException;
import com.quavoto.com.util.Asserter;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.server.ProtocolException;
import com.quavoto.sso.sp.AuthReqWrapper;
import com.quavoto.sso.sp.process.SAMLSPProcessor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthProcessor extends SAMLSPProcessor {
	protected void doSAMLProcess() throws ProtocolException, HttpException {
		HttpServletRequest request = getRequest();
		HttpServletResponse response = getResponse();
		
		// Wraps only once, so a request already wrapped earlier is used as is.
		if (!(request instanceof AuthReqWrapper)) {
			request = new AuthReqWrapper(request);
		}
		
		String remoteUser = request.getRemoteUser();
		String persistentCookie = request.getHeader("Persistent-Cookie");
		
		ServletContext context = getServletContext();
		String charset = context.getInitParameter("remote-user-charset");
		String base64Enable = context.getInitParameter("remote-user-base64");
		String urlEncodeEnable = context.getInitParameter("remote-user-urlencode");
		
		Logger.debugProc(new StringBuffer("Remote User Charset : ").append(charset).toString());
		Logger.debugProc(new StringBuffer("Remote User Base64 : ").append(base64Enable).toString());
		Logger.debugProc(new StringBuffer("Remote User Urlencode : ").append(urlEncodeEnable).toString());
		
		// A null or empty user skips every encoding step and is put in the header unchanged.
		if (Asserter.isNotNullAndNotEmpty(remoteUser)) {
			if (Asserter.isNotNullAndNotEmpty(base64Enable) 
					&& ("true".equalsIgnoreCase(base64Enable) || "y".equalsIgnoreCase(base64Enable))) {
				remoteUser = base64encode(remoteUser, charset);
			}
			else if (Asserter.isNotNullAndNotEmpty(urlEncodeEnable) 
					&& ("true".equalsIgnoreCase(urlEncodeEnable) || "y".equalsIgnoreCase(urlEncodeEnable))) {
				remoteUser = urlencode(remoteUser, charset);
			}
			else {
				remoteUser = encoding(remoteUser, charset);
			}
		}
		
		response.addHeader("Remote-User", remoteUser);
		response.addHeader("Persistent-Cookie", persistentCookie);
	}
	
	/**
	 * Turns the text into bytes in the platform default charset and reads them back in the
	 * configured one. An unknown charset is logged at debug level and the value is returned
	 * unchanged.
	 */
	private String encoding(String data, String charset) {
		if (Asserter.isNotNullAndNotEmpty(charset)) {
			try {
				data = new String(data.getBytes(), charset);
			}
			catch (UnsupportedEncodingException e) {
				Logger.debugProc(e);
			}
		}

		return data;
	}
	
	private String base64encode(String data, String charset) {
		// base64는 인코딩 시 사용된 비트 구조대로 디코딩 시 복원되므로
		// base64 인코딩 시 캐릭터셋 인코딩만 하고 디코딩 시 해당 캐릭터셋으로 디코딩을 하면 되는 것이고
		// 따라서 아래와 같이 처리
		// 1. 문자열을 캐릭터셋에 맞게 bytes로 변형
		// 2. bytes를 base64 인코딩
		BASE64 base64 = new BASE64();
		
		if (Asserter.isNotNullAndNotEmpty(charset)) {
			try {
				data = base64.encode(data.getBytes(charset));
			}
			catch (UnsupportedEncodingException e) {
				Logger.debugProc(e);
				data = base64.encode(data.getBytes());
			}
		}
		else {
			data = base64.encode(data.getBytes());
		}
		
		// base64 문자열에 http url 전송 시 오류가 발생할 수 있다 .(+, /)
		data = urlencode(data, charset);

		return data;
	}
	
	/**
	 * Uses the configured charset when it is set and known; otherwise it uses the single-argument
	 * URLEncoder.encode, which uses the platform default. A space becomes "+".
	 */
	private String urlencode(String data, String charset) {
		if (Asserter.isNotNullAndNotEmpty(charset)) {
			try {
				data = URLEncoder.encode(data, charset);
			}
			catch (UnsupportedEncodingException e) {
				Logger.debugProc(e);
				data = URLEncoder.encode(data);
			}
		}
		else {
			data = URLEncoder.encode(data);
		}

		return data;
	}
}
