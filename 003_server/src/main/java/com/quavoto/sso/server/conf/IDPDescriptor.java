/*
 * Wraps one parsed IDP SSO descriptor and answers configuration questions about the identity
 * provider: ID, error URL, endpoints, name-ID formats, contacts and organization details. The
 * constructor copies the descriptor's attributes and extension attributes into name-to-value maps.
 * It also groups organization names, display names and URLs by language. Every other getter reads
 * the wrapped descriptor on each call, taking the first entry where several endpoints of a kind
 * are listed and yielding null where an element is absent. The name-ID format methods write into
 * the wrapped descriptor itself.
 */
package com.quavoto.sso.server.conf;

import com.quavoto.com.util.Asserter;
import com.quavoto.sso.saml.core.Attribute;
import com.quavoto.sso.saml.core.AttributeValue;
import com.quavoto.sso.saml.metadata.AuthAssertionService;
import com.quavoto.sso.saml.metadata.Company;
import com.quavoto.sso.saml.metadata.ContactPerson;
import com.quavoto.sso.saml.metadata.EmailAddress;
import com.quavoto.sso.saml.metadata.Extensions;
import com.quavoto.sso.saml.metadata.GivenName;
import com.quavoto.sso.saml.metadata.IDFederationService;
import com.quavoto.sso.saml.metadata.IDPConfigResolutionService;
import com.quavoto.sso.saml.metadata.IDPSSODescriptor;
import com.quavoto.sso.saml.metadata.ManageNameIDService;
import com.quavoto.sso.saml.metadata.MetadataResolutionService;
import com.quavoto.sso.saml.metadata.NameIDFormat;
import com.quavoto.sso.saml.metadata.NameIDResolutionService;
import com.quavoto.sso.saml.metadata.Organization;
import com.quavoto.sso.saml.metadata.OrganizationDisplayName;
import com.quavoto.sso.saml.metadata.OrganizationName;
import com.quavoto.sso.saml.metadata.OrganizationURL;
import com.quavoto.sso.saml.metadata.SingleLogoutService;
import com.quavoto.sso.saml.metadata.SingleSignOnService;
import com.quavoto.sso.saml.metadata.SurName;
import com.quavoto.sso.saml.metadata.TelephoneNumber;
import com.quavoto.sso.saml.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;

public class IDPDescriptor extends AbstractDescriptor implements ProviderDescriptor {
	private IDPSSODescriptor idpSSODescriptor;
	/**
	 * Maps a language code to the merged organization details for that language; rebuilt by
	 * reloadOrganization.
	 */
	private Map orgDescMap;
	/**
	 * Maps an attribute name to the data of its first value, or to null when it has none; filled
	 * once in the constructor.
	 */
	private Map attributes;
	/**
	 * Same shape as attributes, but for the attributes under Extensions; rebuilt by
	 * reloadExtensions.
	 */
	private Map extensionsAttr;
	
	public IDPDescriptor(IDPSSODescriptor idpSSODescriptor, ServletContext servletContext){
		this.idpSSODescriptor = idpSSODescriptor;
		setKeyDescriptions(servletContext, this.idpSSODescriptor.getKeyDescriptors());

		attributes = new HashMap();
		List attrList = idpSSODescriptor.getAttributes();
		Iterator attrIter = attrList.iterator();
		Attribute attribute = null;
		String key = null;
		List attrValue = null;
		while (attrIter.hasNext()){
			attribute = (Attribute)attrIter.next();
			key = attribute.getName();
			attrValue = attribute.getAttributeValues();
			// An attribute with no values is stored with a null value, so getAttribute returns
			// null for it just as for an unknown name. Values after the first are dropped, and a
			// repeated name keeps its last occurrence.
			if (attrValue == null || attrValue.size() == 0) {
				attributes.put(key, null);
			} else {
				attributes.put(key, ((AttributeValue)attrValue.get(0)).getData());
			}
		}
		
		reloadOrganization();
		reloadExtensions();
	}
	
	private void reloadExtensions() {
		// A fresh map on each call, so without Extensions the map stays empty and
		// getExtensionsAttr returns null for every key.
		extensionsAttr = new HashMap();
		Extensions extensions = idpSSODescriptor.getExtensions();
		if (extensions == null) {
			return;
		}
		
		Iterator itor = extensions.getAttributes().iterator();
		Attribute attr = null; 
		Object value = null;
        List attrList = null;
		while (itor.hasNext()) {
			attr = (Attribute)itor.next();
			attrList = attr.getAttributeValues();
			if (attrList != null && attrList.size() > 0) {
			    value = ((AttributeValue)attrList.get(0)).getData();
            } else {
                value = null;
            }
			extensionsAttr.put(attr.getName(), value);
		}
	}
	
	public String getExtensionsAttr(String key) {
		// The cast assumes the first value's data is a String.
		return (String)extensionsAttr.get(key);
	}
	
	/**
	 * Public so the per-language map can be rebuilt from the wrapped organization; clear keeps the
	 * same map object that getOrgDescriptorList iterates.
	 */
	public void reloadOrganization() {
		if (orgDescMap == null) {
			orgDescMap = new HashMap();
		} else {
			orgDescMap.clear();
		}
		
		// The three passes merge into one OrgDescriptor per language. For example, a display name
		// and a name both tagged "en" end up on the same entry, each pass setting only its own
		// field.
		setOrgDisplayNames();
		setOrgNames();
		setOrgURLs();
	}
	
	protected void setOrgDisplayNames() {
	    Organization org = idpSSODescriptor.getOrganization();
        if (org == null) {
        	return;
        }
        
		List orgDespNameList = org.getOrganizationDisplayNames();
		OrganizationDisplayName orgDespName = null;
		OrgDescriptor orgDesc = null;
		String lang = null;
		String name = null;
		
		if (orgDespNameList == null || orgDespNameList.size() == 0) {
            return;
        }
		for (int i = 0; i < orgDespNameList.size(); i++) {
			orgDespName = (OrganizationDisplayName)orgDespNameList.get(i);
			lang = orgDespName.getLang();
			name = orgDespName.getData();
			// A language seen for the first time gets a new entry that later passes reuse. A
			// second display name with the same language overwrites the first.
			orgDesc = (OrgDescriptor)orgDescMap.get(lang);
			if (orgDesc == null) {
				orgDesc = new OrgDescriptor();
				orgDesc.setLang(lang);
				orgDescMap.put(lang, orgDesc);
			}
			orgDesc.setDisplayName(name);
		}
	}
	
	protected void setOrgNames() {
	    Organization org = idpSSODescriptor.getOrganization();
        if (org == null) {
        	return;
        }
        
		List orgNameList = org.getOrganizationNames();
		OrganizationName orgName = null;
		OrgDescriptor orgDesc = null;
		String lang = null;
		String name = null;
		
		if (orgNameList == null || orgNameList.size() == 0) {
            return;
        }
		for (int i = 0; i < orgNameList.size(); i++) {
			orgName = (OrganizationName)orgNameList.get(i);
			lang = orgName.getLang();
			name = orgName.getData();
			orgDesc = (OrgDescriptor)orgDescMap.get(lang);
			if (orgDesc == null) {
				orgDesc = new OrgDescriptor();
				orgDesc.setLang(lang);
				orgDescMap.put(lang, orgDesc);
			}
			orgDesc.setName(name);
		}
	}
	
	protected void setOrgURLs() {
	    Organization org = idpSSODescriptor.getOrganization();
        if (org == null) {
        	return;
        }
        
		List orgURLList = org.getOrganizationURLs();
		OrganizationURL url = null;
		OrgDescriptor orgDesc = null;
		String lang = null;
		String uri = null;
		
		if (orgURLList == null || orgURLList.size() == 0) {
            return;
        }
		for (int i = 0; i < orgURLList.size(); i++) {
			url = (OrganizationURL)orgURLList.get(i);
			lang = url.getLang();
			uri = url.getURI();
			orgDesc = (OrgDescriptor)orgDescMap.get(lang);
			if (orgDesc == null) {
				orgDesc = new OrgDescriptor();
				orgDesc.setLang(lang);
				orgDescMap.put(lang, orgDesc);
			}
			orgDesc.setUrl(uri);
		}
	}
	
	private String getLocale(String lang) {
		// A null or empty language falls back to the JVM default language, e.g. "en" under an
		// English default locale. Entries stored under a null language are therefore never
		// returned by getOrgDescriptor.
		if (!Asserter.isNotNullAndNotEmpty(lang)) {
			Locale def = Locale.getDefault();
			lang = def.getLanguage();
		}
		
		return lang;
	}
	
	public String getID() {
		return idpSSODescriptor.getID();
	}
	
	public String getErrorURL(){
		return idpSSODescriptor.getErrorURL();
	}
	
	public boolean isAuthnRequestsSigned() {
		return idpSSODescriptor.isWantAuthnRequestsSigned();
	}
	
	public String getProtocolSupport() {
		return idpSSODescriptor.getProtocolSupportEnumeration();
	}
	
	public Date getVaildUntil() {
		String validUntil = idpSSODescriptor.getValidUntil();
		// The raw validUntil text is parsed again on every call.
		return DateTimeUtil.parse(validUntil);
	}
	
	public String getSingleSignOnServiceBinding(){
		// These three getters consult only the first listed single sign-on service; null when none
		// is listed.
		List sso = idpSSODescriptor.getSingleSignOnServices();
		if (sso == null || sso.size() == 0) {
			return null;
		}
		
		SingleSignOnService singleSignOnService = (SingleSignOnService)sso.get(0);
		return singleSignOnService.getBinding();
	}
	
	public String getSingleSignOnServiceLocation() {
		List sso = idpSSODescriptor.getSingleSignOnServices();
		if (sso == null || sso.size() == 0) {
			return null;
		}
		
		SingleSignOnService singleSignOnService = (SingleSignOnService)sso.get(0);
		return singleSignOnService.getLocation();
	}
	
	public String getSingleSignOnServiceResponseLocation() {
		List sso = idpSSODescriptor.getSingleSignOnServices();
		if (sso == null || sso.size() == 0) {
			return null;
		}
		
		SingleSignOnService singleSignOnService = (SingleSignOnService)sso.get(0);
		return singleSignOnService.getResponseLocation();
	}
	
	public String getSingleLogoutServiceBinding() {
		// Like the sign-on getters, these three read only the first listed logout service.
		List slos = idpSSODescriptor.getSingleLogoutServices();
		if (slos == null || slos.size() == 0) {
			return null;
		}
		
		SingleLogoutService singleLogoutService = (SingleLogoutService)slos.get(0);
		return singleLogoutService.getBinding();
	}
	
	public String getSingleLogoutServiceLocation() {
        List slos = idpSSODescriptor.getSingleLogoutServices();
        if (slos == null || slos.size() == 0) {
            return null;
        }
        
        SingleLogoutService singleLogoutService = (SingleLogoutService)slos.get(0);
        return singleLogoutService.getLocation();
    }
    
    public String getSingleLogoutServiceResponseLocation() {
        List slos = idpSSODescriptor.getSingleLogoutServices();
        if (slos == null || slos.size() == 0) {
            return null;
        }
        
        SingleLogoutService singleLogoutService = (SingleLogoutService)slos.get(0);
        return singleLogoutService.getResponseLocation();
    }
	
	public String getAuthAssertionServiceBinding() {
        Extensions extensions = idpSSODescriptor.getExtensions();
		// A missing Extensions element and a missing AuthAssertionService both give null.
		if (extensions == null) {
			return null;
		}
		
		AuthAssertionService authAssertionService = extensions.getAuthAssertionService();
		if (authAssertionService == null) {
		    return null;
        }
		
		return authAssertionService.getBinding();
	}
	
	public String getAuthAssertionServiceLocation() {
        Extensions extensions = idpSSODescriptor.getExtensions();
        if (extensions == null) {
            return null;
        }
        
        AuthAssertionService authAssertionService = extensions.getAuthAssertionService();
        if (authAssertionService == null) {
            return null;
        }
        
        return authAssertionService.getLocation();
    }
	
	public String getIDFederationServiceBinding(){
        Extensions extensions = idpSSODescriptor.getExtensions();
		if (extensions == null) {
			return null;
		}
		
		IDFederationService idFederationService = extensions.getIDFederationService();
        if (idFederationService == null) {
            return null;
        }
        
        return idFederationService.getBinding();
	}
	
	public String getIDFederationServiceLocation(){
        Extensions extensions = idpSSODescriptor.getExtensions();
        if (extensions == null) {
            return null;
        }
        
        IDFederationService idFederationService = extensions.getIDFederationService();
        if (idFederationService == null) {
            return null;
        }
        
        return idFederationService.getLocation();
	}
	
	public ManageNameIDService[] getManageNameIDServices() {
		List manageNameIDServices = idpSSODescriptor.getManageNameIDServices();
		if (manageNameIDServices == null || manageNameIDServices.size() == 0) {
			// Returns an empty array rather than null, so callers can loop without a null check.
			return new ManageNameIDService[0];
		}
		
		return (ManageNameIDService[])manageNameIDServices.toArray(new ManageNameIDService[0]);
	}
	
	public ManageNameIDService getManageNameIDService(String protocolBinding) {
		// A binding flagged by Asserter.isNullOrEmpty is rejected up front with a
		// NullPointerException.
		if (Asserter.isNullOrEmpty(protocolBinding)) {
			throw new NullPointerException("protocolBinding must be not null"); //$NON-NLS-1$
		}
		
		ManageNameIDService[] manageNameIDServices = getManageNameIDServices();
		for (int i = 0; i < manageNameIDServices.length; i++) {
			// Exact, case-sensitive match; the first service with that binding wins, and null
			// means no service matched.
			if (protocolBinding.equals(manageNameIDServices[i].getBinding())) {
				return manageNameIDServices[i];
			}
		}
		return null;
	}
	
	public String getAttribute(String key){
		Object value = attributes.get(key);
		// A name stored with a null value and an unknown name both return null here.
		if (value != null) {
			return value.toString();
		}
		return null;
	}
	
	public boolean getAttributeBooleanValue(String key){
		// Boolean.valueOf ignores case and treats null as false: "TRUE" gives true, while "yes" or
		// a missing attribute gives false.
		return Boolean.valueOf(getAttribute(key)).booleanValue();
	}
	
	public OrgDescriptor getOrgDescriptor(){
		// Passing null makes getOrgDescriptor(String) use the JVM default language.
		return getOrgDescriptor(null);
	}
	
	public OrgDescriptor getOrgDescriptor(String lang){
		lang = getLocale(lang);
		return (OrgDescriptor)orgDescMap.get(lang);
	}
	
	/**
	 * Iterates the live map values; reloadOrganization clears this same map, so reloading during
	 * iteration disturbs the iterator.
	 */
	public Iterator getOrgDescriptorList() {
		return orgDescMap.values().iterator();
	}
	
	/**
	 * Company, given name and surname are each optional and stay null when the contact lacks them.
	 */
	private PersonDescriptor getPersonDescriptor(ContactPerson person) {
		PersonDescriptor personDesc = new PersonDescriptor();
        Company company = person.getCompany();
        if (company != null) {
            personDesc.setCompany(company.getData());
        }
        
        GivenName givenName = person.getGivenName();
        if (givenName != null) {
            personDesc.setGivenName(givenName.getData());
        }
        
        SurName surName = person.getSurName();
        if (surName != null) {
            personDesc.setSurName(surName.getData());
        }
        
        // Emails and telephone numbers keep metadata order; the first of each is what
        // PersonDescriptor.getEmail and getTel return.
        List emailList = person.getEmailAddresses();
        if (emailList != null) {
            EmailAddress email = null;
        	for (int j = 0; j < emailList.size(); j++) {
        		email = (EmailAddress)emailList.get(j);
        		personDesc.addEmail(email.getURI());
        	}
        }
        
        List telList = person.getTelephoneNumber();
        if (telList != null) {
        	TelephoneNumber tel = null;
        	for (int j = 0; j < telList.size(); j++) {
        		tel = (TelephoneNumber)telList.get(j);
        		personDesc.addTel(tel.getData());
        	}
        }
        
        return personDesc;
	}
	
	/**
	 * Builds the whole contact list on each call and keeps only the first entry; null when there
	 * are no contacts.
	 */
	public PersonDescriptor getPerosnDescriptor() {
		PersonDescriptor personDescriptor = null;
		List personDescList = getPersonDescriptorList();
		if (personDescList.size() > 0) {
			personDescriptor = (PersonDescriptor) personDescList.get(0);
		}
		return personDescriptor;
	}
	
	public List getPersonDescriptorList() {
        // Creates new PersonDescriptor objects on every call, so edits to a returned one are not
        // seen later; the result is empty when there are no contacts, never null.
        List personDescList = new ArrayList();
        List contactPersonList = idpSSODescriptor.getContactPersons();
        if (contactPersonList != null) {
            ContactPerson contactPerson = null;
            PersonDescriptor personDescriptor = null;
            for (int i = 0; i < contactPersonList.size(); i++) {
                contactPerson = (ContactPerson)contactPersonList.get(i);
                personDescriptor = getPersonDescriptor(contactPerson);
                personDescList.add(personDescriptor);
            }
            return personDescList;
        }
        return personDescList;
    }
	
	public void clearNameIDFormat() {
		// Both format methods edit the wrapped descriptor directly; this class holds no name-ID
		// format state of its own.
		idpSSODescriptor.clearNameIDFormat();
	}
	
	public void addNameIDFormat(String nameIDFormatURI) {
		NameIDFormat nameIDFormat = new NameIDFormat();
		nameIDFormat.setURI(nameIDFormatURI);
		idpSSODescriptor.addNameIDFormat(nameIDFormat);
	}
	
	public List getNameIDFormats() {
		List nameIDFormats = idpSSODescriptor.getNameIDFormats();
		if (nameIDFormats == null) {
			return new ArrayList();
		}
		
		// A read-only view over the descriptor's list; when the descriptor has none, a new
		// modifiable empty list is returned instead.
		return Collections.unmodifiableList(nameIDFormats);
	}
	
	public NameIDResolutionService[] getNameIDResolutionServices() {
		// Unlike getManageNameIDServices, these three resolution getters return null rather than
		// an empty array when Extensions is missing.
		Extensions extensions = idpSSODescriptor.getExtensions();
		if (extensions == null) {
			return null;
		}
		return extensions.getNameIDResolutionServices();
	}
	
	public MetadataResolutionService[] getMetadataResolutionServices() {
		Extensions extensions = idpSSODescriptor.getExtensions();
		if (extensions == null) {
			return null;
		}
		return extensions.getMetadataResolutionServices();
	}
	
	public IDPConfigResolutionService[] getIDPConfigResolutionServices() {
		Extensions extensions = idpSSODescriptor.getExtensions();
		if (extensions == null) {
			return null;
		}
		return extensions.getIDPConfigResolutionServices();
	}
}
