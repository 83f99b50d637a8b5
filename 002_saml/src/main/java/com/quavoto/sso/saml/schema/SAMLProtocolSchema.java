/*
 * Extends the core schema description with the SAML protocol namespace. It declares the samlp
 * prefix before the core declarations and appends the protocol XSD to the inherited resource list,
 * so the final loadSchema compiles four resources.
 */
package com.quavoto.sso.saml.schema;

import org.w3c.dom.Element;

public class SAMLProtocolSchema extends SAMLCoreSchema
{
	public final static String PREFIX_SAMLP = "samlp";

	public final static String XMLNS_ATTR_SAMLP
		= (PREFIX_SAMLP == null ? "xmlns" : ("xmlns:" + PREFIX_SAMLP));

	public final static String URI_SAMLP = "urn:oasis:names:tc:SAML:2.0:protocol";

	public static final String SCHEMA_SAML_PROTOCOL = "com/quavoto/sso/saml/schema/saml-schema-protocol-2.0.xsd";

	private static final boolean SCHEMA_CHECK = false;

	public void declareNamespaceURI(Element element)
	{
		if (!element.hasAttribute(XMLNS_ATTR_SAMLP)) {
			element.setAttribute(XMLNS_ATTR_SAMLP, URI_SAMLP);
		}
		super.declareNamespaceURI(element);
	}

	public String[] getSchemaLocation()
	{
		String[] schemas = super.getSchemaLocation();
		// The array is one slot longer than the inherited list. For example, three core entries
		// become four, with the protocol schema last.
		String[] retSchemas = new String[schemas.length + 1];
		System.arraycopy(schemas, 0, retSchemas, 0, schemas.length);
		retSchemas[retSchemas.length - 1] = SCHEMA_SAML_PROTOCOL;
		return retSchemas;
	}

	public boolean requireSchemaCheck()
	{
		return SCHEMA_CHECK;
	}
}
