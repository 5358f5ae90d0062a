package obvatia.bl.customer.containerbilling;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.containerbilling.IPDContainerBillPerCustomer;
import obvatia.dal.customer.containerbilling.IPDContainerRent;
import obvatia.dal.customer.containerbilling.IPDCustomerContainerRentPrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The Class ContainerBillPerCustomerProcessing.
 */
@Service
@Scope(value=BeanDefinition.SCOPE_PROTOTYPE)
public class ContainerBillPerCustomerProcessing implements MethodObject {
	
	/** The pd container bill per customer. */
	private IPDContainerBillPerCustomer pdContainerBillPerCustomer;
	
	/** The pd container rent. */
	private IPDContainerRent pdContainerRent;
	
	/** The pd stop. */
	private IPDStop pdStop;
	
	/** The pd customer. */
	private IPDCustomer pdCustomer;
	
	/** The pd customer container rent price. */
	private IPDCustomerContainerRentPrice pdCustomerContainerRentPrice;

	/**
	 * Gets the all container bills per customer.
	 *
	 * @param sc SelectionCriteria
	 * @return List
	 * @throws ServerArchipelException the server archipel exception
	 */
	public List<ContainerBillPerCustomer> getAllContainerBillsPerCustomer(SelectionCriteria sc) 
			throws ServerArchipelException {
		// Each bill gets its rent price (type 13) resolved against today's date, so the same
		// record can show a different price on another day.
		List<ContainerBillPerCustomer> containerBillCustomerList  = pdContainerBillPerCustomer.getCollection(sc);
		for (ContainerBillPerCustomer cb : containerBillCustomerList) {
			cb.setCurrentPrice(13, Main.getBean(ContainerPricesProcessing.class).
					getCurrentContainerRentPrice(cb, Date.valueOf(LocalDate.now())));
		}
		return containerBillCustomerList;
	}
	
	/**
	 * Load container bill per customer.
	 *
	 * @param id long
	 * @return ContainerBillPerCustomer
	 * @throws ServerArchipelException the server archipel exception
	 */
	public ContainerBillPerCustomer loadContainerBillPerCustomer(long id) throws ServerArchipelException {
		// Only the ID is set before load fills the rest; the price lookup below needs the customer
		// and container type that load supplies.
		ContainerBillPerCustomer cbpc =  new ContainerBillPerCustomer(id);
		pdContainerBillPerCustomer.load(cbpc);
		cbpc.setCurrentPrice(13, Main.getBean(ContainerPricesProcessing.class).
				getCurrentContainerRentPrice(cbpc, Date.valueOf(LocalDate.now())));
		
		return cbpc;		
	}
	
	/**
	 * Creates the or update container rent at outscan of stop level
	 *
	 * @param distributionPointID  long
	 * @param deliveryDate Date
	 * @param packingNoteContainerList PackingNoteContainer
	 * @throws ServerArchipelException the server archipel exception
	 */
	public void createOrUpdateContainerRentAtOutscan(long distributionPointID, Date deliveryDate, List<PackingNoteContainer> packingNoteContainerList) 
			throws ServerArchipelException {
		// Entries without a container are skipped, so they neither close a previous rent nor open
		// a new one.
		List<PackingNoteContainer> packingNoteContainerWithContainerList = packingNoteContainerList.stream().filter(p -> p.getContainer() != null).collect(Collectors.toList());
		for (PackingNoteContainer pnc: packingNoteContainerWithContainerList) {
			// The container's open rent is closed before the new one is written, so a container
			// never has two rents without a return date.
			updatePreviousContainerRent(pnc.getContainer().getID());
			// A result of zero or less means no active bill for this distribution point, container
			// type and date; no rent is then created, though the previous rent was already closed.
			long containerBillPerCustomerID = pdContainerBillPerCustomer.getActiveContainerBillPerCustomerIDForDistributionPoint(distributionPointID, pnc.getContainer().getContainerType().getID(), deliveryDate);
			if (containerBillPerCustomerID > 0) {
				ContainerRent containerRent = new ContainerRent();
				containerRent.setContainer(pnc.getContainer());
				containerRent.setContainerBillPerCustomer(new ContainerBillPerCustomer(containerBillPerCustomerID));
				containerRent.setDistributionPointID(distributionPointID);
				containerRent.setDeliveryDate(deliveryDate);
				
				pdContainerRent.createOrUpdateContainerRent(containerRent);
				
			}
		}
		
	}

	
	/**
	 * Update previous container rent. Try to find the return date of the previous container rent(only 1 is expected)
	 * from the stops of the customer and if it's not found, calculate it from the customer's delivery days.
	 *
	 * @param containerID long
	 * @throws ServerArchipelException the server archipel exception
	 */
	public void updatePreviousContainerRent(long containerID) throws ServerArchipelException {
		// Only one open rent per container is expected; null means the container was not rented
		// before or was already returned.
		ContainerRent previousContainerRent = pdContainerRent.getPreviousContainerRentWithNoReturnDate(containerID);
		if (previousContainerRent != null) {
			Date calculatedContainerReturnDate = calculateReturnDateForContainerRent(previousContainerRent);
			pdContainerRent.updateContainerRentReturnDate(previousContainerRent.getID(), calculatedContainerReturnDate);
		}
		
	}
	
	/**
	 * Calculate return date for container rent.
	 *
	 * @param previousContainerRent the previous container rent
	 * @return Date
	 * @throws ServerArchipelException the server archipel exception
	 */
	public Date calculateReturnDateForContainerRent(ContainerRent previousContainerRent) throws ServerArchipelException {
		// The driving date of the customer's stops after the delivery is the preferred return
		// date; the delivery-day fallback below runs only when it is null.
		Date calculatedContainerReturnDate = pdStop.getLastDrivingDateAfterContainerDeliveryPerCustomer(
				previousContainerRent.getContainerBillPerCustomer().getCustomer().getID(), previousContainerRent.getDeliveryDate());
		
		if (calculatedContainerReturnDate == null) { 
			//customer days of return into DP not found (the container has not return) => calculate the last delivery day 
			List<Integer> customerDeliveryDaysID = pdCustomer.getVisitDaysOfCustomer(previousContainerRent.getContainerBillPerCustomer().getCustomer().getID(), -1, -1);
			List<Day> customerDeliveryDays = customerDeliveryDaysID.stream().map(Day::new).collect(Collectors.toList());
			// The most recent visit day before today is taken from the customer's weekly schedule;
			// a result of zero or less means none was found and the return date stays null.
			int previousDeliveryDay = Day.getPreviousDeliveryDay(ABSDateUtils.getABSDayOfWeek(Date.valueOf(LocalDate.now())),(ArrayList<Day>) customerDeliveryDays);
			if (previousDeliveryDay > 0) {
				// Example: today Thursday and the customer's previous visit day Monday gives the
				// Monday of this week as the return date.
				calculatedContainerReturnDate = ABSDateUtils.getPrevDayBeforeDate(Date.valueOf(LocalDate.now()), ABSDateUtils.fromABSToJavaDayOfWeek(previousDeliveryDay));
			} 
			// The return date is clamped so it never falls before the delivery date; for example,
			// delivery on the 10th and a computed 8th gives the 10th.
			if (ABSDateUtils.compareSQLDates(calculatedContainerReturnDate, previousContainerRent.getDeliveryDate()) < 0) {
				//nothing else in shipments on that day=> calculated date is lesser that date of previous delivered container(returned date cannot be lesser than delivery date)
				calculatedContainerReturnDate = previousContainerRent.getDeliveryDate();
			}
		}
		return calculatedContainerReturnDate;
	}
	
	
	/**
	 * Creates the container bill per customer.
	 *
	 * @param cbpc ContainerBillPerCustomer
	 * @return long
	 * @throws ServerArchipelException the server archipel exception
	 * @throws SQLException the SQL exception
	 */
	public long createContainerBillPerCustomer(ContainerBillPerCustomer cbpc) throws ServerArchipelException, SQLException {
			
		// The ID from create is stored first because the rent prices below are linked through
		// cbpc.getID().
		cbpc.setID(pdContainerBillPerCustomer.create(cbpc));
	
		//create container rent prices also
		List<GenericPrice> customerRentPrices = cbpc.getAllPrices(13);		
		if (customerRentPrices != null && !customerRentPrices.isEmpty()) {
			for (GenericPrice rentPrice : customerRentPrices) {
					// Each price takes the ID returned by its insert, so the caller's objects
					// match the stored rows.
					rentPrice.setID(pdCustomerContainerRentPrice.createCustomerContainerRentPrice((CustomerContainerRentPrice)rentPrice,cbpc.getID()));
			}
		}						
		
		return cbpc.getID();
	}
	
	
	
}
