/*
 * Persistence delegate contract for LabelLayoutPrice, adding a lookup that returns an IPOPrice for
 * a layout ID and a java.sql.Date end date.
 */
package obvatia.dal.garment;

import java.sql.Date;
import obvatia.bl.garment.LabelLayoutPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDLabelLayoutPrice extends IPersistenceDelegate<LabelLayoutPrice> {

	obvatia.bl.garment.IPOPrice getActualPrice(long llID, Date endDate) throws ServerArchipelException;
}
