/*
 * Checks that AuthProcessor writes the session user's id into the Remote-User header,
 * Base64-encoded from the bytes of the context's charset and then URL-encoded, when both the
 * base64 and urlencode init parameters are set.
 */
package com.quavoto.sso.sp.process.saml;

import static org.junit.Assert.assertEquals;

import com.quavoto.sso.sp.UserInfo;

import java.net.URLEncoder;
import java.util.Base64;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

public class AuthProcessorTest {

	/** remote-user-base64 wins over remote-user-urlencode; the base64 text is URL-encoded too. */
	@Test
	public void remoteUserIsBase64EncodedInTheContextCharset() throws Exception {
		MockServletContext context = new MockServletContext();
		context.addInitParameter("remote-user-charset", "UTF-8");
		context.addInitParameter("remote-user-base64", "y");
		context.addInitParameter("remote-user-urlencode", "true");
		MockHttpServletRequest request = new MockHttpServletRequest(context, "GET", "/sp/saml/auth");
		UserInfo userInfo = new UserInfo();
		userInfo.setUserId("\uae40\ucca0\uc218");
		// AuthProcessor finds the signed-in user under this session key.
		request.getSession().setAttribute("com.quavoto.sso.saml.sp.session.user_info", userInfo);
		MockHttpServletResponse response = new MockHttpServletResponse();

		AuthProcessor processor = new AuthProcessor();
		processor.setServletContext(context);
		processor.process(request, response);

		// The id is non-ASCII, so its UTF-8 bytes differ from those of any single-byte charset.
		String base64 = Base64.getEncoder().encodeToString("\uae40\ucca0\uc218".getBytes("UTF-8"));
		// URL encoding turns the Base64 characters '+', '/' and '=' into %2B, %2F and %3D.
		assertEquals(URLEncoder.encode(base64, "UTF-8"), response.getHeader("Remote-User"));
	}
}
