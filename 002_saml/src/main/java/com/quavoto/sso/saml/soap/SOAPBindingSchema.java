/*
 * Extends the SAML protocol schema with the SOAP 1.1 envelope: it declares the SOAP-ENV prefix on
 * elements, appends the envelope XSD to the schema list, and reports schema checking as off.
 */
package com.quavoto.sso.saml.soap;

import org.w3c.dom.Element;
import com.quavoto.sso.saml.schema.SAMLProtocolSchema;

public class SOAPBindingSchema extends SAMLProtocolSchema
{
   public static final String PREFIX_SOAPENV    = "SOAP-ENV";

   public static final String XMLNS_ATTR_SOAPENV = "xmlns:SOAP-ENV";

   public static final String URI_SOAPENV       = "http://schemas.xmlsoap.org/soap/envelope/";

   public static final String SCHEMA_SOAPENV    = "com/quavoto/sso/saml/schema/soap-envelope-1.1.xsd";

   public static final boolean SCHEMA_CHECK     = false;

   public SOAPBindingSchema()
   {
      super();
   }

   public void declareNamespaceURI(Element element)
   {
      // An existing SOAP-ENV declaration is kept, so a binding already set by the caller is not
      // overwritten.
      if (false == element.hasAttribute(SOAPBindingSchema.XMLNS_ATTR_SOAPENV))
      {
         element.setAttribute(SOAPBindingSchema.XMLNS_ATTR_SOAPENV, SOAPBindingSchema.URI_SOAPENV);
      }

      super.declareNamespaceURI(element);
   }

   public boolean requireSchemaCheck()
   {
      return SOAPBindingSchema.SCHEMA_CHECK;
   }

   public String[] getSchemaLocation()
   {
      // Builds a new array one slot longer and leaves the inherited one untouched; two inherited
      // entries give three, with the envelope XSD last.
      String[] schemas = super.getSchemaLocation();
      String[] newSchemas = new String[schemas.length + 1];
      System.arraycopy(schemas, 0, newSchemas, 0, schemas.length);
      newSchemas[newSchemas.length - 1] = SOAPBindingSchema.SCHEMA_SOAPENV;
      return newSchemas;
   }
}
