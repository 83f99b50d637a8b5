package com.quavoto.sso.server.process;

import com.quavoto.com.io.BASE64;
import com.quavoto.com.util.Asserter;
import com.quavoto.com.util.HTMLEncoder;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.SAMLObjectFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 클라이언트 SAML 요청 메시지를 servlet request와 session에 serialize, deserialize하고 hidden tag 문자열을 생성한다.
 */
public class SAMLRequestSerializer
{
    /**
     * Shared by the request and session attributes; not the key SAMLProcessor uses.
     */
    private static final String SAMLREQUEST_ATTRIBUTE_NAME = "com.quavoto.sso.saml.request.attribute.name";

    /**
     * Static methods only.
     */
    private SAMLRequestSerializer() {};
    
    /**
     * request에 SAML 요청 객체를 세팅한다.
     * 키 값은 {@link #SAMLREQUEST_ATTRIBUTE_NAME} 이다.
     * @param request request
     * @param samlRequest {@link SAMLRequest} 객체
     */
    public static void serialize(HttpServletRequest request, SAMLRequest samlRequest)
    {
        request.setAttribute(SAMLREQUEST_ATTRIBUTE_NAME, samlRequest);
    }
    
    /**
     * request로부터 SAML 요청 객체를 추출한다.
     * @param request request
     * @return SAML 요청 객체
     */
    public static SAMLRequest deserialize(HttpServletRequest request)
    {
        // Form parameters win over the request attribute. The attribute is used only when
        // BindingURI or SAMLRequest is missing or empty.
        String bindingURI = request.getParameter("BindingURI");
        String samlRequestData = request.getParameter("SAMLRequest");
        String signAlg = request.getParameter("SigAlg");
        String signValue = request.getParameter("Signature");
        String relayState = request.getParameter("RelayState");
        
        if(Asserter.isNotNullAndNotEmpty(bindingURI) && Asserter.isNotNullAndNotEmpty(samlRequestData))
        {
            try
            {
                SAMLRequest samlRequest = new SAMLRequest();
                BASE64 base64 = new BASE64();
                
                samlRequest.setBindingURI(bindingURI);

                // SAMLRequest here is plain base64 of the stored message, as written by
                // createSAMLRequestHTMLTag. It is never inflated, whatever BindingURI says.
                byte[] samlData = base64.decode(samlRequestData);
                samlRequest.setReqSAML(samlData);
                
                if(signAlg != null && (!"".equals(signAlg.trim()))
                        && signValue != null && (!"".equals(signValue.trim())))
                {
                    samlRequest.setReqSignAlg(signAlg);
                    
                    samlRequest.setReqSignValue(base64.decode(signValue));
                }
                
                // Blank values and the text "null" in any case are treated as no RelayState.
                if(relayState != null && (!"".equals(relayState.trim()))
                        && (!"null".equalsIgnoreCase(relayState)))
                {
                    samlRequest.setReqRelayState(relayState);
                }
                
                SAMLObjectFactory samlObjectFactory = new SAMLObjectFactory();
                samlRequest.setReqSAMLObj(samlObjectFactory.getSAMLObject(samlData));
                
                return samlRequest;
            }
            catch(Exception e)
            {
                // Any failure, parse errors included, returns null; the request attribute is not
                // tried in that case.
                Logger.errorProc(e);
                return null;
            }
        }
        else
        {
            // The session is not consulted here; extractSAMLRequest(HttpSession) does that.
            SAMLRequest samlRequest = (SAMLRequest)request.getAttribute(SAMLREQUEST_ATTRIBUTE_NAME);

            if(samlRequest != null)
            {
                return samlRequest;
            }

            return null;
        }
    }

    /**
     * session에 SAML 요청 객채를 세팅한다.
     * 키 값은 {@link #SAMLREQUEST_ATTRIBUTE_NAME} 이다.
     * @param session session
     * @param samlRequest {@link SAMLRequest} 객체
     */
    public static void serialize(HttpSession session, SAMLRequest samlRequest)
    {
        session.setAttribute(SAMLREQUEST_ATTRIBUTE_NAME, samlRequest);
    }

    /**
     * session으로부터 SAML 요청 객체를 삭제한다.
     * 키 값은 {@link #SAMLREQUEST_ATTRIBUTE_NAME} 이다.
     * @param session session
     */
    public static void release(HttpSession session)
    {
        session.removeAttribute(SAMLREQUEST_ATTRIBUTE_NAME);
    }

    /**
     * SAML 요청 메시지를 hidden tag에 저장하기 위한 문자열을 생성한다.<br>
     * request, session 순으로 SAML 요청 객체를 찾고, 없으면 파라메터 정보를 이용해 생성한다.
     * @param request request
     * @return SAML 요청 메시지 hidden tag 문자열
     */
    public static String createSAMLRequestHTMLHiddenTag(HttpServletRequest request)
    {
        String samlHiddenParams = null;
        SAMLRequest samlRequest = extractSAMLRequest(request);

        if(samlRequest == null)
        {
            // Passing false keeps this lookup from creating a session.
            HttpSession session = request.getSession(false);

            if(session != null)
            {
                samlRequest = extractSAMLRequest(session);
            }
        }

        if(samlRequest == null)
        {
            samlHiddenParams = createSAMLRequestHTMLTagFromReqParam(request); 
        }
        else
        {
            samlHiddenParams = createSAMLRequestHTMLTag(samlRequest);
        }
        
        // Never returns null; with no SAML data anywhere the result is "".
        return (samlHiddenParams == null) ? "" : samlHiddenParams;
    }

    /**
     * SAML 요청 메시지를 hidden tag에 저장하기 위한 문자열을 생성한다.<br>
     * 요청 파라메터 정보를 이용해 생성한다.
     * @param request request
     * @return SAML 요청 메시지 hidden tag 문자열
     */
    public static String createSAMLRequestHTMLTagFromReqParam(HttpServletRequest request)
    {
        StringBuffer strbf = new StringBuffer();

        String bindingUri = request.getParameter("BindingURI");
        // The value is passed through as received and only HTML-encoded, so it keeps whatever
        // encoding the client sent.
        String signedSamlRequestParam = request.getParameter("SAMLRequest");
        
        if(Asserter.isNullOrEmpty(bindingUri)
                || Asserter.isNullOrEmpty(signedSamlRequestParam))
        {
            return null;
        }

        strbf.append("<input type=\"hidden\" name=\"").append("BindingURI").append("\" value=\"").append(HTMLEncoder.encode(bindingUri)).append("\">\n");
        strbf.append("<input type=\"hidden\" name=\"").append("SAMLRequest").append("\" value=\"").append(HTMLEncoder.encode(signedSamlRequestParam)).append("\">\n");

        String sigAlg = request.getParameter("SigAlg");
        String sigVal = request.getParameter("Signature");

        // Signature fields are written only as a pair.
        if(Asserter.isNotNullAndNotEmpty(sigAlg)
                && Asserter.isNotNullAndNotEmpty(sigVal))
        {
            strbf.append("<input type=\"hidden\" name=\"").append("SigAlg").append("\" value=\"").append(HTMLEncoder.encode(sigAlg)).append("\">\n");
            strbf.append("<input type=\"hidden\" name=\"").append("Signature").append("\" value=\"").append(HTMLEncoder.encode(sigVal)).append("\">\n");
        }

        String reqRelayState = request.getParameter("RelayState");
        
        // An empty RelayState is left out here, while createSAMLRequestHTMLTag writes any non-null
        // one.
        if(Asserter.isNotNullAndNotEmpty(reqRelayState))
        {
            strbf.append("<input type=\"hidden\" name=\"").append("RelayState").append("\" value=\"").append(HTMLEncoder.encode(reqRelayState)).append("\">\n");
        }
        
        return strbf.toString();
    }

    /**
     * SAML 요청 메시지를 hidden tag에 저장하기 위한 문자열을 생성한다.
     * @param samlRequest SAML 요청 객체
     * @return SAML 요청 메시지 hidden tag 문자열
     */
    public static String createSAMLRequestHTMLTag(SAMLRequest samlRequest)
    {
        StringBuffer strbf = new StringBuffer();
        
        if(samlRequest != null)
        {
            BASE64 base64 = new BASE64();

            // Base64 output is not HTML-encoded; the standard alphabet has no character that needs
            // escaping in an attribute value.
            strbf.append("<input type=\"hidden\" name=\"").append("BindingURI").append("\" value=\"").append(HTMLEncoder.encode(samlRequest.getBindingURI())).append("\">\n");
            // Encodes the decoded message kept by the parser, so for DEFLATE bindings this is
            // base64 of the inflated XML. deserialize reverses it with a plain decode.
            strbf.append("<input type=\"hidden\" name=\"").append("SAMLRequest").append("\" value=\"").append(base64.encode(samlRequest.getReqSAML())).append("\">\n");

            if(Asserter.isNotNullAndNotEmpty(samlRequest.getReqSignAlg())
                    && Asserter.isNotNullAndNotEmpty(samlRequest.getReqSignValue()))
            {
                strbf.append("<input type=\"hidden\" name=\"").append("SigAlg").append("\" value=\"").append(HTMLEncoder.encode(samlRequest.getReqSignAlg())).append("\">\n");
                strbf.append("<input type=\"hidden\" name=\"").append("Signature").append("\" value=\"").append(base64.encode(samlRequest.getReqSignValue())).append("\">\n");
            }
            
            String reqRelayState = samlRequest.getReqRelayState();
            // Written even when empty, as long as it is non-null.
            if(reqRelayState != null)
            {
                strbf.append("<input type=\"hidden\" name=\"").append("RelayState").append("\" value=\"").append(HTMLEncoder.encode(reqRelayState)).append("\">\n");
            }

            return strbf.toString();
        }
        
        return null;
    }

    /**
     * request의 내재된 SAML 요청 객채를 추출한다.
     * 키 값은 {@link #SAMLREQUEST_ATTRIBUTE_NAME} 이다.
     * @param request request
     * @return SAML 요청 객체
     */
    public static SAMLRequest extractSAMLRequest(HttpServletRequest request)
    {
        return (SAMLRequest)request.getAttribute(SAMLREQUEST_ATTRIBUTE_NAME);
    }

    /**
     * session의 내재된 SAML 요청 객채를 추출한다.
     * 키 값은 {@link #SAMLREQUEST_ATTRIBUTE_NAME} 이다.
     * @param session session
     * @return SAML 요청 객체
     */
    public static SAMLRequest extractSAMLRequest(HttpSession session)
    {
        return (SAMLRequest)session.getAttribute(SAMLREQUEST_ATTRIBUTE_NAME);
    }
}
