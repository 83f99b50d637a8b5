/*
 * Extends the core schema description with the SAML metadata namespace. It declares the md prefix
 * before the core declarations and appends the metadata XSD to the inherited resource list, so
 * loadSchema compiles four resources.
 */
package com.quavoto.sso.saml.schema;

import org.w3c.dom.Element;

public class SAMLMetadataSchema extends SAMLCoreSchema
{
	public final static String PREFIX_MD = "md";

	public final static String XMLNS_ATTR_MD
		= (PREFIX_MD == null ? "xmlns" : ("xmlns:" + PREFIX_MD));

	public final static String URI_MD = "urn:oasis:names:tc:SAML:2.0:metadata";

	public static final String SCHEMA_SAML_METADATA = "com/quavoto/sso/saml/schema/saml-schema-metadata-2.0.xsd";

	private static final boolean SCHEMA_CHECK = false;

	public void declareNamespaceURI(Element element)
	{
		if (!element.hasAttribute(XMLNS_ATTR_MD)) {
			element.setAttribute(XMLNS_ATTR_MD, URI_MD);
		}
		super.declareNamespaceURI(element);
	}

	public String[] getSchemaLocation()
	{
		String[] schemas = super.getSchemaLocation();
		// The array is one slot longer than the inherited list. For example, three core entries
		// become four, with the metadata schema last.
		String[] retSchemas = new String[schemas.length + 1];
		System.arraycopy(schemas, 0, retSchemas, 0, schemas.length);
		retSchemas[retSchemas.length - 1] = SCHEMA_SAML_METADATA;
		return retSchemas;
	}

	public boolean requireSchemaCheck()
	{
		return SCHEMA_CHECK;
	}
}
