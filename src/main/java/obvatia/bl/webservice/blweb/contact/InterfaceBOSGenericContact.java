/*
 * Validates web-service input for contact operations, turning user names, customer, department,
 * contact and call numbers, and codes into domain objects or error codes. Each validator looks up
 * a database ID with HelperService, or asks a data-access object, and may load the object before
 * checking its state. Failures are raised as ABSWebServiceException carrying a code such as CTC004
 * or CUS001. Unexpected errors are collapsed into ABS999. Phone checks depend on module flags and
 * plant settings read once in initialize, so they reflect the settings at the time the bean
 * instance was built.
 */
package obvatia.bl.webservice.blweb.contact;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.ContactPersonFunction;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.PhoneFaxDefinition;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.webservice.blweb.InterfaceBOSGenericWebSrv;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.applicationaccess.IPDContactCategory;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.customer.IPDContactPersonFunction;
import obvatia.dal.customer.IPDPhoneFaxDefinition;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean lookup a new instance, so initialize re-reads the module flags
 * and plant settings for that instance.
 */
@Service
@Scope("prototype")
public class InterfaceBOSGenericContact extends InterfaceBOSGenericWebSrv
{

	/**
	 * Phone masks are checked only when this module flag is set and usePhoneFaxMask is 1 or 2.
	 */
	private boolean hasPhoneFaxValidation;
	/**
	 * When true, numbers for the plant's own country are checked against the international mask
	 * instead of the national one.
	 */
	boolean useNationalPrefix;
	/**
	 * Plant setting read in initialize; it stays 0 if the lookup throws, and any value other than
	 * 1 or 2 turns phone mask checks off.
	 */
	int usePhoneFaxMask;
	
	/**
	 * Runs after construction and injection, so the session's current business unit can be used to
	 * find the plant.
	 */
	@PostConstruct
	private void initialize(){
		// Overwrites the false default given where hasWS_CONTACT is declared, since field
		// initializers run before this method.
		hasWS_CONTACT = AppServer.getInstance().hasModule(ABSModules.WS_CONTACT);
		hasPhoneFaxValidation = AppServer.getInstance().hasModule(ABSModules.PHONEFAXVALIDATION);
		usePhoneFaxMask = 0;
		try {
			// A failure here, for example no current business unit, is only logged and leaves the
			// mask mode at 0, so phone validation stays off.
			usePhoneFaxMask = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
					"USEPHONEFAXMASK");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
		}
		useNationalPrefix = false;
		try {
			// Same fallback as above: on any exception the flag keeps its false value and domestic
			// numbers use the national mask.
			useNationalPrefix = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(),
					"USENATIONALPREFIX");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
		}
	}
	
	
	/**
	 * Used by validateSystemUserName to fill the profile after its ID is found.
	 */
	protected IPDSysUserProfile pdSysUserProfile;
	protected IPDContact pdContact;
	protected IPDContactCategory pdContactCategory;
	protected IPDContactPersonFunction pdContactPersonFunction;
	
	protected IPDPhoneFaxDefinition pdPhoneFaxDefinition;
	
	protected boolean hasWS_CONTACT = false;
	
	/**
	 * Checks run in order and stop at the first failure: user name exists (CTC004), user active
	 * (CTC005), user group may use buCode (CTC006), and contact manager enabled for the group
	 * (CTC009); a null buCode skips the business-unit check.
	 */
	protected SysUserProfile validateSystemUserName(String systemUserName, String buCode)
	throws ABSWebServiceException{
		SysUserProfile systemUser = null;
		try{
			long id = -1;
     		try{
     			id = HelperService.getIDByCode("SYSTEMUSER", "USERNAME", "SYSTEMUSER_ID", systemUserName);
     		}catch(ExhaustedResultSetException erse){
     			id = -1;
     		}
     		
     		if (id <= 0){
     			throw new ABSWebServiceException("CTC004");
     		}
     			
 			systemUser = new SysUserProfile(id);
 			// Loading must come before the checks below, which read the active flag and the user
 			// group from the loaded profile.
 			this.pdSysUserProfile.load(systemUser);
 			//check if user is not inactive
     		if (!systemUser.isActive()){
     			throw new ABSWebServiceException("CTC005");
     		}
     		//check if user has access to business unit
         	if (buCode != null && !this.pdBusinessUnitPerUserGroup.existsBusinessUnitDefinedForUserGroup(systemUser.getUserGroup().getID(),buCode))
         		throw new ABSWebServiceException("CTC006");
        	//contact manager is not active for the user group
     		if (!systemUser.getUserGroup().isContactManagerActive())
     			throw new ABSWebServiceException("CTC009");
		}catch(Exception ex){
			// Validation failures (ABSWebServiceException) are rethrown unchanged. Other errors
			// become ABS999, and are logged unless levelLog is 2. The validate methods below all
			// follow this pattern.
			if ((levelLog != 2) && 
					(!(ex instanceof ABSWebServiceException))){
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				throw new ABSWebServiceException("ABS999");
			}else if(ex instanceof ABSWebServiceException)
				throw(ABSWebServiceException)ex;
			throw new ABSWebServiceException("ABS999");
		}
		
		return(systemUser);
	}
	
	protected CustomerLink validateCustomerLink(long customerNumber)
	throws ABSWebServiceException{
		CustomerLink customerLink = null;
		try{
			long id = -1;
     		try{
     			id = HelperService.getIDByCode("CUSTOMER_LINK", "CUSTOMERNUMBER", "CUSTOMER_LINK_ID", customerNumber);
     		}catch(ExhaustedResultSetException erse){
     			id = -1;
     		}
     		
     		if (id <= 0)
     			throw new ABSWebServiceException("CUS001");
     		// Only the ID and the customer number are set; nothing else is loaded from the
     		// database.
     		customerLink = new CustomerLink(id);
     		customerLink.setCustomerNumber(customerNumber);
		}catch(Exception ex){
			if ((levelLog != 2) && 
					(!(ex instanceof ABSWebServiceException))){
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				throw new ABSWebServiceException("ABS999");
			}else if(ex instanceof ABSWebServiceException)
				throw(ABSWebServiceException)ex;
			throw new ABSWebServiceException("ABS999");
		}
		
		return(customerLink);
	}
	
	protected DepartmentLink validateDepartmentLink(long departmentNumber, long customerLinkID)
	throws ABSWebServiceException{
		DepartmentLink departmentLink = null;
		try{
			// The data-access call returns the link only when the department number belongs to the
			// given customer link; null means no such pair and gives CUS003.
			departmentLink = this.pdDepartment.existsDepartmentForCustomer(departmentNumber, customerLinkID);
     		if (departmentLink == null)
     			throw new ABSWebServiceException("CUS003");
		}catch(Exception ex){
			if ((levelLog != 2) && 
					(!(ex instanceof ABSWebServiceException))){
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				throw new ABSWebServiceException("ABS999");
			}else if(ex instanceof ABSWebServiceException)
				throw(ABSWebServiceException)ex;
			throw new ABSWebServiceException("ABS999");
		}
		
		return(departmentLink);
	}

	protected BusinessUnit validateBusinessUnit(String buCode, long customerID)
	throws ABSWebServiceException{
		BusinessUnit businessUnit = null;
		try{
			long id = -1;
			try{
				id = HelperService.getIDByCode("BUSINESSUNIT", "CODE", "BUSINESSUNIT_ID", buCode);
			}catch(ExhaustedResultSetException erse){
				id = -1;
			}
			// An unknown code gives BUN001; a known unit that is not linked to customerID gives
			// CUS0010.
			if (id <= 0)
				throw new ABSWebServiceException("BUN001");
			if (!this.pdBusinessUnit.isBusinessUnitForCustomer(id, customerID))
     			throw new ABSWebServiceException("CUS0010");
     			
     		businessUnit = new BusinessUnit(id);
		}catch(Exception ex){
			if ((levelLog != 2) && 
					(!(ex instanceof ABSWebServiceException))){
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				throw new ABSWebServiceException("ABS999");
			}else if(ex instanceof ABSWebServiceException)
				throw(ABSWebServiceException)ex;
			throw new ABSWebServiceException("ABS999");
		}
		return(businessUnit);
	}
	
	protected ContactCategory validateContactCategory(String contactCategoryCode)
	throws ABSWebServiceException{
		ContactCategory contactCategory = null;
		try{
			long id = -1;
			try{
				id = HelperService.getIDByCode("CONTACTCATEGORY", "CODE", "CONTACTCATEGORY_ID", contactCategoryCode);
			}catch(ExhaustedResultSetException erse){
				id = -1;
			}
			if (id <= 0)
				throw new ABSWebServiceException("CTC008");
			contactCategory = new ContactCategory(id);	
		}catch(Exception ex){
			if ((levelLog != 2) && 
					(!(ex instanceof ABSWebServiceException))){
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				throw new ABSWebServiceException("ABS999");
			}else if(ex instanceof ABSWebServiceException)
				throw(ABSWebServiceException)ex;
			throw new ABSWebServiceException("ABS999");
		}
		return(contactCategory);
	}
	
	protected ContactPerson validateContactPerson(long contactPersonNumber, 
			String contactPersonName, boolean isContactPersonNumberSet,  long customerNumber)
	throws ABSWebServiceException{
		ContactPerson contactPerson = null;
		try{
			// The number, name and flag are passed through unchanged, and the data-access object
			// picks the lookup; a null result gives CTC002.
			contactPerson = this.pdContactPerson.getContactPersonForCPNumberOrCPNameAndCustomerNumber(contactPersonNumber, 
				contactPersonName, isContactPersonNumberSet, customerNumber);
			if (contactPerson == null)
				throw new ABSWebServiceException("CTC002");	
		}catch(Exception ex){
			if ((levelLog != 2) && 
					(!(ex instanceof ABSWebServiceException))){
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				throw new ABSWebServiceException("ABS999");
			}else if(ex instanceof ABSWebServiceException)
				throw(ABSWebServiceException)ex;
			throw new ABSWebServiceException("ABS999");
		}
		return(contactPerson);
	}
	
	protected Contact validateContact(long callNumber)
	throws ABSWebServiceException{
		Contact contact = null;
		try{
			long id = -1;
			try{
				id = HelperService.getIDByCode("CONTACT", "CALLNUMBER", "CONTACT_ID", callNumber);
			}catch(ExhaustedResultSetException erse){
				id = -1;
			}
			if (id <= 0)
				throw new ABSWebServiceException("CTC011");
			contact = new Contact(id);	
			// Unlike the category and function validators, this one loads the full contact, so
			// callers receive its stored fields, not just an ID.
			this.pdContact.load(contact);
		}catch(Exception ex){
			if ((levelLog != 2) && 
					(!(ex instanceof ABSWebServiceException))){
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				throw new ABSWebServiceException("ABS999");
			}else if(ex instanceof ABSWebServiceException)
				throw(ABSWebServiceException)ex;
			throw new ABSWebServiceException("ABS999");
		}
		return(contact);
	}
	
	/**
	 * Checks only that the code exists (CUS019 otherwise); nothing is returned because callers
	 * keep using the code itself.
	 */
	protected void validateLanguageCode(String languageCode)
	throws ABSWebServiceException{
		try{
			long id = -1;
			try{
				id = HelperService.getIDByCode("LANGUAGES", "CODE", "LANGUAGE_ID", languageCode);
			}catch(ExhaustedResultSetException erse){
				id = -1;
			}
				
			if (id <= 0)
     			throw new ABSWebServiceException("CUS019");
		}catch(Exception ex){
			if ((levelLog != 2) && 
					(!(ex instanceof ABSWebServiceException))){
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				throw new ABSWebServiceException("ABS999");
			}else if(ex instanceof ABSWebServiceException)
				throw(ABSWebServiceException)ex;
			throw new ABSWebServiceException("ABS999");
		}
	}
	
	protected Customer validateCustomer(long customerNumber)
	throws ABSWebServiceException{
		Customer customer = null;
		try{
			long id = -1;
     		try{
     			id = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID", customerNumber);
     		}catch(ExhaustedResultSetException erse){
     			id = -1;
     		}
     		
     		if (id <= 0)
     			throw new ABSWebServiceException("CUS001");
     		customer = new Customer(id);
     		// Loading is needed before the date check, which reads the active and inactive dates.
     		this.pdCustomer.loadInfo(customer);
     		Date currentDate = new Date(System.currentTimeMillis());
     		// The customer must be inside its active window at the current time: if the inactive
     		// date is yesterday, or the active date is tomorrow, the result is CUS002.
     		if (customer.getDateInactive().compareTo(currentDate) < 0
     				|| customer.getDateActive().compareTo(currentDate) > 0)
     			throw new ABSWebServiceException("CUS002");
		}catch(Exception ex){
			if ((levelLog != 2) && 
					(!(ex instanceof ABSWebServiceException))){
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				throw new ABSWebServiceException("ABS999");
			}else if(ex instanceof ABSWebServiceException)
				throw(ABSWebServiceException)ex;
			throw new ABSWebServiceException("ABS999");
		}
		return(customer);
	}
	
	protected ContactPersonFunction validateContactPersonFunction(String functionCode)
	throws ABSWebServiceException{
		ContactPersonFunction contactPersonFunction = null;
		try{
			long id = -1;
			try{
				id = HelperService.getIDByCode("CONTACTPERSONFUNCTION", "CODE", "CONTACTPERSONFUNCTION_ID", functionCode);
			}catch(ExhaustedResultSetException erse){
				id = -1;
			}
			if (id <= 0)
				throw new ABSWebServiceException("CTC003");
			contactPersonFunction = new ContactPersonFunction(id);	
		}catch(Exception ex){
			if ((levelLog != 2) && 
					(!(ex instanceof ABSWebServiceException))){
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				throw new ABSWebServiceException("ABS999");
			}else if(ex instanceof ABSWebServiceException)
				throw(ABSWebServiceException)ex;
			throw new ABSWebServiceException("ABS999");
		}
		return(contactPersonFunction);
	}
	
	/**
	 * Returns the same string so calls can be chained into a setter; a rejected address gives
	 * ABS005.
	 */
	protected String  validateEmailAddress(String email)
	throws ABSWebServiceException{
		if (!ABSStringUtils.isValidEmail(email))
			throw new ABSWebServiceException("ABS005");
		return(email);
	}
	
	protected String  validatePhoneNumber(String number, long countryID)
	throws ABSWebServiceException, ServerArchipelException{
		String phoneFaxMask="";
		// With the module off or a mask mode other than 1 or 2, the number is returned unchecked.
		if (this.hasPhoneFaxValidation && (this.usePhoneFaxMask == 1 || this.usePhoneFaxMask == 2)) {
			boolean useNationalMask = false;
			// National masks apply only to numbers from the plant's own country and only when
			// useNationalPrefix is false. For example, with a plant country ID of 5 and countryID
			// 5, the national mask is used; with countryID 7, the international mask is used.
			if (countryID == session.getCurrentBusinessUnit().getPlant().getCountry().getID()){
				useNationalMask = true;
				if (this.useNationalPrefix){
					useNationalMask = false;
				}
			}
			// Masks come from the default definitions for the number's country; an empty or null
			// list lets any number pass in checkIfValidPhoneFax.
			List<PhoneFaxDefinition> pfdList = this.pdPhoneFaxDefinition.getDefaultPhoneFaxDefinition(countryID);
			if (phoneFaxMask.equals(number) || !checkIfValidPhoneFax(pfdList, number, useNationalMask))//empty or invalid number introduced
				throw new ABSWebServiceException("ABS005");		
		}
		return(number);	
	}
	
	
	/**
	 * Checks the number against the national or international masks; digits may stand
	 * anywhere, any other character must match the mask.
	 */
	private boolean checkIfValidPhoneFax(List<PhoneFaxDefinition> pfdList,String phoneNumber,boolean useNationalMask){
		if(pfdList == null || pfdList.isEmpty()){
			return true; //No PhoneNumber mask for customer country!
		}
		if("".equals(phoneNumber))
			return true;
		for(PhoneFaxDefinition pfd : pfdList){
			String phoneFaxMask = useNationalMask?pfd.getNationalPhoneNoMask():pfd.getInternationalPhoneMask();
			boolean isValid = true;
			// A mask is tried only when it has exactly the same length as the number; masks of
			// other lengths are skipped.
			if( phoneFaxMask.length() == phoneNumber.length()){
				for(int i=0;i<phoneFaxMask.length();i++){					
					char cMask = phoneFaxMask.charAt(i);
					char cStr = phoneNumber.charAt(i);
					// Only non-digit characters are compared. For example, number "+32 123"
					// against mask "+## ###" passes, because '+' and ' ' match and the digits are
					// free, while "+32-123" fails at index 3 because '-' differs from ' '.
					if(!Character.isDigit(cStr))
					{
						if(cStr != cMask){
							isValid = false;						
						}
					}
				}
				// The first matching mask accepts the number; a failed mask only moves on to the
				// next definition.
				if(isValid)
					return true;
				else
					continue;
			}	
							
		}
		// Reached when no definition has a mask of the right length that matches, which
		// validatePhoneNumber turns into ABS005.
		return false;
	}

}
