/*
 * Models a SOAP Envelope that carries one Body. Unmarshalling builds a Body only from a child
 * whose qualified name equals Body.QNAME and ignores all other children. Marshalling appends the
 * stored Body under the envelope element.
 */
package com.quavoto.sso.saml.soap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

public class Envelope extends AbstractSAMLObject
{
   public static final SAMLQName QNAME = new SAMLQName("http://schemas.xmlsoap.org/soap/envelope/", "Envelope",
         "SOAP-ENV");

   private Body              body;

   public void setBody(Body body)
   {
      this.body = body;
   }

   public Body getBody()
   {
      return this.body;
   }

   /**
    * A Body must have been set or unmarshalled first, because body is dereferenced here with no
    * check.
    */
   protected void marshal(Document document, Element currentNode) throws SAMLParseException
   {
      this.body.appendNotNullChildSAML(document, currentNode);
   }

   public void unmarshalAttribute(Element node) throws SAMLParseException
   {
      // do nothing
   }

   public void unmarshalChild(Element parent, Node child, SAMLQName qname) throws SAMLParseException
   {
      if (Body.QNAME.equals(qname))
      {
         Body body = new Body();
         body.unmarshal(child);
         this.setBody(body);
      }
   }

   public SAMLQName getQName()
   {
      return Envelope.QNAME;
   }
}
