package obvatia.bl.webservice.process;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Response XML of the CUSTOMERSERVICEDAYS function: per week of the year the planned service days, and the days planned in the past.
 */
public final class ProcessCustomerServiceDays {

	private ProcessCustomerServiceDays() {
	}

	/**
	 * @param serviceDays week number -> day numbers planned in that week
	 * @param year the year of the weeks
	 * @param plannedForPast date (ms) -> planned flag/count of days in the past (may be null)
	 */
	public static String convertResponseToXML(Map<Integer, List<Integer>> serviceDays, int year, Map<Long, Long> plannedForPast) throws IOException {
		// The XML declaration and root are written by hand here, and finish is applied to the
		// whole string.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<CustomerServiceDaysResponse>");
		WebServiceXML.element(sb, "YearNumber", year);
		if (serviceDays != null) {
			// Weeks follow the map's iteration order; a null day list still gives an empty Week
			// element.
			for (Map.Entry<Integer, List<Integer>> e : serviceDays.entrySet()) {
				sb.append("<Week>");
				WebServiceXML.element(sb, "WeekNumber", e.getKey());
				if (e.getValue() != null) {
					for (Integer d : e.getValue()) {
						WebServiceXML.element(sb, "Day", d);
					}
				}
				sb.append("</Week>");
			}
		}
		if (plannedForPast != null) {
			for (Map.Entry<Long, Long> e : plannedForPast.entrySet()) {
				sb.append("<PlannedForPast>");
				// Keys are epoch milliseconds, written as java.sql.Date values.
				WebServiceXML.element(sb, "Date", new java.sql.Date(e.getKey()));
				WebServiceXML.element(sb, "Value", e.getValue());
				sb.append("</PlannedForPast>");
			}
		}
		sb.append("</CustomerServiceDaysResponse>\n");
		return WebServiceXML.finish(sb.toString());
	}
}
