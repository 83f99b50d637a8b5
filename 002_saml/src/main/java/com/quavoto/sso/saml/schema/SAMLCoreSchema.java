/*
 * Describes the SAML assertion namespace family. It adds xmlns declarations for the assertion,
 * signature, encryption, XML Schema, schema-instance and two local extension namespaces to an
 * element. It also lists the classpath XSD resources for those namespaces and compiles them into
 * one javax.xml.validation Schema. Subclasses extend the namespace and resource lists and then
 * call back into this class. Because loadSchema is final, it compiles whatever list the runtime
 * subclass returns.
 */
package com.quavoto.sso.saml.schema;

import com.quavoto.com.util.Util;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import java.io.InputStream;

public class SAMLCoreSchema implements SAMLSchema
{
	public final static String PREFIX_SAML = "saml";
	public final static String PREFIX_DS = "ds";
	public final static String PREFIX_XENC = "xenc";
	public final static String PREFIX_XS = "xs";
	public final static String PREFIX_XSI = "xsi";
	public final static String PREFIX_TMTS = "tmts";
	public final static String PREFIX_TMTP = "tmtp";

	/**
	 * Each name is "xmlns:" plus the prefix, e.g. "xmlns:saml". A null prefix would yield the
	 * default-namespace attribute "xmlns".
	 */
	public final static String XMLNS_ATTR_SAML = (PREFIX_SAML == null ? "xmlns" : ("xmlns:" + PREFIX_SAML));
	public final static String XMLNS_ATTR_DS = (PREFIX_DS == null ? "xmlns" : ("xmlns:" + PREFIX_DS));
	public final static String XMLNS_ATTR_XENC = (PREFIX_XENC == null ? "xmlns" : ("xmlns:" + PREFIX_XENC));
	public final static String XMLNS_ATTR_XS = (PREFIX_XS == null ? "xmlns" : ("xmlns:" + PREFIX_XS));
	public final static String XMLNS_ATTR_XSI = (PREFIX_XSI == null ? "xmlns" : ("xmlns:" + PREFIX_XSI));
	public final static String XMLNS_ATTR_TMTS = (PREFIX_TMTS == null ? "xmlns" : ("xmlns:" + PREFIX_TMTS));
	public final static String XMLNS_ATTR_TMTP = (PREFIX_TMTS == null ? "xmlns" : ("xmlns:" + PREFIX_TMTP));

	public final static String URI_SAML = "urn:oasis:names:tc:SAML:2.0:assertion";
	public final static String URI_DS = "http://www.w3.org/2000/09/xmldsig#";
	public final static String URI_XENC = "http://www.w3.org/2001/04/xmlenc#";
	public final static String URI_XS = "http://www.w3.org/2001/XMLSchema";
	public final static String URI_XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public final static String URI_TMTS = "urn:tomatosystem.co.kr:saml2:local-metadata-extension:v1";
	public final static String URI_TMTP = "urn:tomatosystem.co.kr:saml2:protocol-extension:v1";

	public static final String SCHEMA_XMLDSIG = "com/quavoto/sso/saml/schema/xmldsig-core-schema.xsd";
	public static final String SCHEMA_XENC = "com/quavoto/sso/saml/schema/xenc-schema.xsd";
	public static final String SCHEMA_SAML_ASSERTION = "com/quavoto/sso/saml/schema/saml-schema-assertion-2.0.xsd";

	/**
	 * Returned by requireSchemaCheck. Each subclass keeps its own private copy, because private
	 * static fields are neither inherited nor overridden.
	 */
	private static final boolean SCHEMA_CHECK = false;

	/**
	 * A declaration is added only when the element lacks that attribute. This keeps existing
	 * bindings, including those a subclass sets before calling up to this method.
	 */
	public void declareNamespaceURI(Element element)
	{
		if (!element.hasAttribute(XMLNS_ATTR_SAML)) {
			element.setAttribute(SAMLCoreSchema.XMLNS_ATTR_SAML, SAMLCoreSchema.URI_SAML);
		}
		if (!element.hasAttribute(XMLNS_ATTR_DS)) {
			element.setAttribute(SAMLCoreSchema.XMLNS_ATTR_DS, SAMLCoreSchema.URI_DS);
		}
		if (!element.hasAttribute(XMLNS_ATTR_XENC)) {
			element.setAttribute(SAMLCoreSchema.XMLNS_ATTR_XENC, SAMLCoreSchema.URI_XENC);
		}
		if (!element.hasAttribute(XMLNS_ATTR_XS)) {
			element.setAttribute(SAMLCoreSchema.XMLNS_ATTR_XS, SAMLCoreSchema.URI_XS);
		}
		if (!element.hasAttribute(XMLNS_ATTR_XSI)) {
			element.setAttribute(SAMLCoreSchema.XMLNS_ATTR_XSI, SAMLCoreSchema.URI_XSI);
		}
		if (!element.hasAttribute(XMLNS_ATTR_TMTS)) {
			element.setAttribute(SAMLCoreSchema.XMLNS_ATTR_TMTS, SAMLCoreSchema.URI_TMTS);
		}
		if (!element.hasAttribute(XMLNS_ATTR_TMTP)) {
			element.setAttribute(SAMLCoreSchema.XMLNS_ATTR_TMTP, SAMLCoreSchema.URI_TMTP);
		}
	}

	/**
	 * A fresh array is built on every call, so subclasses can copy it and append their own
	 * resource without affecting other callers.
	 */
	public String[] getSchemaLocation()
	{
		return new String[] {SCHEMA_XMLDSIG, SCHEMA_XENC, SCHEMA_SAML_ASSERTION};
	}

	public boolean requireSchemaCheck()
	{
		return SCHEMA_CHECK;
	}

	public final Schema loadSchema() throws SAXException
	{
		String[] schemas = getSchemaLocation();

		// An empty or null resource list means there is no schema, and the caller gets null rather
		// than an empty Schema.
		if (schemas == null ||
			schemas.length == 0) {
			return null;
		}
		
		// The stream array is declared outside the try block so that the finally block can release
		// every opened stream, even when compiling fails.
		InputStream[] schemaInputStream = new InputStream[schemas.length];
		try {
			StreamSource[] schemaStream = new StreamSource[schemas.length];

			// Resource paths are resolved through the thread's context class loader. They are
			// therefore classpath-relative and have no leading slash.
			Thread currentThread = Thread.currentThread();
			ClassLoader loader = currentThread.getContextClassLoader();
			
			for(int i = 0 ; i < schemas.length ; i++)
			{
				schemaInputStream[i] = loader.getResourceAsStream(schemas[i]);
				schemaStream[i] = new StreamSource(schemaInputStream[i]);
			}
			
			// URI_XS doubles as the W3C XML Schema language identifier that
			// SchemaFactory.newInstance expects.
			SchemaFactory schemaFactory = SchemaFactory.newInstance(URI_XS);
			// All sources are compiled into a single Schema, so references between the files can
			// resolve. For the core list, this reads three streams.
			return schemaFactory.newSchema(schemaStream);
		}
		finally {
			Util.release(schemaInputStream);
		}
	}
}
