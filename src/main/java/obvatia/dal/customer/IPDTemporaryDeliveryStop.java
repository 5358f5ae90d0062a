package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for temporary delivery stop records.
 */
public interface IPDTemporaryDeliveryStop extends IPersistenceDelegate<TemporaryDeliveryStop> {

	/** Every day (as text, one entry per stop day) in startDate..endDate on which a temporary delivery stop holds for the matching standard delivery lines. */
	ArrayList allDatesForTemporaryDeliveryStopForRent(long customerID, long productID, long sizeDefID, long finMethID, long dipID, Date startDate, Date endDate) throws ServerArchipelException;

	/** The stops of one standard delivery line. */
	ArrayList<TemporaryDeliveryStop> loadAll(long standardDeliveryLineID) throws ServerArchipelException;

	/** The stored stop that a web-service stop names: same standard delivery line and start date; null if none. */
	TemporaryDeliveryStop getTemporaryDeliveryStopForWS(TemporaryDeliveryStop tds) throws ServerArchipelException;

	/**
	 * Takes the stop in the same shape as getTemporaryDeliveryStopForWS and storeWS do.
	 */
	void removeWS(TemporaryDeliveryStop tds) throws ServerArchipelException;

	/**
	 * Pairs with removeWS; both take the stop as the web-service methods here pass it.
	 */
	void storeWS(TemporaryDeliveryStop tds) throws ServerArchipelException;

}
