package com.quavoto.sso.saml.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.cont.DecisionType;

import java.util.ArrayList;
import java.util.List;

/**
 * SAML AuthzDecisionStatement, ultimately, receive user access authorization. This SAML will evaluation various
 * context information.
 */
public class AuthzDecisionStatement extends Statement implements DecisionType {
	
	/** Resource attribute name. */
	private static final String ATTR_RESOURCE = "Resource";
	
	/** Decision attribute name. */
	private static final String ATTR_DECISION = "Decision";
	
	/** Qualified name for AuthzDecisionStatement. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion",
			"AuthzDecisionStatement", "saml");
	
	/** Resource. */
	private String resource;
	
	/** Decision. */
	private String decision;

	/** Actions. */
	private List actions = new ArrayList();
	
	/** Evidence. */
	private Evidence evidence;

	/**
	 * @return Returns the resource.
	 */
	public String getResource() {
		return resource;
	}
	
	/**
	 * @param resource The resource to set.
	 */
	public void setResource(String resource) {
		this.resource = resource;
	}
	
	/**
	 * @return Returns the decision.
	 */
	public String getDecision() {
		return decision;
	}
	
	/**
	 * @param decision The decision to set.
	 */
	public void setDecision(String decision) {
		this.decision = decision;
	}
	
	/**
	 * @return Returns the actions.
	 */
	public List getActions() {
		return actions;
	}
	
	/**
	 * @param actions The actions to set.
	 */
	public void setActions(List actions) {
		this.actions = actions;
	}
	
	/**
	 * @param action The actions to add.
	 */
	public void addAction(Action action) {
		this.actions.add(action);
	}
	
	/**
	 * @return Returns the evidence.
	 */
	public Evidence getEvidence() {
		return evidence;
	}
	
	/**
	 * @param evidence The evidence to set.
	 */
	public void setEvidence(Evidence evidence) {
		this.evidence = evidence;
	}

	/*
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#getQName()
	 */
	public SAMLQName getQName() {
		return QNAME;
	}
	
	/*
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#marshal(org.w3c.dom.Document,
	 *          org.w3c.dom.Element)
	 */
	protected void marshal(Document document, Element currentNode)
	                                                                throws SAMLParseException {
		super.marshal(document, currentNode);
		// Resource and Decision are always written, even when null or empty.
		currentNode.setAttributeNS(null, ATTR_RESOURCE, resource);
		currentNode.setAttributeNS(null, ATTR_DECISION, decision);

		// Actions come before Evidence in the output; an empty action list writes no Action
		// elements.
		appendNotNullChildSAML(actions, document, currentNode);
		
		if(evidence != null){
			evidence.appendNotNullChildSAML(document, currentNode);
		}
	}
	
	/*
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#unmarshalAttribute(org.w3c.dom.Element)
	 */
	public void unmarshalAttribute(Element element)
	                                               throws SAMLParseException {
		super.unmarshalAttribute(element);
		setResource(element.getAttributeNS(null, ATTR_RESOURCE));
		// The Decision text is stored as read and not checked against the DecisionType values.
		setDecision(element.getAttributeNS(null, ATTR_DECISION));
	}
	
	/*
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#unmarshalChild(org.w3c.dom.Element,
	 *          org.w3c.dom.Node, SAMLQName)
	 */
	public void unmarshalChild(Element parent, Node child, SAMLQName qName)
	                                                                       throws SAMLParseException {
		super.unmarshalChild(parent, child, qName);
		
		if (Action.QNAME.equals(qName)) {
			Action action = new Action();
			action.unmarshal(child);
			// Each Action child is appended in document order, while a second Evidence child
			// replaces the first.
			addAction(action);
		}
		else if (Evidence.QNAME.equals(qName)) {
			Evidence evidence = new Evidence();
			evidence.unmarshal(child);
			setEvidence(evidence);
		}
	}

}
