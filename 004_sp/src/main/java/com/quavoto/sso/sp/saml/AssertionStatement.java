package com.quavoto.sso.sp.saml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the data taken from the statements of a SAML assertion. <br>
 * Currently only the attributes of AttributeStatements are collected.
 */
public class AssertionStatement implements Serializable
{

	/**
	 * Constructor.
	 */
	public AssertionStatement()
	{
	}

	/**
	 * Constructor.
	 * 
	 * @param statements
	 *            List of statements which can be not only AuthenticationStatement, but AttributeStatement,
	 *            and AuthorizationDecisionStatement in SAML Specs. Currently, it behave like that.
	 * @see com.quavoto.sso.saml.core.AuthnStatement
	 * @see com.quavoto.sso.saml.core.AuthzDecisionStatement
	 * @see com.quavoto.sso.saml.core.AttributeStatement
	 */
	public AssertionStatement(List statements)
	{
		init(statements);
	}

	/**
	 * Initialize.
	 * 
	 * @param statements
	 *            List of statements which can be not only AuthenticationStatement, but AttributeStatement,
	 *            and AuthorizationDecisionStatement in SAML Specs. Currently, it behave like that.
	 * @see com.quavoto.sso.saml.core.AuthnStatement
	 * @see com.quavoto.sso.saml.core.AuthzDecisionStatement
	 * @see com.quavoto.sso.saml.core.AttributeStatement
	 */
	public void init(List statements)
	{
		// Replaces the map, so a second init call drops every attribute gathered by the first one.
		clear();

		// An empty or null list leaves an empty map, so the getters return null instead of
		// throwing.
		if (statements == null || statements.size() == 0)
		{
			return;
		}

		Iterator stsIter = statements.iterator();
		Object value = null;
		while (stsIter.hasNext())
		{
			value = stsIter.next();
			if (value == null)
			{
				continue;
			}
			// Statements are tested in the order authn, authz, attribute, and the first matching
			// type wins; objects of any other type are skipped silently.
			if (value instanceof com.quavoto.sso.saml.core.AuthnStatement)
			{
				init((com.quavoto.sso.saml.core.AuthnStatement) value);
				continue;
			}
			if (value instanceof com.quavoto.sso.saml.core.AuthzDecisionStatement)
			{
				init((com.quavoto.sso.saml.core.AuthzDecisionStatement) value);
				continue;
			}
			if (value instanceof com.quavoto.sso.saml.core.AttributeStatement)
			{
				init((com.quavoto.sso.saml.core.AttributeStatement) value);
				continue;
			}
		}
	}

	/**
	 * Clear the data structure.
	 */
	private void clear()
	{
		attributes = new HashMap();
	}

	/**
	 * Initialize
	 * 
	 * @param authnStatement
	 *            AuthenticationStatement in SAML Specs
	 * @see com.quavoto.sso.saml.core.AuthnStatement
	 */
	private void init(com.quavoto.sso.saml.core.AuthnStatement authnStatement)
	{
	}

	/**
	 * Initialize
	 * 
	 * @param authzDecisionStatement
	 *            AuthorizationDecisionStatement in SAML Specs
	 * @see com.quavoto.sso.saml.core.AuthzDecisionStatement
	 */
	private void init(com.quavoto.sso.saml.core.AuthzDecisionStatement authzDecisionStatement)
	{
	}

	/**
	 * Initialize
	 * 
	 * @param attributeStatement
	 *            AttributeStatement in SAML Specs
	 * @see com.quavoto.sso.saml.core.AttributeStatement
	 */
	private void init(com.quavoto.sso.saml.core.AttributeStatement attributeStatement)
	{
		List attrs = attributeStatement.getAttributes();
		if (attrs == null || attrs.size() == 0)
		{
			return;
		}

		com.quavoto.sso.saml.core.Attribute attr = null;
		com.quavoto.sso.saml.core.AttributeValue val = null;
		Iterator attrsIterator = attrs.iterator();
		String name = null;
		List values = null;
		while (attrsIterator.hasNext())
		{
			attr = (com.quavoto.sso.saml.core.Attribute) attrsIterator.next();
			if (attr == null)
			{
				continue;
			}

			// If two attributes share a name, the later one replaces the earlier one's values in
			// the map.
			name = attr.getName();
			// An attribute with no values is still stored, with an empty list, so
			// getAttributeValues returns an empty array rather than null.
			values = new ArrayList();
			List attrValues = attr.getAttributeValues();
			if (attrValues != null && attrValues.size() > 0)
			{
				Iterator valueIter = attrValues.iterator();
				while (valueIter.hasNext())
				{
					val = (com.quavoto.sso.saml.core.AttributeValue) valueIter.next();
					// Each value's data is kept in document order, so index 0 is the first value
					// in the statement.
					values.add(val.getData());
				}
			}
			attributes.put(name, values);
		}
	}

	/**
	 * Get attribute values by specified name.
	 * 
	 * @param name
	 *            The name of the attribute you want the values for.
	 * @return The values for the attribute.
	 */
	public String[] getAttributeValues(String name)
	{
		List value = (List) attributes.get(name);
		if (value == null)
		{
			// Null means the name never appeared, which differs from an empty array for an
			// attribute present without values.
			return null;
		}

		// The list holds whatever getData returned; the array store fails at runtime if any
		// element is not a String.
		return (String[]) value.toArray(new String[0]);
	}

	/**
	 * Get attribute value by specified name.
	 * 
	 * @param name
	 *            The name of the attribute you want the values for.
	 * @return The first value of the specified attribute.
	 */
	public String getAttributeValue(String name)
	{
		String[] value = getAttributeValues(name);
		// Both an unknown name and an attribute with no values give null here.
		if (value == null || value.length <= 0)
		{
			return null;
		}

		return value[0];
	}

	/**
	 * To String e.g. AssertionStatement [attributes=...].
	 * 
	 * @return The string format.
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer("AssertionStatement [");
		buf.append("attributes=").append(attributes).append("]");
		return buf.toString();
	}

	/**
	 * The data structure for attributes where Key is name and Value is List of attribute values in String format.
	 */
	private Map attributes;
}
