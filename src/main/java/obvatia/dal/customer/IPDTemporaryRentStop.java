/*
 * Declares the TemporaryRentStop persistence contract as an IPDPOChild, adding one query over
 * customer, product, size, finishing method and distribution point within a start/end date window
 * that returns a raw list.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.TemporaryRentStop;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for temporary rent stop records.
 */
public interface IPDTemporaryRentStop extends IPDPOChild<TemporaryRentStop> {

	ArrayList allDatesFortemporaryRentStopForRent(long customerID,
     long productID, long sizeDefID, long finMethID, long dipID,
     Date startDate, Date endDate) throws
      ServerArchipelException;
}
