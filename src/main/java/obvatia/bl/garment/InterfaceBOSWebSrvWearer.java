package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.customer.Customer;
import obvatia.bl.webservice.blweb.InterfaceBOSGenericWebSrv;
import obvatia.bl.webservice.process.ProcessAddWearer;
import obvatia.bl.webservice.process.ProcessModifyWearer;
import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ServerArchipelException;

import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Web service back office for wearers: adds a wearer with its employments, or changes one. The
 * answer is the wearer as XML; the outcome for the response header is kept by the base class.
 */
@Service
@Scope("prototype")
public class InterfaceBOSWebSrvWearer extends InterfaceBOSGenericWebSrv {

	/**
	 * Adds the wearer (wearer number taken as the customer's first free number when not given)
	 * and its employments.
	 */
	@AbsTransactional(doCommit = true)
	public String addWearer(Wearer wearer, String messageID, String function, String application, String customer,
			String webuser) throws ServerArchipelException {
		Customer cust = resolveCustomer(wearer);
		wearer.setCustomer(cust);
		// A number of zero or below counts as none given.
		if (wearer.getWearerNumber() <= 0) {
			wearer.setWearerNumber(pdWearer.getFirstFreeWearerNumber(cust.getID()));
		}
		// The wearer is created before its employments so that each one can point to its new id.
		wearer.setID(pdWearer.create(wearer));
		if (wearer.getWearerEmployments() != null) {
			Iterator it = wearer.getWearerEmployments().iterator();
			while (it.hasNext()) {
				WearerEmployment we = (WearerEmployment) it.next();
				// Each employment is linked to this wearer, whatever wearer it carried in the
				// request.
				we.setWearer(wearer);
				we.setID(pdWearerEmployment.create(we));
			}
		}
		try {
			return ProcessAddWearer.convertWearerToXML(wearer);
		} catch (Exception e) {
			throw new ServerArchipelException(e);
		}
	}

	/**
	 * Changes the wearer known by customer and wearer number; with doModify false only the
	 * employments flagged in the request are stored.
	 */
	@AbsTransactional(doCommit = true)
	public String modifyWearer(Wearer wearer, String messageID, String function, String application, String customer,
			String webuser, boolean doModify, Boolean changedDummyForPool) throws ServerArchipelException {
		Customer cust = resolveCustomer(wearer);
		// The wearer is found by customer and wearer number, not by any id in the request; if none
		// is found, WEA001 is thrown.
		long wearerID = pdWearer.getWearerByNumber(cust.getID(), wearer.getWearerNumber());
		if (wearerID <= 0) {
			throw new ABSWebServiceException("WEA001", "", "");
		}
		wearer.setID(wearerID);
		wearer.setCustomer(cust);
		if (doModify) {
			// The timestamp and system user come from the stored row, so the update keeps those
			// values rather than what the request sent.
			Wearer stored = new Wearer(wearerID);
			pdWearer.loadInfo(stored);
			wearer.setTimestamp(stored.getTimestamp());
			wearer.setSystemUserID(stored.getSystemUserID());
			pdWearer.storeInfo(wearer);
		}
		if (wearer.getWearerEmployments() != null) {
			Iterator it = wearer.getWearerEmployments().iterator();
			while (it.hasNext()) {
				WearerEmployment we = (WearerEmployment) it.next();
				we.setWearer(wearer);
				// An employment with an id is updated; one without an id is created.
				if (we.getID() > 0) {
					pdWearerEmployment.storeInfo(we);
				} else {
					we.setID(pdWearerEmployment.create(we));
				}
			}
		}
		try {
			return ProcessModifyWearer.convertWearerToXML(wearer);
		} catch (Exception e) {
			throw new ServerArchipelException(e);
		}
	}

	private Customer resolveCustomer(Wearer wearer) throws ServerArchipelException {
		if (wearer.getCustomer() == null) {
			throw new ABSWebServiceException("CUS001", "", "");
		}
		long customerID;
		try {
			customerID = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID",
					Long.valueOf(wearer.getCustomer().getNumber()));
		} catch (ServerArchipelException e) {
			// A failed lookup gives CUS001, the same code as a wearer with no customer.
			throw new ABSWebServiceException("CUS001", "", "");
		}
		Customer cust = new Customer(customerID);
		pdCustomer.loadInfo(cust);
		return cust;
	}

}
