/*
 * Gives authentication request processors a shared step that copies the provider's
 * "AuthnContextClassRef" attribute into an AuthnRequest as a RequestedAuthnContext with one class
 * reference. When the attribute is missing or blank, the request is left without a
 * RequestedAuthnContext.
 */
package com.quavoto.sso.sp.process.saml;

import com.quavoto.sso.saml.core.AuthnContextClassRef;
import com.quavoto.sso.saml.protocol.AuthnRequest;
import com.quavoto.sso.saml.protocol.RequestedAuthnContext;
import com.quavoto.sso.server.conf.SPDescriptor;
import com.quavoto.sso.sp.process.SAMLSPProcessor;

public abstract class AbstractAuthnReqProcessor extends SAMLSPProcessor {
	protected void setAuthnContext(AuthnRequest authnRequest, SPDescriptor spDescriptor) {
		// 현재는 AuthnRequest에 AuthnContextClassRef만 추가하고 있음
		// 기타 AuthnContextClasField도 필요시 추가 필요
		
		String authnContextClassRefURI = spDescriptor.getAttribute("AuthnContextClassRef");
		
		// A whitespace-only value counts as unset; when set, the untrimmed value is stored as the
		// URI, because only the test trims.
		if (authnContextClassRefURI != null && "".equals(authnContextClassRefURI.trim()) == false) {
			// 아래와 같은 RequestedAuthnContext Element 생성
			//<samlp:RequestedAuthnContext>  
			//   <saml:AuthnContextClassRef>
			//      urn:oasis:names:tc:SAML:2.0:ac:classes:Password
			//   </saml:AuthnContextClassRef>
			//</samlp:RequestedAuthnContext>
			RequestedAuthnContext requestedAuthnContext = new RequestedAuthnContext();
			authnRequest.setRequestedAuthnContext(requestedAuthnContext);
			
			AuthnContextClassRef authnContextClassRef = new AuthnContextClassRef();
			requestedAuthnContext.addAuthnContextClassRef(authnContextClassRef);
			authnContextClassRef.setURI(authnContextClassRefURI);
		}
	}
}
