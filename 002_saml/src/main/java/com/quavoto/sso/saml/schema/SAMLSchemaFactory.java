/*
 * Maps a qualified name's namespace URI to one of four shared schema descriptors, all created once
 * when the class loads. Protocol, assertion, metadata and SOAP envelope namespaces each get their
 * own descriptor, and any other namespace yields null.
 */
package com.quavoto.sso.saml.schema;

import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.soap.SOAPBindingSchema;

public class SAMLSchemaFactory
{
	private SAMLSchemaFactory() { } // static class

	/**
	 * These descriptors are shared by all callers rather than created for each lookup.
	 */
	private static final SAMLCoreSchema samlCoreSchema = new SAMLCoreSchema();
	private static final SAMLProtocolSchema samlProtocolSchema = new SAMLProtocolSchema();
	private static final SAMLMetadataSchema samlMetadataSchema = new SAMLMetadataSchema();
	private static final SOAPBindingSchema soapBindingSchema = new SOAPBindingSchema();

	public static SAMLSchema getSAMLSchema(SAMLQName qname)
	{
		String nsURI = qname.getNamespaceURI();
		if (SAMLProtocolSchema.URI_SAMLP.equals(nsURI)) {
			return samlProtocolSchema;
		}
		else if (SAMLCoreSchema.URI_SAML.equals(nsURI)) {
			return samlCoreSchema;
		}
		else if (SAMLMetadataSchema.URI_MD.equals(nsURI)) {
			return samlMetadataSchema;
		}
		else if ("http://schemas.xmlsoap.org/soap/envelope/".equals(nsURI)) {
			return soapBindingSchema;
		}
		// Callers must handle null for unmapped namespaces, such as the ds or xenc URIs.
		return null;
	}
}
