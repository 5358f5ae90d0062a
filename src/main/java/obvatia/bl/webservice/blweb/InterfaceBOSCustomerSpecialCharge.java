/*
 * Handles a customer special charge web-service request in one transaction, choosing add,
 * create-or-update, update, retrieve or delete from the request header. It validates the customer
 * and special charge code, looks up any existing customer special charge link, and then creates
 * the link and a fixed or percentage price row, returns the customer's charges as XML, or removes
 * the link. Success commits, while any exception rolls back and becomes an error code and detail.
 * The finally block writes the web-service log and response message in every case, and the helpers
 * use the session, log level and data-access fields of the superclass.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.process.ProcessCustomerSpecialCharge;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.customerspecialchargerequest.CustomerSpecialChargeRequest;
import obvatia.webservice.generated.xmlbindings.customerspecialchargerequest.CustomerSpecialChargeType;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the Spring container build a new instance for each lookup or injection of
 * this bean.
 */
@Service
@Scope("prototype")
public class InterfaceBOSCustomerSpecialCharge extends InterfaceBOSGenericWebSrv{
	
	@AbsTransactional(doCommit=true)
	public String processCustomerSpecialCharge(Session session, Object objType, ABSServiceHeader header) throws ServerArchipelException, ABSWebServiceException {
		
		// This runs before the try block, so an exception here skips the rollback and the response
		// logging below.
		initializeWebServiceForUsage(hasWS_CUSTOMERSPECIALCHARGE, ABSModules.WS_CUSTOMERSPECIALCHARGE);
		logger.debug(objType);
		
		String response = "";
		String returnCode = "OK";
		String errorCode = null;
		String errorMessageDetailed = null;
		try{
			// The mode blocks below are tested one after another, not as alternatives, so a header
			// matching several modes would run each matching block.
			boolean isAddMode = isAddModeOnly(header);
			boolean isCreateOrUpdate = isCreateOrUpdateModeOnly(header);
			boolean isModifyMode = isUpdateModeOnly(header);
			boolean isRetrieveMode = isRetrieveModeOnly(header);
			boolean isRemoveMode = isDeleteModeOnly(header);
			
			// A request object of another type throws ClassCastException here, which the generic
			// handler reports as "Error".
			CustomerSpecialChargeRequest customerSpecialChargeRequest = (CustomerSpecialChargeRequest)objType;
			Customer customer = validateCustomer(customerSpecialChargeRequest.getCustomerNumber());
			CustomerSpecialChargeType customerSpecialChargeType = customerSpecialChargeRequest.getCustomerSpecialCharge();
			SpecialCharge specialCharge = null;
			// Validation, including the fixed versus percentage type match, runs only when a
			// charge body is sent; in retrieve mode an empty code yields null instead of CSC001.
			if(customerSpecialChargeType != null)
				specialCharge = validateSpecialCharge(customerSpecialChargeRequest.getSpecialChargeCode(),customerSpecialChargeType.isSetFixedCharge(), customerSpecialChargeType.isSetPercentageCharge(), isRetrieveMode);
			CustomerSpecialCharge csc = null;
			// With no code the link stays null, so add and create-or-update go on to create one
			// while update and delete fail with ABS002.
			if (customerSpecialChargeRequest.getSpecialChargeCode() != null && !customerSpecialChargeRequest.getSpecialChargeCode().isEmpty()) {
				csc = pdCustomerSpecialCharge.getCustomerSpecialCharge(customer.getID(), customerSpecialChargeRequest.getSpecialChargeCode());
			}
			// Without a charge body, the charge is loaded by code with no type checks, and this
			// also runs for an empty code string.
			if(specialCharge == null && customerSpecialChargeRequest.getSpecialChargeCode() != null)
				specialCharge = pdSpecialCharge.getSpecialChargeByCode(customerSpecialChargeRequest.getSpecialChargeCode());
			// Add and create-or-update both create the link when none exists, but only add rejects
			// an existing link with ABS001, while create-or-update goes on to add a price to it.
			if(isAddMode || isCreateOrUpdate){
				if(csc == null){
					// The invoice line type check must pass before the link row is created.
					checkSpecialChargeInvoiceLineType(customer.getID(), specialCharge.getID());
					csc = addCustomerSpecialCharge(customer, specialCharge.getID());
				}
				else if(isAddMode)
					throw new ABSWebServiceException("ABS001");
			}
			// Each price call creates a new price row with its own start date, and when neither a
			// fixed nor a percentage charge is set, no price row is written.
			if(isAddMode || isCreateOrUpdate || isModifyMode){
				if(isModifyMode && csc == null)
						throw new ABSWebServiceException("ABS002");
				if(customerSpecialChargeType.isSetFixedCharge())
					addFixedCharge(customer, customerSpecialChargeType, specialCharge);
				else if(customerSpecialChargeType.isSetPercentageCharge())
					addPercentageCharge(customer, customerSpecialChargeType, specialCharge);
			}
			if(isRetrieveMode){
				ArrayList<CustomerSpecialCharge> alCustomerSpecialCharge = null;
				// The result is filtered to one charge code when a charge was resolved, otherwise
				// it lists all of the customer's charges.
				if(specialCharge != null)
					alCustomerSpecialCharge = pdCustomerSpecialCharge.getCustomerSpecialCharges(customer.getID(), specialCharge.getCode());
				else
					alCustomerSpecialCharge = pdCustomerSpecialCharge.getCustomerSpecialCharges(customer.getID());
				// A null list leaves the response empty, which the finally block may replace.
				if(alCustomerSpecialCharge != null){
					response = ProcessCustomerSpecialCharge.convertToXML(alCustomerSpecialCharge);
				}
			}
			if (isRemoveMode) {
				if(csc == null)
					throw new ABSWebServiceException("ABS002");
				// The charge passed here comes either from validation or from the direct lookup by
				// code above.
				removeCustomerSpecialCharge(customer.getID(), specialCharge);
			}
			// The commit runs only after every mode block finishes, so a failure in any of them
			// reaches a catch and rolls back the whole request.
			Transaction.commit();
			
		}catch(ABSWebServiceException wex){
			Transaction.rollback();
			// The exception message carries the error code, for example "ABS002", and the extra
			// detail comes from its additional message.
			errorCode = wex.getMessage();
			errorMessageDetailed = wex.getAditionalErrorMessage();
			returnCode = "ERROR";			
		} catch (Exception ex) {
			// Any other exception is rolled back, logged and reported under the generic "Error"
			// code with its message as detail.
			Transaction.rollback();
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error! " + ex.getMessage());
			errorCode = "Error";
			errorMessageDetailed = "Error in processing: " + ex.getMessage();
			returnCode = "ERROR";
		} finally {
			// When logging is enabled and nothing was produced, the response is filled by the
			// no-argument conversion, and this value is also what the method returns.
			if(createWebServiceLog && (response == null || "".equals(response))) {
				try {
					response = ProcessCustomerSpecialCharge.convertToXML();					
				} catch(Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			}
			
			try {
				// Wrapping the log call keeps a logging failure from replacing the result already
				// computed.
				setWebServiceLogAndMessageResponse(header, errorCode, errorMessageDetailed, returnCode, response);
			} catch(Exception ex) { 
				ExceptionHandlerServer.handleWithLogOnly(ex, "");				
			}
		}
		return response;
	}
	
	/**
	 * Creates the link for the charge ID with tax group and business unit cleared and the session
	 * user recorded, then returns it for the caller's later checks.
	 */
	protected CustomerSpecialCharge addCustomerSpecialCharge (Customer customer, long specialChargId) throws Exception{
		CustomerSpecialCharge csc = new CustomerSpecialCharge(specialChargId);
		csc.setCustomer(customer);
		csc.setTaxGroup(null);
		csc.setBusinessUnit(null);
		csc.setSystemUserID(session.getSysUserProfile().getID());
		pdCustomerSpecialCharge.create(csc);
		return csc;
	}
	
	/**
	 * The start date must lie within the customer's active and inactive dates, ends included: a
	 * start one day before the active date gives a negative compareTo and CSC003, while a start
	 * equal to it gives zero and passes.
	 */
	protected void addFixedCharge(Customer customer, CustomerSpecialChargeType customerSpecialChargeType, SpecialCharge specialCharge) throws Exception{
		CustomerSpecialChargePrice customerSpecialChargePrice = new CustomerSpecialChargePrice();
		customerSpecialChargePrice.setCustomer(customer);
		customerSpecialChargePrice.setSpecialCharge(specialCharge);
		// The XML calendar is converted through its milliseconds, and compareTo below compares
		// full millisecond values.
		java.sql.Date startDate = new Date(customerSpecialChargeType.getFixedCharge().getStartDate().toGregorianCalendar().getTimeInMillis());
		if(startDate.compareTo(customer.getDateActive()) < 0)
			throw new ABSWebServiceException("CSC003");
		if(startDate.compareTo(customer.getDateInactive()) > 0)
			throw new ABSWebServiceException("CSC003");
		customerSpecialChargePrice.setStartDate(startDate);
		// The request price is converted to double before it is stored.
		customerSpecialChargePrice.setPrice(customerSpecialChargeType.getFixedCharge().getPrice().doubleValue());
		customerSpecialChargePrice.setCreationUserID(session.getSysUserProfile().getID());
		customerSpecialChargePrice.setSystemUserID(session.getSysUserProfile().getID());
		pdCustomerSpecialChargePrice.create(customerSpecialChargePrice);
	}

	/**
	 * Applies the same start date rule as the fixed charge, then stores the percentage with
	 * optional minimum and maximum amounts.
	 */
	protected void addPercentageCharge(Customer customer, CustomerSpecialChargeType customerSpecialChargeType, SpecialCharge specialCharge) throws Exception{
		CustomerSpecialChargePrice customerSpecialChargePrice = new CustomerSpecialChargePrice();
		customerSpecialChargePrice.setCustomer(customer);
		customerSpecialChargePrice.setSpecialCharge(specialCharge);
		java.sql.Date startDate = new Date(customerSpecialChargeType.getPercentageCharge().getStartDate().toGregorianCalendar().getTimeInMillis());
		if(startDate.compareTo(customer.getDateActive()) < 0)
			throw new ABSWebServiceException("CSC003");
		if(startDate.compareTo(customer.getDateInactive()) > 0)
			throw new ABSWebServiceException("CSC003");
		customerSpecialChargePrice.setStartDate(startDate);
		customerSpecialChargePrice.setPercentage(customerSpecialChargeType.getPercentageCharge().getPercentage().doubleValue());
		// -999 is stored when no minimum / maximum amount is given
		if(customerSpecialChargeType.getPercentageCharge().getMinimumAmount() != null) 
			customerSpecialChargePrice.setMinimumAmount(customerSpecialChargeType.getPercentageCharge().getMinimumAmount().doubleValue());
		else
			customerSpecialChargePrice.setMinimumAmount(-999);
		// Example: minimum 10 with maximum 5 stores 10 and 5 and fails the check below, while no
		// minimum with maximum 5 stores -999 and 5 and passes.
		if(customerSpecialChargeType.getPercentageCharge().getMaximumAmount() != null) 
			customerSpecialChargePrice.setMaximumAmount(customerSpecialChargeType.getPercentageCharge().getMaximumAmount().doubleValue());
		else
			customerSpecialChargePrice.setMaximumAmount(-999);
		// This compares the stored values after the -999 substitution, only when a maximum is
		// given. A missing maximum never fails with ABS005.
		if(customerSpecialChargeType.getPercentageCharge().getMaximumAmount() != null
				&& customerSpecialChargePrice.getMaximumAmount() < customerSpecialChargePrice.getMinimumAmount())
			throw new ABSWebServiceException("ABS005");
		customerSpecialChargePrice.setCreationUserID(session.getSysUserProfile().getID());
		customerSpecialChargePrice.setSystemUserID(session.getSysUserProfile().getID());
		pdCustomerSpecialChargePrice.create(customerSpecialChargePrice);
	}
	
	/**
	 * For a charge with frequency 10, the WCPC rows for this customer and charge are deleted
	 * before the link itself is removed.
	 */
	protected void removeCustomerSpecialCharge(long customerID, SpecialCharge sc) throws Exception{
		if(sc.getFrequency() == 10)
			pdWCPCSpecialCharge.deleteWCPCSpecialCharge(customerID, sc.getID());
		pdCustomerSpecialCharge.remove(customerID, sc.getID());
	}

	/**
	 * Maps the customer number to an ID through the link table and rejects a missing or
	 * non-positive ID with CUS001. It loads the short info and requires the customer to be active
	 * now, otherwise CUS002.
	 */
	protected Customer validateCustomer(long customerNumber)throws ABSWebServiceException{
		Customer customer =null;
		try{
			long id = -1;
			try {
				// An exhausted result set means no match and is treated like ID -1.
				id = HelperService.getIDByCode("CUSTOMER_LINK", "CUSTOMERNUMBER", "CUSTOMER_ID", customerNumber); 
			} catch(ExhaustedResultSetException erse) {
				id = -1;
			}
			if(id <= 0)
				throw new ABSWebServiceException("CUS001");
			customer = new Customer(id);
			pdCustomer.loadCustomerShortInfo(customer);
			
			java.sql.Date currentDate = new Date(System.currentTimeMillis());
			// Both dates are compared with the current time in milliseconds, so the inactive and
			// active dates themselves still count as active.
			if(customer.getDateInactive().compareTo(currentDate) < 0 || customer.getDateActive().compareTo(currentDate) > 0)
				throw new ABSWebServiceException("CUS002");
		}catch(Exception ex){
			// When levelLog is 2, unexpected exceptions are not logged but still end in ABS999.
			if(levelLog != 2 && !(ex instanceof  ABSWebServiceException)){
				ExceptionHandlerServer.handleWithLogOnly(ex,"");
				throw new ABSWebServiceException("ABS999");
			}
			else if(ex instanceof ABSWebServiceException)
				throw (ABSWebServiceException)ex;
			throw new ABSWebServiceException("ABS999");
		}
		return customer;
	}

	/**
	 * An empty code is allowed only in retrieve mode, where it returns null; otherwise the code
	 * must resolve to a charge whose fixed-amount flag matches the requested kind, giving CSC004
	 * or CSC005 on mismatch. With both flags false, no type check is made.
	 */
	protected SpecialCharge validateSpecialCharge(String scCode, boolean fixedCharge, boolean percentageCharge, boolean isRetrieveMode) throws ABSWebServiceException {
		long id = -1;
		SpecialCharge specialCharge = null;
		if (scCode == null || "".equals(scCode)) {
			if (isRetrieveMode)
				return specialCharge;
			else
				throw new ABSWebServiceException("CSC001");
		}
		try {
			try {
				id = HelperService.getIDByCode("SPECIALCHARGE", "CODE", "SPECIALCHARGE_ID", scCode);
			} catch (ExhaustedResultSetException erse) {
				// Unlike the customer lookup, a code with no match is logged here before being
				// turned into CSC001.
				ExceptionHandlerServer.handleWithLogOnly(erse, "");
				id = -1;
			}
			if (id <= 0)
				throw new ABSWebServiceException("CSC001");

			specialCharge = new SpecialCharge(id);
			pdSpecialCharge.loadInfo(specialCharge);
			if (fixedCharge && !specialCharge.isFixedAmount())
				throw new ABSWebServiceException("CSC004");
			if (percentageCharge && specialCharge.isFixedAmount())
				throw new ABSWebServiceException("CSC005");

		} catch (Exception ex) {
			// Error codes pass through unchanged, while other exceptions become ABS999 and are
			// logged only when levelLog is not 2.
			if (levelLog != 2 && !(ex instanceof ABSWebServiceException)) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				throw new ABSWebServiceException("ABS999");
			} else if (ex instanceof ABSWebServiceException)
				throw (ABSWebServiceException) ex;
			throw new ABSWebServiceException("ABS999");
		}
		return specialCharge;
	}
	
	/**
	 * For a charge that is not a fixed amount and has a special invoice line type, the new link is
	 * refused with CSC002 when any of the customer's existing charges already reports one. Other
	 * errors are logged and become ABS999.
	 */
	protected void checkSpecialChargeInvoiceLineType(long customerID, long specialChargeID) throws ABSWebServiceException {
		try{
			SpecialCharge specialCharge = new SpecialCharge(specialChargeID);
			pdSpecialCharge.loadInfo(specialCharge);
			if(	!specialCharge.isFixedAmount() && 
				pdCustomerSpecialCharge.hasSpecialInvoiceLineType(-1, specialChargeID)) {
				ArrayList al = pdCustomerSpecialCharge.getCustomerSpecialCharges(customerID);
				if(al != null && !al.isEmpty()) {
					Iterator csci = al.iterator();
					while(csci.hasNext()) {
						CustomerSpecialCharge customerSpecialCharge = (CustomerSpecialCharge)csci.next();
						if(pdCustomerSpecialCharge.hasSpecialInvoiceLineType(customerID, customerSpecialCharge.getID()))
							throw new ABSWebServiceException("CSC002");
					}
				}				
			}
		} catch(Exception e){
			// There is no levelLog check here, so unexpected errors are always logged before
			// becoming ABS999.
			if(!(e instanceof ABSWebServiceException)){
				ExceptionHandlerServer.handleWithLogOnly(e, "");
				throw new ABSWebServiceException("ABS999");
			} else if(e instanceof ABSWebServiceException)
				throw (ABSWebServiceException)e;
		}
	}
}
