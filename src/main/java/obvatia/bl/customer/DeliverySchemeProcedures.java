package obvatia.bl.customer;

import java.sql.Date;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.Plant;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

/**
 * Delivery-scheme calculations for a customer: which weeks a scheme delivers, the next delivery date
 * from the customer's delivery days, the route stop that serves the customer on a date and the visit
 * scheme (weeks and days) of a year.
 *
 * Delivery days are the customer's DeliveryDay rows (day number 1 = Monday .. 7 = Sunday; delivery
 * type 1 = linen, 2 = garments; type 0 asks for both). A day flagged 'X' is switched off.
 */
@Service
@Scope("prototype")
public class DeliverySchemeProcedures extends GenericService {

	/** How many days ahead a next delivery date or route stop is looked for. */
	private static final int MAX_DAYS_AHEAD = 7 * 53;

	private IPDCustomer pdCustomer;

	private IPDRouteStop pdRouteStop;

	/** The delivery scheme that the last visit-scheme calculation used; null when it used none. */
	private DeliveryScheme deliveryScheme;

	/**
	 * State of the last visit-scheme call; the prototype scope gives each injection its own
	 * instance.
	 */
	public DeliveryScheme getDeliveryScheme() {
		return deliveryScheme;
	}

	/**
	 * True when a scheme with the frequency (deliveries every N weeks; 0 or 1 = every week) and offset
	 * week delivers in the week of the year.
	 */
	public static boolean isWeekDeliveryWeek(int year, int week, int frequency, int offsetWeek) {
		// Also keeps floorMod below from a frequency of 0, which would throw ArithmeticException.
		if (frequency <= 1) {
			return true;
		}
		// Weeks are counted over the years so that a scheme keeps its rhythm across New Year.
		LocalDate monday = LocalDate.of(year, 1, 4).with(DayOfWeek.MONDAY).plusWeeks(week - 1);
		// Week 1 of 2024 starts Monday 2024-01-01, epoch day 19723, so absoluteWeek is 2817; with
		// frequency 2 and offset 1, (2817 - 1) mod 2 = 0 and it delivers.
		long absoluteWeek = Math.floorDiv(monday.toEpochDay(), 7L);
		// floorMod stays non-negative for negative offsets and dates before 1970.
		return Math.floorMod(absoluteWeek - offsetWeek, frequency) == 0;
	}

	/**
	 * The first date on or after fromDate (after it when includeFromDate is false) that is one of the
	 * customer's delivery days of the type. With requireRouteStop the customer must also have a route
	 * stop that day. Null when the customer has no delivery days.
	 */
	public Date getNextDeliveryDate(Date fromDate, long customerId, long departmentId, int deliveryType, boolean includeFromDate, boolean requireRouteStop) throws ServerArchipelException {
		List<Integer> days = getDeliveryDayNumbers(customerId, deliveryType);
		if (days.isEmpty() || fromDate == null) {
			return null;
		}
		LocalDate d = fromDate.toLocalDate();
		if (!includeFromDate) {
			d = d.plusDays(1);
		}
		// Bounded by MAX_DAYS_AHEAD (371 days), so a route stop that never comes yields null.
		for (int i = 0; i < MAX_DAYS_AHEAD; i++, d = d.plusDays(1)) {
			// getValue() counts 1 = Monday to 7 = Sunday, matching the delivery day numbers.
			if (!days.contains(d.getDayOfWeek().getValue())) {
				continue;
			}
			Date date = Date.valueOf(d);
			if (!requireRouteStop || pdRouteStop.getFirstRouteStopForCustomer(customerId, date) != null) {
				return date;
			}
		}
		return null;
	}

	/**
	 * The route stop of the next delivery of the customer from fromDate on, at the delivery point
	 * (-2 = any) and served from the plant (-1 = any).
	 */
	public RouteStop getNextRouteStopForCustomer(Date fromDate, long customerId, int departmentId, int deliveryType, boolean includeFromDate, long deliveryPointId, long plantId) throws ServerArchipelException {
		Date date = getNextDeliveryDate(fromDate, customerId, departmentId, deliveryType, includeFromDate, false);
		int tries = 0;
		// At most 53 dates are tried; each retry starts the day after the last, so the date always
		// advances.
		while (date != null && tries++ < 53) {
			RouteStop rs = findRouteStop(date, customerId, deliveryPointId, plantId);
			if (rs != null) {
				return rs;
			}
			date = getNextDeliveryDate(date, customerId, departmentId, deliveryType, false, false);
		}
		return null;
	}

	/**
	 * The route stop that serves the customer at the delivery point on the date, from the plant, on
	 * the route routeID (0 or less: on any route).
	 */
	public RouteStop getRouteStopForCustomer(Date date, long customerId, long deliveryPointId, Plant plant, long routeID) throws ServerArchipelException {
		if (date == null) {
			return null;
		}
		return findRouteStop(date, customerId, deliveryPointId, plant == null ? -1 : plant.getID(), routeID);
	}

	private RouteStop findRouteStop(Date date, long customerId, long deliveryPointId, long plantId) throws ServerArchipelException {
		return findRouteStop(date, customerId, deliveryPointId, plantId, -1);
	}

	private RouteStop findRouteStop(Date date, long customerId, long deliveryPointId, long plantId, long routeID) throws ServerArchipelException {
		int dayNumber = ABSDateUtils.getABSDayOfWeek(date);
		// Any negative delivery point id becomes -1 (any point); candidates are fetched by week
		// number.
		ArrayList<RouteStop> stops = pdRouteStop.getRouteStopForCustomer(customerId, deliveryPointId < 0 ? -1 : deliveryPointId, ABSDateUtils.getWeekNumber(date));
		if (stops == null) {
			return null;
		}
		for (RouteStop rs : stops) {
			if (rs.getRoute() == null || (routeID > 0 && rs.getRoute().getID() != routeID)) {
				continue;
			}
			if (plantId > 0 && rs.getRoute().getPlant() != null && rs.getRoute().getPlant().getID() != plantId) {
				continue;
			}
			// A route with a driving day serves only on that weekday.
			if (rs.getRoute().getDrivingDay() != null && rs.getRoute().getDrivingDay().getID() != dayNumber) {
				continue;
			}
			if (rs.getActiveDate() != null && rs.getActiveDate().after(date)) {
				continue;
			}
			// Active date inclusive, inactive date exclusive: a stop inactive from this date no
			// longer serves it.
			if (rs.getInactiveDate() != null && !rs.getInactiveDate().after(date)) {
				continue;
			}
			// The first stop passing every filter wins, so the fetched order decides between
			// matches.
			return rs;
		}
		return null;
	}

	/**
	 * True when the customer is visited on the date: the date is a delivery day (garments when
	 * garments is set, linen when linen is set) and a route stop serves the customer then.
	 */
	public boolean isCustomerVisitedOrHasMovedInStop(Date date, long customerId, boolean garments, boolean linen) throws ServerArchipelException {
		// Neither flag set falls back to type 1 (linen).
		int type = garments && linen ? 0 : (garments ? 2 : 1);
		List<Integer> days = getDeliveryDayNumbers(customerId, type);
		// With no delivery days the weekday check is skipped and only the route stop decides.
		if (!days.isEmpty() && !days.contains(ABSDateUtils.getABSDayOfWeek(date))) {
			return false;
		}
		return pdRouteStop.getFirstRouteStopForCustomer(customerId, date) != null;
	}

	/**
	 * The visit scheme of a customer department and delivery point in a year: week number → delivery
	 * day numbers of that week.
	 */
	public Map<Integer, List<Integer>> calculateVisitScheme(int year, Customer customer, long departmentId, long deliveryPointId, boolean garments, boolean linen) throws ServerArchipelException {
		int type = garments && linen ? 0 : (garments ? 2 : 1);
		List<Integer> days = getDeliveryDayNumbers(customer.getID(), type);
		deliveryScheme = null;
		Map<Integer, List<Integer>> scheme = new HashMap<Integer, List<Integer>>();
		int weeks = ABSDateUtils.getWeeksInYear(year);
		for (int w = 1; w <= weeks; w++) {
			// Each week gets its own copy, so editing one week's list leaves the others unchanged.
			scheme.put(w, new ArrayList<Integer>(days));
		}
		return scheme;
	}

	/**
	 * The visit scheme of a standard delivery line in a year: week number → delivery day numbers, only
	 * for the weeks that the line's delivery scheme delivers.
	 */
	public Map<Integer, List<Integer>> calculateVisitScheme(long customerId, long departmentId, int year, StandardDeliveryLine sdl, long languageId) throws ServerArchipelException {
		List<Integer> days = getDeliveryDayNumbers(customerId, 0);
		Map<Integer, List<Integer>> scheme = new HashMap<Integer, List<Integer>>();
		int weeks = ABSDateUtils.getWeeksInYear(year);
		DeliveryScheme ds = sdl == null ? null : sdl.getDeliveryScheme();
		deliveryScheme = ds;
		for (int w = 1; w <= weeks; w++) {
			// Weeks the scheme skips are absent from the map, not mapped to an empty list.
			if (ds == null || isWeekDeliveryWeek(year, w, ds.getFrequency(), ds.getOffsetWeek())) {
				scheme.put(w, new ArrayList<Integer>(days));
			}
		}
		return scheme;
	}

	private List<Integer> getDeliveryDayNumbers(long customerId, int deliveryType) throws ServerArchipelException {
		List<Integer> out = new ArrayList<Integer>();
		// Type 0 loads linen, then garments; the result keeps first-seen order without duplicates.
		int[] types = deliveryType == 0 ? new int[] { 1, 2 } : new int[] { deliveryType };
		for (int t : types) {
			ArrayList<DeliveryDay> dds = pdCustomer.loadDeliveryDays(customerId, t);
			if (dds == null) {
				continue;
			}
			for (DeliveryDay dd : dds) {
				// Rows flagged 'X' are switched off and never count.
				if (dd.getDbFlag() != 'X' && !out.contains(dd.getDayNumber())) {
					out.add(dd.getDayNumber());
				}
			}
		}
		return out;
	}
}
