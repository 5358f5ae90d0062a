package obvatia.bl.delivery;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.scan.MultiReadExchangeCartCleanReturn;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.delivery.IPDExchangeCart;
import obvatia.dal.delivery.IPDExchangeCartSchedule;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.TemporalField;
import java.time.temporal.WeekFields;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Contains business procedures regarding the delivery of exchange carts.
 */
@Service
@Scope("prototype")
public class ExchangeCartCleanCountProcedures implements MethodObject {

	private IPDExchangeCartSchedule pdExchangeCartSchedule;
	private IPDExchangeCart pdExchangeCart;
	private IPDStandardDeliveryLine pdStandardDeliveryLine;

	/**
	 * Gets the next delivery day of a week, number between 1 to 7.  
	 * @param pickUpDay day number, 1-7, 1 = Monday, 7 = Sunday
	 * @return ID of the shipping day, 1 = Monday, 7 = Sunday.
	 */
	private long getDeliveryDay(long pickUpDay, List<ExchangeCartSchedule> list) {
		// Day IDs are sorted ascending so the first and last entries are the earliest and latest
		// scheduled days. An empty schedule list makes the get calls below throw
		// IndexOutOfBoundsException.
		List<Long> daylist = list.stream()
								.map(x -> x.getDay().getID())
								.sorted()
								.collect(Collectors.toList());
		
		long max = daylist.get(daylist.size() -1);
		long min = daylist.get(0);
		
		// Wraps to the next week. With schedule days 2 and 5, a pickup on day 5 or later gives day
		// 2, and a pickup on day 3 gives day 5.
		if (pickUpDay >= max) {
			return min;
		} else {
			for(long day : daylist) {
				if (pickUpDay < day) {
					return day;
				}
			}
		}
		
		// Not reachable when the list has entries, because any pickUpDay below max finds a larger
		// day in the loop.
		return -1;
	}
	
	/**
	 * Returns the expected delivery date of an exchangecart/washcart based on its schedule and customer.
	 * @param containerID ID of the exchangecart/washcart.
	 * @param customerID  Customer ID, only used to calculate the frequency for when to deliver.
	 * @return Delivery date, may be NULL if no delivery scheme is found
	 * @throws ServerArchipelException
	 */
	public Date getDeliveryDate(long containerID, long customerID) throws ServerArchipelException {
		List<ExchangeCartSchedule> list = pdExchangeCartSchedule.getSchedulesForExchangeCart(containerID);
		
		ValidateExchangeCart validateExchangeCart = Main.getBean(ValidateExchangeCart.class);
		long pickUpDay =  validateExchangeCart.getPickupDay(list);
		
		long deliveryDay = getDeliveryDay(pickUpDay, list);
		
		// next occurrence of the delivery weekday, strictly after today
		LocalDate currentDate = LocalDate.now();
		// DayOfWeek.of throws for values outside 1 to 7, which a -1 from getDeliveryDay would
		// trigger. TemporalAdjusters.next never returns today, so a delivery day equal to today's
		// weekday lands seven days ahead.
		LocalDate date = currentDate.with(TemporalAdjusters.next(DayOfWeek.of((int) deliveryDay)));

		// move on week by week until the delivery scheme allows a delivery in that week
		TemporalField woy = WeekFields.of(Locale.getDefault()).weekOfWeekBasedYear();

		// The scheme is only read after the candidate date is computed, so an empty schedule fails
		// before the null check can return null.
		DeliveryScheme delScheme = pdExchangeCartSchedule.getDeliveryScheme(containerID, customerID, deliveryDay, 1);
		
		if (delScheme == null) {
			return null;
		}
		
		// The week number comes from the default locale's WeekFields, so the same date can fall in
		// a different week on servers with different locales. The year passed is the calendar
		// year, not the week-based year, which can differ around New Year.
		boolean isDeliveryWeek = DeliverySchemeProcedures.isWeekDeliveryWeek(date.getYear(), date.get(woy), delScheme.getFrequency(), delScheme.getOffsetWeek());
		// Loops until the scheme accepts a week, so it never ends if isWeekDeliveryWeek rejects
		// every week for this frequency and offset.
		while (! isDeliveryWeek) {
			date = date.plusWeeks(1);	// go to next week
			isDeliveryWeek = DeliverySchemeProcedures.isWeekDeliveryWeek(date.getYear(), date.get(woy), delScheme.getFrequency(), delScheme.getOffsetWeek());			
		}

		return Date.valueOf(date);
	}
	
	/**
	 * Gets all product information to fill in an exchange cart return screen.
	 * @param containerId
	 * @param customerID		The customer having the washcart/exchangecart.
	 * @return List of records needed to fill in on the screen.
	 * @throws ServerArchipelException
	 */
	public List<MultiReadExchangeCartCleanReturn> getProductsForExchangeCartCleanReturn(long containerId, long customerID) throws ServerArchipelException {
		
		Date deliveryDate = getDeliveryDate(containerId, customerID);
		
		List<MultiReadExchangeCartCleanReturn> products = pdExchangeCart.getProductsForExchangeCartCleanReturn(containerId);
		
		// Without a delivery date the products are returned with whatever par the data layer set.
		if (deliveryDate == null) {
			return products;
		}
		
		products.forEach(p -> p.setPar(calculatePar(p.getProductListPerDistributionPoint(), deliveryDate)));
		
		return products;
	}	
	
	/**
	 * Calculates par.
	 * @param plpdId
	 * @param deliveryDate
	 * @return par for this productlistperdistributionpoint
	 */
	private int calculatePar(long plpdId, Date deliveryDate) {
		int sumOfAmount = 0;
		
		try {
			// get all delivery lines this plpd is a part of
			LocalDate date = deliveryDate.toLocalDate();
			// Uses the same locale-based week numbering as getDeliveryDate, so both agree on which
			// week the delivery date is in.
			TemporalField woy = WeekFields.of(Locale.getDefault()).weekOfWeekBasedYear();
			
			List<StandardDeliveryLine> sdlList = pdStandardDeliveryLine.getStandardDeliveryLineForPLPD(plpdId, deliveryDate, true);
			
			// Only lines whose scheme delivers in that week count. Within a line, only amounts for
			// the delivery date's day number are added.
			for(StandardDeliveryLine sdl : sdlList) {
				if (DeliverySchemeProcedures.isWeekDeliveryWeek(date.getYear(), date.get(woy), sdl.getDeliveryScheme().getFrequency(), sdl.getDeliveryScheme().getOffsetWeek())) {
					int amount = sdl.getAllAmounts().stream()
							.filter(a -> a.getDayNumber() == ABSDateUtils.getABSDayOfWeek(deliveryDate))
							.mapToInt(a -> a.getAmount())
							.sum();
					sumOfAmount += amount;
				}
			}			
			
		} catch (ServerArchipelException e) {
			// The failure is passed to the handler and not rethrown, so a partial sum, or 0, is
			// still returned as the par.
			ExceptionHandler.handle(e);
		}
		
		return sumOfAmount;
	}

}
