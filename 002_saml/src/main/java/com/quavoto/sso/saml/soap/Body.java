/*
 * Holds the single payload object inside a SOAP Body element. On reading, the Body's child element
 * is turned into a SAML object through SAMLObjectFactory and kept. On writing, that payload is
 * appended under the Body's element. Envelope creates and unmarshals a Body for its matching
 * child.
 */
package com.quavoto.sso.saml.soap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLObject;
import com.quavoto.sso.saml.SAMLObjectFactory;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

public class Body extends AbstractSAMLObject
{
   public static final SAMLQName QNAME = new SAMLQName("http://schemas.xmlsoap.org/soap/envelope/", "Body", "SOAP-ENV");

   private SAMLObject       samlObject;

   public void setSAMLObject(SAMLObject samlObject)
   {
      this.samlObject = samlObject;
   }

   public SAMLObject getSAMLObject()
   {
      return this.samlObject;
   }

   /**
    * Expects a payload to be set, and one that extends AbstractSAMLObject, since it is cast and
    * called without a check.
    */
   protected void marshal(Document document, Element currentNode) throws SAMLParseException
   {
      AbstractSAMLObject samlObject = (AbstractSAMLObject) this.samlObject;
      samlObject.appendNotNullChildSAML(document, currentNode);
   }

   public void unmarshalAttribute(Element node) throws SAMLParseException
   {
      // do nothing
   }

   /**
    * Each call replaces the stored payload, so if several child elements arrive, only the last one
    * is kept.
    */
   public void unmarshalChild(Element parent, Node child, SAMLQName qname) throws SAMLParseException
   {
      SAMLObjectFactory samlObjectFactory = new SAMLObjectFactory();
      SAMLObject samlObject = samlObjectFactory.getSAMLObject(child, qname);
      this.setSAMLObject(samlObject);
   }

   public SAMLQName getQName()
   {
      return Body.QNAME;
   }
}
