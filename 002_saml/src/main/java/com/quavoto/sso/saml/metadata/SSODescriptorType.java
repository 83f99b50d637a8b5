package com.quavoto.sso.saml.metadata;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

import java.util.ArrayList;
import java.util.List;

/** Base of IDPSSODescriptor and SPSSODescriptor. */
public abstract class SSODescriptorType extends RoleDescriptor {

	/** SingleLogoutService list. */
	private List singleLogoutServices = new ArrayList();

	/** ManageNameIDService list. */
	private List manageNameIDServices = new ArrayList();

	/** NameIDFormat list. */
	private List nameIDFormats = new ArrayList();

	/**
	 * Getter for the list of {@link SingleLogoutService}s.
	 * 
	 * @return the list of {@link SingleLogoutService}s
	 */
	public List getSingleLogoutServices() {
		return singleLogoutServices;
	}

	/**
	 * Add a {@link SingleLogoutService}.
	 * 
	 * @param service the {@link SingleLogoutService} to add
	 */
	public void addSingleLogoutService(SingleLogoutService service) {
		singleLogoutServices.add(service);
	}

	/**
	 * Getter for the list of {@link ManageNameIDService}s.
	 * 
	 * @return the list of {@link ManageNameIDService}s
	 */
	public List getManageNameIDServices() {
		return manageNameIDServices;
	}

	/**
	 * Add a {@link ManageNameIDService}.
	 * 
	 * @param service the {@link ManageNameIDService} to add
	 */
	public void addManageNameIDService(ManageNameIDService service) {
		manageNameIDServices.add(service);
	}

	/**
	 * Getter for the list of {@link NameIDFormat}s.
	 * 
	 * @return the live list of {@link NameIDFormat}s
	 */
	public List getNameIDFormats() {
		return nameIDFormats;
	}

	/**
	 * Add a {@link NameIDFormat}.
	 * 
	 * @param nameIDFormat the {@link NameIDFormat} to add
	 */
	public void addNameIDFormat(NameIDFormat nameIDFormat) {
		nameIDFormats.add(nameIDFormat);
	}

	/** Removes every {@link NameIDFormat}. */
	public void clearNameIDFormat() {
		// Only this list has a clear method; the other lists can be emptied through their live
		// getters.
		nameIDFormats.clear();
	}

	/** {@inheritDoc} */
	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		// Base RoleDescriptor content comes first, then these three lists in schema order;
		// SPSSODescriptor adds its children after this call returns.
		super.marshal(document, currentNode);

		appendNotNullChildSAML(singleLogoutServices, document, currentNode);
		appendNotNullChildSAML(manageNameIDServices, document, currentNode);
		appendNotNullChildSAML(nameIDFormats, document, currentNode);
	}

	/** {@inheritDoc} */
	public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
		// RoleDescriptor matches its children first; a name matched there matches none of these,
		// so each child is stored once.
		super.unmarshalChild(parent, child, qName);

		if (SingleLogoutService.QNAME.equals(qName)) {
			SingleLogoutService sloSvc = new SingleLogoutService();
			sloSvc.unmarshal(child);
			addSingleLogoutService(sloSvc);
		} else if (ManageNameIDService.QNAME.equals(qName)) {
			ManageNameIDService nimSvc = new ManageNameIDService();
			nimSvc.unmarshal(child);
			addManageNameIDService(nimSvc);
		} else if (NameIDFormat.QNAME.equals(qName)) {
			NameIDFormat format = new NameIDFormat();
			format.unmarshal(child);
			// Repeated entries accumulate in document order; nothing removes duplicates.
			addNameIDFormat(format);
		}
	}
}
