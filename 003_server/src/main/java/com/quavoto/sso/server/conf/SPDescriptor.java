/*
 * Adapts a parsed service-provider SSO metadata descriptor to the ProviderDescriptor view used by
 * the server. The constructor does all the precomputation: it hands the key descriptors to the
 * superclass, merges organization display names, names and URLs into one OrgDescriptor per
 * language, and flattens extension attributes into a name-to-first-value map. Most other getters
 * read the wrapped descriptor on each call, and for each service list only the first entry is
 * used. Contact descriptors are rebuilt on every call, and the name ID format methods change the
 * wrapped descriptor in place.
 */
package com.quavoto.sso.server.conf;

import com.quavoto.com.util.Asserter;
import com.quavoto.sso.saml.core.Attribute;
import com.quavoto.sso.saml.core.AttributeValue;
import com.quavoto.sso.saml.metadata.AssertionConsumerService;
import com.quavoto.sso.saml.metadata.Company;
import com.quavoto.sso.saml.metadata.ContactPerson;
import com.quavoto.sso.saml.metadata.EmailAddress;
import com.quavoto.sso.saml.metadata.Extensions;
import com.quavoto.sso.saml.metadata.GivenName;
import com.quavoto.sso.saml.metadata.ManageNameIDService;
import com.quavoto.sso.saml.metadata.MetadataResolutionService;
import com.quavoto.sso.saml.metadata.NameIDFormat;
import com.quavoto.sso.saml.metadata.Organization;
import com.quavoto.sso.saml.metadata.OrganizationDisplayName;
import com.quavoto.sso.saml.metadata.OrganizationName;
import com.quavoto.sso.saml.metadata.OrganizationURL;
import com.quavoto.sso.saml.metadata.SPSSODescriptor;
import com.quavoto.sso.saml.metadata.SingleLogoutService;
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

public class SPDescriptor extends AbstractDescriptor implements ProviderDescriptor {

	/**
	 * Wrapped metadata; the getters read it live, and clearNameIDFormat and addNameIDFormat write
	 * to it.
	 */
	private SPSSODescriptor spSSODescriptor;
	/**
	 * Language code as given in the metadata, possibly null, mapped to its OrgDescriptor; it is
	 * filled only by the constructor.
	 */
	private Map orgDescMap;
	/**
	 * Extension attribute name mapped to the data of its first value, or to null when it has no
	 * values.
	 */
	private Map attributes;

	public SPDescriptor(SPSSODescriptor spSSODescriptor, ServletContext servletContext) {
		this.spSSODescriptor = spSSODescriptor;

		setKeyDescriptions(servletContext, this.spSSODescriptor.getKeyDescriptors());

		// Initiate OrgDescriptor objects.
		orgDescMap = new HashMap();
		// Each of these three setters creates the entry for a language if it is missing and then
		// fills its own field, so a display name and a URL both tagged "en" end up in one
		// OrgDescriptor.
		setOrgDisplayNames();
		setOrgNames();
		setOrgURLs();

		attributes = new HashMap();
		Extensions extensions = spSSODescriptor.getExtensions();
		// With no Extensions the map stays empty, so getAttribute returns null for every key.
		if (extensions == null) {
		} else {
			List attrList = extensions.getAttributes();
			Iterator attrIter = attrList.iterator();
			while (attrIter.hasNext()) {
				Attribute attribute = (Attribute) attrIter.next();
				String key = attribute.getName();
				List attrValue = attribute.getAttributeValues();
				// An attribute without values is stored as an explicit null, which getAttribute
				// treats the same as a missing key.
				if (attrValue == null || attrValue.size() == 0) {
					attributes.put(key, null);
				} else {
					// Only the first value is kept: values "a" and "b" map to "a". A later
					// attribute with the same name overwrites an earlier one.
					attributes.put(key, ((AttributeValue) attrValue.get(0)).getData());
				}
			}
		}
	}

	protected void setOrgDisplayNames() {
		// The metadata must contain an Organization, because it is dereferenced here without a
		// null check; the same holds in setOrgNames and setOrgURLs.
		Organization org = spSSODescriptor.getOrganization();
		List orgDespNameList = org.getOrganizationDisplayNames();
		OrganizationDisplayName orgDespName = null;
		OrgDescriptor orgDesc = null;
		String lang = null;
		String name = null;
		if (orgDespNameList == null || orgDespNameList.size() == 0) {
			// ignore
		} else {
			for (int i = 0; i < orgDespNameList.size(); i++) {
				orgDespName = (OrganizationDisplayName) orgDespNameList.get(i);
				lang = orgDespName.getLang();
				name = orgDespName.getData();

				orgDesc = (OrgDescriptor) orgDescMap.get(lang);
				if (orgDesc == null) {
					orgDesc = new OrgDescriptor();
					orgDesc.setLang(lang);
					orgDescMap.put(lang, orgDesc);
				}
				// When two display names share a language, the later one replaces the earlier one;
				// names and URLs below behave the same way.
				orgDesc.setDisplayName(name);
			}
		}
	}

	protected void setOrgNames() {
		Organization org = spSSODescriptor.getOrganization();
		List orgNameList = org.getOrganizationNames();
		OrganizationName orgName = null;
		OrgDescriptor orgDesc = null;
		String lang = null;
		String name = null;
		if (orgNameList == null || orgNameList.size() == 0) {
			// ignore
		} else {
			for (int i = 0; i < orgNameList.size(); i++) {
				orgName = (OrganizationName) orgNameList.get(i);
				lang = orgName.getLang();
				name = orgName.getData();

				orgDesc = (OrgDescriptor) orgDescMap.get(lang);
				if (orgDesc == null) {
					orgDesc = new OrgDescriptor();
					orgDesc.setLang(lang);
					orgDescMap.put(lang, orgDesc);
				}
				orgDesc.setName(name);
			}
		}
	}

	protected void setOrgURLs() {
		Organization org = spSSODescriptor.getOrganization();
		List orgURLList = org.getOrganizationURLs();
		OrganizationURL url = null;
		OrgDescriptor orgDesc = null;
		String lang = null;
		String uri = null;
		if (orgURLList == null || orgURLList.size() == 0) {
			// ignore
		} else {
			for (int i = 0; i < orgURLList.size(); i++) {
				url = (OrganizationURL) orgURLList.get(i);
				lang = url.getLang();
				uri = url.getURI();

				orgDesc = (OrgDescriptor) orgDescMap.get(lang);
				if (orgDesc == null) {
					orgDesc = new OrgDescriptor();
					orgDesc.setLang(lang);
					orgDescMap.put(lang, orgDesc);
				}
				orgDesc.setUrl(uri);
			}
		}
	}

	/**
	 * Returns lang unchanged when it is non-empty, and otherwise the JVM default locale's
	 * language, such as "en". Entries stored under a null language therefore cannot be reached
	 * through getOrgDescriptor.
	 */
	private String getLocale(String lang) {
		if (Asserter.isNotNullAndNotEmpty(lang)) {
		} else { // Set default locale for language.
			Locale def = Locale.getDefault();
			lang = def.getLanguage();
		}
		return lang;
	}

	public String getID() {
		return spSSODescriptor.getID();
	}

	/**
	 * Returns -1 when the value is absent or blank. Any other value must be a plain decimal
	 * number, or Long.parseLong throws NumberFormatException.
	 */
	public long getCacheDuration() {
		String cacheDuration = spSSODescriptor.getCacheDuration();
		if (cacheDuration == null || "".equals(cacheDuration.trim())) {
			return -1;
		} else {
			return Long.parseLong(cacheDuration);
		}
	}

	public String getErrorURL() {
		return spSSODescriptor.getErrorURL();
	}

	public String getProtocolSupport() {
		return spSSODescriptor.getProtocolSupportEnumeration();
	}

	public Date getVaildUntil() {
		String validUntil = spSSODescriptor.getValidUntil();
		return DateTimeUtil.parse(validUntil);
	}

	public String getAssertionConsumerServiceBinding() {
		// Only the first AssertionConsumerService is consulted, and any further endpoints are
		// ignored; null when the list is absent or empty.
		List acss = spSSODescriptor.getAssertionConsumerServices();
		if (acss == null || acss.size() == 0) {
			return null;
		} else {
			AssertionConsumerService assertionConsumerService = (AssertionConsumerService) acss.get(0);
			return assertionConsumerService.getBinding();
		}
	}

	public String getAssertionConsumerServiceLocation() {
		List acss = spSSODescriptor.getAssertionConsumerServices();
		if (acss == null || acss.size() == 0) {
			return null;
		} else {
			AssertionConsumerService assertionConsumerService = (AssertionConsumerService) acss.get(0);
			return assertionConsumerService.getLocation();
		}
	}

	public String getSingleLogoutServiceBinding() {
		// The three single logout getters each re-read the list and take its first entry, so
		// binding, location and response location always describe the same endpoint.
		List slos = spSSODescriptor.getSingleLogoutServices();
		if (slos == null || slos.size() == 0) {
			return null;
		} else {
			SingleLogoutService singleLogoutService = (SingleLogoutService) slos.get(0);
			return singleLogoutService.getBinding();
		}
	}

	public String getSingleLogoutServiceLocation() {
		List slos = spSSODescriptor.getSingleLogoutServices();
		if (slos == null || slos.size() == 0) {
			return null;
		} else {
			SingleLogoutService singleLogoutService = (SingleLogoutService) slos.get(0);
			return singleLogoutService.getLocation();
		}
	}

	public String getSingleLogoutServiceResponseLocation() {
		List slos = spSSODescriptor.getSingleLogoutServices();
		if (slos == null || slos.size() == 0) {
			return null;
		} else {
			SingleLogoutService singleLogoutService = (SingleLogoutService) slos.get(0);
			return singleLogoutService.getResponseLocation();
		}
	}

	public ManageNameIDService[] getManageNameIDServices() {
		List manageNameIDServices = spSSODescriptor.getManageNameIDServices();
		if (manageNameIDServices == null || manageNameIDServices.size() == 0) {
			// Never returns null: an absent or empty list gives a zero-length array, so callers
			// can loop without checking.
			return new ManageNameIDService[0];
		} else {
			return (ManageNameIDService[]) manageNameIDServices.toArray(new ManageNameIDService[0]);
		}
	}

	public ManageNameIDService getManageNameIDService(String protocolBinding) {
		// A null or empty binding is rejected with NullPointerException before the scan.
		if (Asserter.isNullOrEmpty(protocolBinding)) {
			throw new NullPointerException("protocolBinding must be not null");
		}
		ManageNameIDService[] manageNameIDServices = getManageNameIDServices();
		// Linear scan in metadata order; the first service whose binding equals the argument wins,
		// and null means no match.
		for (int i = 0; i < manageNameIDServices.length; i++) {
			if (protocolBinding.equals(manageNameIDServices[i].getBinding())) {
				return manageNameIDServices[i];
			}
		}
		return null;
	}

	/* UNSUPPORTED */

	public String getSingleSignOnServiceBinding() {
		// Service-provider metadata is not read for a single sign-on service here, so both of
		// these getters always return null.
		return null;
	}

	public String getSingleSignOnServiceLocation() {
		return null;
	}

	public MetadataResolutionService[] getMetadataResolutionServices() {
		Extensions extensions = spSSODescriptor.getExtensions();
		// This returns null rather than an empty array when there are no Extensions, so callers
		// must test for null.
		if (extensions == null) {
			return null;
		}
		return extensions.getMetadataResolutionServices();
	}

	public boolean isAuthnRequestsSigned() {
		return spSSODescriptor.isAuthnRequestsSigned();
	}

	public boolean isAssertionsSigned() {
		return spSSODescriptor.isWantAssertionsSigned();
	}

	/**
	 * Gets {@link OrgDescriptor}
	 *
	 * @return descriptor for the default locale's language
	 */
	public OrgDescriptor getOrgDescriptor() {
		// A null argument makes getLocale fall back to the default locale's language.
		return getOrgDescriptor(null);
	}

    public OrgDescriptor getOrgDescriptor(String lang) {
        lang = getLocale(lang);
        // The lookup is an exact string match, so "en-US" does not find an entry stored under
        // "en".
        return (OrgDescriptor) this.orgDescMap.get(lang);
    }

    public Iterator getOrgDescriptorList() {
        // The iterator runs over the values of the internal HashMap in no defined order.
        return this.orgDescMap.values().iterator();
    }
    
    /**
     * Company, given name and surname must be present, since each is dereferenced without a check;
     * email and telephone lists are optional and are copied in order.
     */
    private PersonDescriptor getPersonDescriptor(ContactPerson person) {
        PersonDescriptor personDesc = new PersonDescriptor();

    	Company company = person.getCompany();
    	personDesc.setCompany(company.getData());

    	GivenName givenName = person.getGivenName();
    	personDesc.setGivenName(givenName.getData());

    	SurName surName = person.getSurName();
    	personDesc.setSurName(surName.getData());

    	List emailList = person.getEmailAddresses();
    	if (emailList != null) {
	    	EmailAddress email = null;
	    	for (int j = 0; j < emailList.size(); j++) {
	    		email = (EmailAddress) emailList.get(j);
	    		personDesc.addEmail(email.getURI());
	    	}
    	}

    	List telList = person.getTelephoneNumber();
    	if (telList != null) {
	    	TelephoneNumber tel = null;
	    	for (int j = 0; j < telList.size(); j++) {
	    		tel = (TelephoneNumber) telList.get(j);
	    		personDesc.addTel(tel.getData());
	    	}
    	}

        return personDesc;
    }
    
    public PersonDescriptor getPerosnDescriptor() {
        PersonDescriptor personDescriptor = null;
        // Builds descriptors for every contact only to return the first one, or null when there
        // are none.
        List personDescList = getPersonDescriptorList();
        if (personDescList.size() > 0) {
            personDescriptor = (PersonDescriptor) personDescList.get(0);
        }
        return personDescriptor;
    }

    public List getPersonDescriptorList() {
        // A new list is built on each call, so changes to it never reach the metadata; it is empty
        // when there are no contacts.
        List personDescList = new ArrayList();
    	List contactPersonList = spSSODescriptor.getContactPersons();
    	if (contactPersonList != null) {
	    	ContactPerson contactPerson = null;
            PersonDescriptor personDescriptor = null;
	    	for (int i = 0; i < contactPersonList.size(); i++) {
	    		contactPerson = (ContactPerson) contactPersonList.get(i);
                personDescriptor = getPersonDescriptor(contactPerson);
                personDescList.add(personDescriptor);
	    	}
    	} else {
    	}
        return personDescList;
    }

	public void clearNameIDFormat() {
		// Both name ID format methods modify the wrapped descriptor, so later calls to
		// getNameIDFormats reflect them.
		spSSODescriptor.clearNameIDFormat();
	}

	public void addNameIDFormat(String nameIDFormatURI) {
		NameIDFormat nameIDFormat = new NameIDFormat();
		nameIDFormat.setURI(nameIDFormatURI);
		spSSODescriptor.addNameIDFormat(nameIDFormat);
	}

	public List getNameIDFormats() {
		List nameIDFormats = spSSODescriptor.getNameIDFormats();
		// An absent list yields a new, mutable empty list, while an existing one is returned
		// wrapped read-only.
		if (nameIDFormats == null) {
			return new ArrayList();
		} else {
			return Collections.unmodifiableList(nameIDFormats);
		}
	}

	public String getAttribute(String key) {
		Object value = attributes.get(key);
		if (value != null) {
			// The stored data is converted with toString; a missing key and a value-less attribute
			// both give null.
			return value.toString();
		} else {
			return null;
		}
	}

	public boolean getAttributeBooleanValue(String key) {
		// Boolean.valueOf yields true only for "true" in any letter case; null or any other text
		// gives false.
		return Boolean.valueOf(getAttribute(key)).booleanValue();
	}

}
