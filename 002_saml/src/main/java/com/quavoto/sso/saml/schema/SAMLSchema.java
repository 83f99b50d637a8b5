/*
 * Contract for a SAML namespace family: declare its namespaces on an element, list its schema
 * resources, and compile them.
 */
package com.quavoto.sso.saml.schema;

import javax.xml.validation.Schema;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public interface SAMLSchema
{
	public void declareNamespaceURI(Element element);

	public String[] getSchemaLocation();
	public boolean requireSchemaCheck();
	public Schema loadSchema() throws SAXException;
}
