package com.quavoto.sso.saml.metadata;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

/** ds:KeyInfo 엔트리: names a key and where to find it. */
public class KeyInfo extends AbstractSAMLObject {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("http://www.w3.org/2000/09/xmldsig#", "KeyInfo", "ds");

	/** KeyName. */
	private KeyName keyName;

	/** RetrievalMethod. */
	private RetrievalMethod retrievalMethod;

	/** MgmtData. */
	private MgmtData mgmtData;

	/**
	 * Getter for the {@link KeyName}.
	 * 
	 * @return the {@link KeyName}
	 */
	public KeyName getKeyName() {
		return keyName;
	}

	/**
	 * Setter for the {@link KeyName}.
	 * 
	 * @param keyName the {@link KeyName}
	 */
	public void setKeyName(KeyName keyName) {
		this.keyName = keyName;
	}

	/**
	 * Getter for the {@link RetrievalMethod}.
	 * 
	 * @return the {@link RetrievalMethod}
	 */
	public RetrievalMethod getRetrievalMethod() {
		return retrievalMethod;
	}

	/**
	 * Setter for the {@link RetrievalMethod}.
	 * 
	 * @param retrievalMethod the {@link RetrievalMethod}
	 */
	public void setRetrievalMethod(RetrievalMethod retrievalMethod) {
		this.retrievalMethod = retrievalMethod;
	}

	/**
	 * Getter for the {@link MgmtData}.
	 * 
	 * @return the {@link MgmtData}
	 */
	public MgmtData getMgmtData() {
		return mgmtData;
	}

	/**
	 * Setter for the {@link MgmtData}.
	 * 
	 * @param mgmtData the {@link MgmtData}
	 */
	public void setMgmtData(MgmtData mgmtData) {
		this.mgmtData = mgmtData;
	}

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		return QNAME;
	}

	/** {@inheritDoc} */
	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		// Output order is fixed as KeyName, RetrievalMethod, MgmtData, whatever order they were
		// read in. Unset ones are skipped.
		if (keyName != null) {
			keyName.appendNotNullChildSAML(document, currentNode);
		}

		if (retrievalMethod != null) {
			retrievalMethod.appendNotNullChildSAML(document, currentNode);
		}

		if (mgmtData != null) {
			mgmtData.appendNotNullChildSAML(document, currentNode);
		}
	}

	/** {@inheritDoc} */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
	}

	/** {@inheritDoc} */
	public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
		// Each child is single-valued; a repeated one replaces the earlier one.
		if (KeyName.QNAME.equals(qName)) {
			// Other KeyInfo content, such as ds:X509Data or ds:KeyValue, is not recognised and
			// does not survive a parse and marshal.
			KeyName name = new KeyName();
			name.unmarshal(child);
			setKeyName(name);
		} else if (RetrievalMethod.QNAME.equals(qName)) {
			RetrievalMethod method = new RetrievalMethod();
			method.unmarshal(child);
			setRetrievalMethod(method);
		} else if (MgmtData.QNAME.equals(qName)) {
			MgmtData data = new MgmtData();
			data.unmarshal(child);
			setMgmtData(data);
		}
	}
}
