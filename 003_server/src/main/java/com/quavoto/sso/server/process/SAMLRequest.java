/*
 * Mutable, serializable holder for one decoded SAML message and how it arrived: binding URI,
 * decoded bytes, parsed object, optional signature algorithm and decoded signature, relay state, a
 * recorded decoding exception, and a verification flag. SAMLProcessor fills it field by field, and
 * it is then stored as a request or session attribute. equals and hashCode both cover every
 * instance field, comparing arrays by content.
 */
package com.quavoto.sso.server.process;

import com.quavoto.sso.saml.SAMLObject;

import java.io.Serializable;
import java.util.Arrays;

public class SAMLRequest implements Serializable
{
    /**
     * Changing this value makes earlier serialized instances, such as ones kept in sessions, fail
     * to deserialize; default serialization also fails unless the stored SAMLObject and exception
     * are serializable.
     */
    private static final long serialVersionUID = -3825863970386529378L;
    private String bindingURI;
    /**
     * Holds the decoded message: the base64-decoded (and, for DEFLATE bindings, inflated) bytes,
     * or the whole envelope for SOAP.
     */
    private byte[] reqSAML;
    private String reqSignAlg;
    private byte[] reqSignValue;
    private String reqRelayState;
    
    private SAMLObject reqSAMLObj;

    /**
     * Holds an IOException that a decoding path recorded here instead of throwing.
     */
    private Exception exception;
    /**
     * Starts false; none of the decoding paths in SAMLProcessor set it.
     */
    private boolean signVerified = false;
    
    public String getBindingURI()
    {
        return bindingURI;
    }
    public void setBindingURI(String bindingURI)
    {
        this.bindingURI = bindingURI;
    }
    /**
     * Returns the stored array itself, so a caller that changes its contents also changes this
     * object's equality and hash.
     */
    public byte[] getReqSAML()
    {
        return reqSAML;
    }
    public void setReqSAML(byte[] reqSAML)
    {
        this.reqSAML = reqSAML;
    }
    public String getReqSignAlg()
    {
        return reqSignAlg;
    }
    public void setReqSignAlg(String reqSignAlg)
    {
        this.reqSignAlg = reqSignAlg;
    }
    public byte[] getReqSignValue()
    {
        return reqSignValue;
    }
    public void setReqSignValue(byte[] reqSignValue)
    {
        this.reqSignValue = reqSignValue;
    }
    public String getReqRelayState()
    {
        return reqRelayState;
    }
    public void setReqRelayState(String reqRelayState)
    {
        this.reqRelayState = reqRelayState;
    }
    public SAMLObject getReqSAMLObj()
    {
        return reqSAMLObj;
    }
    public void setReqSAMLObj(SAMLObject reqSAMLObj)
    {
        this.reqSAMLObj = reqSAMLObj;
    }
    public Exception getException()
    {
        return exception;
    }
    public void setException(Exception exception)
    {
        this.exception = exception;
    }
    public boolean isSignVerified()
    {
        return signVerified;
    }
    public void setSignVerified(boolean signVerified)
    {
        this.signVerified = signVerified;
    }
    
    /**
     * Gives the same result as Arrays.hashCode(byte[]); for example, {1, 2} gives 31 * (31 * 1 +
     * 1) + 2 = 994, and null gives 0. Overflow wraps silently.
     */
    private static int hashCode(byte[] array)
    {
        final int prime = 31;
        if (array == null) return 0;
        int result = 1;
        for (int index = 0; index < array.length; index++)
        {
            result = prime * result + array[index];
        }
        return result;
    }
    
    @Override
    public int hashCode()
    {
        // Mixes each field with multiplier 31 over the same fields equals compares; 1231 and 1237
        // are the values Boolean.hashCode uses for true and false.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((bindingURI == null) ? 0 : bindingURI.hashCode());
        result = prime * result + ((exception == null) ? 0 : exception.hashCode());
        result = prime * result + ((reqRelayState == null) ? 0 : reqRelayState.hashCode());
        result = prime * result + hashCode(reqSAML);
        result = prime * result + ((reqSAMLObj == null) ? 0 : reqSAMLObj.hashCode());
        result = prime * result + ((reqSignAlg == null) ? 0 : reqSignAlg.hashCode());
        result = prime * result + hashCode(reqSignValue);
        result = prime * result + (signVerified ? 1231 : 1237);
        return result;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        // Compares exact classes, so a subclass instance never equals a plain SAMLRequest.
        if (getClass() != obj.getClass()) return false;
        SAMLRequest other = (SAMLRequest) obj;
        if (bindingURI == null)
        {
            if (other.bindingURI != null) return false;
        }
        else if (!bindingURI.equals(other.bindingURI)) return false;
        // Throwable does not override equals, so two requests holding different exception objects
        // are unequal even when the messages match.
        if (exception == null)
        {
            if (other.exception != null) return false;
        }
        else if (!exception.equals(other.exception)) return false;
        if (reqRelayState == null)
        {
            if (other.reqRelayState != null) return false;
        }
        else if (!reqRelayState.equals(other.reqRelayState)) return false;
        // Arrays.equals treats two null arrays as equal, but a null array and an empty one as
        // unequal.
        if (!Arrays.equals(reqSAML, other.reqSAML)) return false;
        if (reqSAMLObj == null)
        {
            if (other.reqSAMLObj != null) return false;
        }
        else if (!reqSAMLObj.equals(other.reqSAMLObj)) return false;
        if (reqSignAlg == null)
        {
            if (other.reqSignAlg != null) return false;
        }
        else if (!reqSignAlg.equals(other.reqSignAlg)) return false;
        if (!Arrays.equals(reqSignValue, other.reqSignValue)) return false;
        if (signVerified != other.signVerified) return false;
        return true;
    }
}
