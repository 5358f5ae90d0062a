/*
 * Builds the customer list sent to the route assistant device for the given routes. The original
 * route IDs are joined into one comma-separated string, and customers for those routes, the device
 * and the minimum route date are loaded in a single call. Each customer is then enriched with its
 * driving days for the current plant, its AR aging buckets, its latest payment and its business
 * hours before it is added to the result. Any exception in this flow is logged and turns the whole
 * result into null. Payment lookups catch their own errors, so a customer whose payment data fails
 * is still exported without those fields.
 */
package obvatia.bl.webservices.ra;

import obvatia.bl.billing.ARAgingControlDTO;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.garment.MobileDevice;
import obvatia.dto.ra.CustomerDTO;
import obvatia.dto.ra.RouteDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSMobileUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class RAMobileOffCycle extends RouteAssistantMobileBasicWS {
	public List<CustomerDTO> exportAllCustomers(List<RouteDTO> routeControlDTOList, MobileDevice mobileDevice, Date minRouteDate) throws ServerArchipelException {
		List<CustomerDTO> customerDTOList 		= new ArrayList<>();
		List<CustomerDTO> customerDTOListWithoutAra = null;
		RouteDTO routeControl 					= null;
		CustomerDTO customerDTO 				= null;
		StringBuffer routeControlIDList 		= new StringBuffer();

		ListIterator<RouteDTO> routIt = routeControlDTOList.listIterator();

		try {

			// Build a comma separated list of the original route IDs
			while (routIt.hasNext()) {
				routeControl = routIt.next();

				// An empty buffer means this is the first ID, so no comma goes in front; IDs 5 and
				// 9 give "5,9". An empty route list passes "" to the customer query.
				if("".equals(routeControlIDList.toString())) {
					routeControlIDList.append(routeControl.getOriginalRouteID());
				} else {
					routeControlIDList.append(",").append(routeControl.getOriginalRouteID());
				}
			}
			customerDTOListWithoutAra = pdCustomer.getAllCustomersForRa(routeControlIDList.toString(), mobileDevice, minRouteDate);
			ListIterator<CustomerDTO> customerDTOIt = customerDTOListWithoutAra.listIterator();
			while (customerDTOIt.hasNext()) {
				customerDTO = customerDTOIt.next();
				// Customer Route Days
				String daysList = pdRoute.getAllDrivingsDaysForCustAndPlant(customerDTO.getId(), getPlant().getID());
				customerDTO.setRouteDays(daysList);
				SelectionCriteria sc = new SelectionCriteria();
				// All three conditions are ANDed, so the aging amounts come only from this
				// customer's entries that also match the two "null" conditions.
				sc.addCondition("open", SelectionCriteria.EQUAL, "null", SelectionCriteria.AND);
				sc.addCondition("customer", SelectionCriteria.EQUAL, customerDTO.getId(), SelectionCriteria.AND);
				sc.addCondition("not_child_consolid", SelectionCriteria.EQUAL, "null", SelectionCriteria.AND);
				ArrayList<ARTransaction> data = null;
				ARAgingControlDTO arAgingControlDTO = billingService.getFinancialAggingInformation(sc);
				// Customer Aging
				customerDTO.setAgingCurent(arAgingControlDTO.getAmountCurrent());
				customerDTO.setAging30(arAgingControlDTO.getAmount30());
				customerDTO.setAging60(arAgingControlDTO.getAmount60());
				customerDTO.setAging90(arAgingControlDTO.getAmount90());
				customerDTO.setAging120(arAgingControlDTO.getAmount120());

				customerDTO.setOpenCredit(arAgingControlDTO.getAmountUnapplied());

				// Called before the business hours step; it logs and swallows its own failures, so
				// this loop carries on for the customer.
				setPaymentData(customerDTO);

				// Customer Bus Hours
				customerDTO.setBusinessHoursList(exportAllBusinessHoursData(null, customerDTO));
				customerDTOList.add(customerDTO);
			}

		} catch (Exception ex) {
			writeError("Error exportAllCustomers from ABSSolute ! ", ex);
			// Callers get null rather than a partial list, so they must tell a failed export apart
			// from an empty one.
			customerDTOList = null;
		}
		return customerDTOList;
	}

	/**
	 * Method used to set paid data(last payment date, payment number, amount) for RA
	 * @param customerDTO
	 * @throws ServerArchipelException
	 */
	private void setPaymentData(CustomerDTO customerDTO) throws ServerArchipelException {
		Date lastPaymentDate     = null;
		double lastPaymentAmount = 0;
		String lastPaymentNumber = null;
		List<ARTransaction> arTransactionList = null;
		ARTransaction at 			     = null;

		try {
			arTransactionList = pdARTransaction.getAllArTransactionForCustomerForRa(customerDTO.getId());
			ListIterator<ARTransaction> arTransactionIt = arTransactionList.listIterator();
			while(arTransactionIt.hasNext()) {
				at = arTransactionIt.next();

				// Keeps the transaction with the strictly latest date; on equal dates the first
				// one seen wins.
				if(ABSDateUtils.compareSQLDates(lastPaymentDate, at.getArtransactionDate()) < 0) {
					lastPaymentDate   = at.getArtransactionDate();
					// The number is overwritten only by a non-null remit ID. If a day-1 payment
					// has "R1" and a later day-2 payment has none, the result is "R1" with the
					// day-2 amount.
					if(at.getRemitIdentification() != null) lastPaymentNumber = at.getRemitIdentification();
					lastPaymentAmount = at.getAmount();
				}
			}
			// The date is converted to the device's long format for the current RA version and set
			// only when a payment was found. Number and amount are always set, so with no
			// transactions they are null and 0.
			if(lastPaymentDate != null) customerDTO.setLastPaymentDate(ABSMobileUtils.fromDateToLongForMobile(lastPaymentDate, MobileAppCode.RA, getRAVersion()));
			customerDTO.setLastPaymentNumber(lastPaymentNumber);
			customerDTO.setLastPaymentAmount(lastPaymentAmount);
		} catch(Exception ex) {
			writeError("Error setting payment Data for customerID " + customerDTO.getId(), ex);
		}
	}
}
