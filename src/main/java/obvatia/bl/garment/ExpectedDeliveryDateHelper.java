package obvatia.bl.garment;

import obvatia.bl.session.AppServer;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.Calendar;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Dates of the extended customer service: when a work order line leaves the processing
 * stockroom (internal shipping date) and when the customer can expect it. Working days are Monday
 * to Friday; the stockroom needs WOPROCESSINGDAYS working days (plant setting, default 1) plus the
 * pre-wash days of the line, and delivery follows WODELIVERYDAYS working days later (default 1).
 */
@Service
@Scope("prototype")
public class ExpectedDeliveryDateHelper {

	/**
	 * @param entryDate entry date of the work order, as milliseconds
	 * @param preWashDays days the garments are pre-washed before they can ship
	 */
	public DTOWorkOrderDelivery calculateInternalShippingDateForExtendedCustomerService(long processingStockRoomID, long customerID,
			long businessUnitID, long entryDate, int preWashDays) throws ServerArchipelException {
		DTOWorkOrderDelivery dto = new DTOWorkOrderDelivery();
		// Negative pre-wash days count as zero, so they never pull the date before the processing
		// days. Example: entry on a Wednesday with 1 processing day and 2 pre-wash days gives the
		// following Monday.
		dto.setDefaultDeliveryDate(addWorkingDays(new Date(entryDate), processingDays() + Math.max(0, preWashDays)));
		return dto;
	}

	/**
	 * Expected delivery of a wearer inventory line ordered on entryDate: the internal shipping
	 * date plus the delivery days.
	 */
	public DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerServiceForWI(long processingStockRoomID, long customerID,
			long wearerID, long businessUnitID, long entryDate, long wearerInventoryID, long departmentID) throws ServerArchipelException {
		// Wearer inventory lines have no pre-wash, so 0 is passed here.
		Date shipping = calculateInternalShippingDateForExtendedCustomerService(processingStockRoomID, customerID, businessUnitID,
				entryDate, 0).getDefaultDeliveryDate();
		DTOWorkOrderDelivery dto = new DTOWorkOrderDelivery();
		// Example: shipping on a Friday with 1 delivery day gives the Monday after.
		dto.setDefaultDeliveryDate(addWorkingDays(shipping, deliveryDays()));
		return dto;
	}

	private int processingDays() {
		return setting("WOPROCESSINGDAYS", 1);
	}

	private int deliveryDays() {
		return setting("WODELIVERYDAYS", 1);
	}

	private int setting(String name, int defaultValue) {
		try {
			// Any failure, including an undefined setting, falls back to the default and is not
			// logged.
			return AppServer.getIntSettingValue(name);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/** The date the given number of working days (Monday to Friday) after date. */
	static Date addWorkingDays(Date date, int days) {
		// Uses the server's default time zone and locale.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int added = 0;
		// The start day is never counted. With days <= 0 the date is returned unchanged, even on a
		// weekend. Example: Saturday + 1 gives Monday.
		while (added < days) {
			c.add(Calendar.DAY_OF_MONTH, 1);
			int dow = c.get(Calendar.DAY_OF_WEEK);
			if (dow != Calendar.SATURDAY && dow != Calendar.SUNDAY) {
				added++;
			}
		}
		return new Date(c.getTimeInMillis());
	}
}
