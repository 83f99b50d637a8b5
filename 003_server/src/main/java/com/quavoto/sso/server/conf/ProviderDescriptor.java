package com.quavoto.sso.server.conf;

import com.quavoto.sso.saml.metadata.ManageNameIDService;

import java.util.Iterator;
import java.util.List;

public interface ProviderDescriptor {

	/**
	 * Gets entity ID. This must either be an absolute URL (http:// or
	 * https://) or a URN (urn:).
	 *
	 * @return entity ID in URI format
	 */
	public String getID();

	/**
	 * Each identity provider and service provider has an administrative
	 * contact capable of solving important issues regarding SAML messages
	 * and identifiers pertaining to the provide. This administrative contact
	 * may also be solely responsible the widely deployed service.
	 * For purposes of automation or public presentation, additional contacts
	 * may be identified as designated by the enuimerated value of the contactType
	 * attribute.
	 *
	 * @return {@link PersonDescriptor}
	 */
	public PersonDescriptor getPerosnDescriptor();

	/**
	 * At minimum, administrative contact fo the entity should the identified
	 * to intialize a relationship with actor operating the entity in the
	 * role of service provider or idnetity provider. Service provider may
	 * be manintaied by individual departments.
	 *
	 * @param lang lagnuage
	 * @return {@link OrgDescriptor}
	 */
	public OrgDescriptor getOrgDescriptor(String lang);

	/**
	 * Gets error URL.
	 *
	 * @return link in URL format.
	 */
	public String getErrorURL();

	/**
	 * Gets SingleLogoutService Binding uri.
	 *
	 * @return Binding uri.
	 */
	public String getSingleLogoutServiceBinding();

	/**
	 * Returns the endpoint URL of the single logout service. In the service provider descriptor
	 * this is the first listed service, or null when none is declared.
	 */
	public String getSingleLogoutServiceLocation();

	/**
	 * Returns the separate response URL of the single logout service, if one is declared, and
	 * otherwise null. It is taken from the same first service as the location.
	 */
	public String getSingleLogoutServiceResponseLocation();

	/**
	 * Returns every manage-name-ID service. The result is never null; an empty array means that
	 * none is declared.
	 */
	public ManageNameIDService[] getManageNameIDServices();

	/**
	 * Returns the service whose binding equals the given URI, or null when none matches. A null or
	 * empty binding is rejected.
	 */
	public ManageNameIDService getManageNameIDService(String protocolBinding);

	/**
	 * Iterates over <code>OrgDescription</code> objects.
	 *
	 * @return <code>java.util.Iterator</code> object.
	 */
	public Iterator getOrgDescriptorList();

	/**
	 * Each call builds a new list of contact descriptors, in declared order.
	 */
	public List getPersonDescriptorList();

}
