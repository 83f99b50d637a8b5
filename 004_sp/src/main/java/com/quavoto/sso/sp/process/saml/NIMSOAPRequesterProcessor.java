/*
 * Accepts a name-identifier management request over HTTP, either as a JSON body or as form
 * parameters, and turns it into a NameIDBean. The bean is placed on the request as an attribute
 * before a NIMSOAPRequester runs, and its result status is read back from the same instance
 * afterwards. That outcome is mapped onto an HTTP status: a SAML Success status gives 200,
 * Responder gives 500, and any other code gives 400 with a message. A parsing failure or an
 * unsupported content type ends the request with 400 before the requester is created. All the work
 * happens in doProcess, and the SAML hook is left empty.
 */
package com.quavoto.sso.sp.process.saml;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import com.quavoto.com.process.HttpException;
import com.quavoto.com.util.Asserter;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.protocol.Status;
import com.quavoto.sso.saml.protocol.StatusDetail;
import com.quavoto.sso.saml.protocol.StatusMessage;
import com.quavoto.sso.server.ProtocolException;
import com.quavoto.sso.sp.nameid.NameIDBean;
import com.quavoto.sso.sp.process.SAMLSPProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NIMSOAPRequesterProcessor extends SAMLSPProcessor{

    protected void doProcess() throws HttpException{
        HttpServletRequest request = this.getRequest();
        HttpServletResponse response = this.getResponse();
        
        String contentTypeString = request.getHeader("Content-Type");
        // a request without the header takes the form-encoded default below
        if (contentTypeString == null) {
            contentTypeString = "application/x-www-form-urlencoded";
        }
        
        String baseType = null;
        String charSet = null;
        // A parse failure is only logged and leaves both values null, so the defaults below apply.
        // For example, "text/plain; charset=bogus" parses to base type text/plain, and because
        // that charset is not supported it falls back to utf-8.
        try {
            MimeType mimeType = new MimeType(contentTypeString);
            baseType = mimeType.getBaseType();
            charSet = mimeType.getParameter("charset");
        } catch (MimeTypeParseException e) {
            Logger.errorProc(e);
        }
        
        if(Asserter.isNullOrEmpty(baseType)){
            baseType = "application/x-www-form-urlencoded";
        }
        
        if(Asserter.isNullOrEmpty(charSet) || !Charset.isSupported(charSet)){
            charSet = "utf-8";
        }
        
        // This has to run before any body or parameter is read, because getParameter in the form
        // path decodes with it. The JSON path also passes charSet directly to its reader.
        try {
            request.setCharacterEncoding(charSet);
        } catch (UnsupportedEncodingException e) {
            Logger.errorProc(e);
        }
        
        
        NameIDBean nameIDBean = null;
        // This outer try only catches IOException thrown by sendError. The inner catches log the
        // parse error, answer 400 and return, so the requester never runs on bad input.
        try {
            if ("application/json".equals(baseType)) {
                try {
                    nameIDBean = parseJSONRequest(charSet);
                } catch (Exception e) {
                    Logger.errorProc(e);
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                    return;
                }
            } else if ("application/x-www-form-urlencoded".equals(baseType)) {
                try {
                    nameIDBean = parseURLEncodedRequest();
                } catch (Exception e) {
                    Logger.errorProc(e);
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                    return;
                }
            } else {
                //Content Type not supported
                response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            
            if(nameIDBean == null){
                response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
        } catch (IOException e1) {
        	Logger.errorProc(e1);
            return;
        }
        
        // The result status is read from this same bean instance after process returns.
        request.setAttribute("com.exsignon.sp.nameidBean", nameIDBean);
        
        NIMSOAPRequester requester = new NIMSOAPRequester();
        requester.setServletContext(getServletContext());
        requester.process(request, response);
        
        // Once the requester has finished, the bean must carry a result status with a status code
        // here, otherwise these calls throw.
        Status status = nameIDBean.getResultStatus();
        String statusCode = status.getStatusCode().getValue();
        
        if("urn:oasis:names:tc:SAML:2.0:status:Success".equals(statusCode)){
            response.setStatus(HttpServletResponse.SC_OK);
            return;
        }else{
            // Requester maps to 400 and Responder to 500. Any other non-success URI also falls
            // back to 400.
            int stsCd;
            if ("urn:oasis:names:tc:SAML:2.0:status:Requester".equals(statusCode)) {
                stsCd = HttpServletResponse.SC_BAD_REQUEST;
            } else if ("urn:oasis:names:tc:SAML:2.0:status:Responder".equals(statusCode)) {
                stsCd = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
            } else {
                stsCd = HttpServletResponse.SC_BAD_REQUEST;
            }
            
            // The message falls back in three steps: status message, then the toString of the
            // detail's data, then the bare status code URI. For example, a Responder status with
            // neither a message nor a detail is sent as 500 with the Responder URI as its text.
            String msg = null;
            StatusMessage message = status.getStatusMessage();
            if(message != null){
                msg = message.getData();
            }
            
            if(msg == null){
                StatusDetail detail = status.getStatusDetail();
                if(detail != null && detail.getData() != null){
                    msg = detail.getData().toString();
                }
            }
            
            if(msg == null){
                msg = statusCode;
            }
            
            try {
                response.sendError(stsCd, msg);
            } catch (IOException e) {
            	Logger.errorProc(e);
            }
        }
        
    }

    /**
     * Left empty, because this processor does all its work in doProcess.
     */
    @Override
    protected void doSAMLProcess() throws ProtocolException, HttpException {

    }
    
    /**
     * Reads the whole body as one JSON object, decoded with charSet. "mod" is required and
     * compared case-sensitively. "new" reads only newnameid, "terminate" reads only nameid, and
     * any other value needs both. A missing key throws JSONException, which doProcess turns into
     * 400.
     */
    private NameIDBean parseJSONRequest(String charSet) throws IOException, JSONException{
        HttpServletRequest request = this.getRequest();
        
        
        InputStream in = request.getInputStream();
        JSONTokener tokener = new JSONTokener(new java.io.InputStreamReader(in, charSet));
        JSONObject object = new JSONObject(tokener);
        
        NameIDBean nameIDBean = new NameIDBean();
        
        String mod = object.getString("mod");
        if("new".equals(mod)){
            nameIDBean.setStatus(NameIDBean.NIM_NEW);
            nameIDBean.setNewNameID(parseJSONObject(object.getJSONObject("newnameid")));
        }else if("terminate".equals(mod)){
            nameIDBean.setStatus(NameIDBean.NIM_TERMINATE);
            nameIDBean.setNameID(parseJSONObject(object.getJSONObject("nameid")));
        }else{
            nameIDBean.setStatus(NameIDBean.NIM_MOD);
            nameIDBean.setNameID(parseJSONObject(object.getJSONObject("nameid")));
            nameIDBean.setNewNameID(parseJSONObject(object.getJSONObject("newnameid")));
        }
        
        return nameIDBean;
    }
    
    /**
     * Copies each top-level key into a raw map, reading each value with getString, so nested
     * objects are not walked. An empty object gives an empty map.
     */
    private Map parseJSONObject(JSONObject obj) throws JSONException{
        Map map = new HashMap();
        
        Iterator iterator = obj.keys();
        while(iterator.hasNext()){
            String name = (String)iterator.next();
            String value = obj.getString(name);
            
            map.put(name, value);
        }
        
        return map;
    }
    
    /**
     * Parameter names and mod values are matched ignoring case, and unknown names are skipped. An
     * unrecognised mod value is treated as a modification. The nameid and newnameid values must
     * themselves be JSON object text, for example nameid={"k":"v"}. getParameter returns only the
     * first value of a repeated name.
     */
    private NameIDBean parseURLEncodedRequest() throws JSONException{
        HttpServletRequest request = this.getRequest();
        
        Enumeration paramNames = request.getParameterNames();
        NameIDBean nameIDBean = new NameIDBean();
        
        while(paramNames.hasMoreElements()){
            String name = (String)paramNames.nextElement();
            String value = request.getParameter(name);
            
            if("mod".equalsIgnoreCase(name)){
                if("new".equalsIgnoreCase(value)){
                    nameIDBean.setStatus(NameIDBean.NIM_NEW);
                }else if("upd".equalsIgnoreCase(value)){
                    nameIDBean.setStatus(NameIDBean.NIM_MOD);
                }else if("terminate".equalsIgnoreCase(value)){
                    nameIDBean.setStatus(NameIDBean.NIM_TERMINATE);
                }else{
                    nameIDBean.setStatus(NameIDBean.NIM_MOD);
                }
            }else if("nameid".equalsIgnoreCase(name)){
                Map idMap = parseJSONToMap(value);
                
                nameIDBean.setNameID(idMap);
            }else if("newnameid".equalsIgnoreCase(name)){
                Map idMap = parseJSONToMap(value);
                
                nameIDBean.setNewNameID(idMap);
            }
        }
        
        return nameIDBean;
    }
    
    /**
     * Text that does not parse as a JSON object throws JSONException, which doProcess answers with
     * 400.
     */
    private Map parseJSONToMap(String data) throws JSONException{
        JSONTokener tokener = new JSONTokener(data);
        JSONObject object = new JSONObject(tokener);
        
        return parseJSONObject(object);
    }
    
}
