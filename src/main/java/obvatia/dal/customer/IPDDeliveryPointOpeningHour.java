/*
 * Extends the generic delegate for DeliveryPointOpeningHour with one write that takes the record
 * along with separate opening and closing times.
 */
package obvatia.dal.customer;

import java.sql.Time;
import obvatia.bl.customer.DeliveryPointOpeningHour;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for delivery point opening hour records.
 */
public interface IPDDeliveryPointOpeningHour extends IPersistenceDelegate<DeliveryPointOpeningHour> {

	/**
	 * The times come as two java.sql.Time arguments passed next to the record.
	 */
	void createOrUpdateInfoForWS(DeliveryPointOpeningHour openingHour, Time openingHours, Time closingHours) throws ServerArchipelException;
}
