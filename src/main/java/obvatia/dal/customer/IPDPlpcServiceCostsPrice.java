package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.PlpcServiceCostsPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for plpc service costs price records.
 */
public interface IPDPlpcServiceCostsPrice extends IPDPOChild<PlpcServiceCostsPrice> {

	/**
	 * Result is typed as the IPOPrice interface. The price is picked by parent, date and
	 * priceType.
	 */
	IPOPrice getActualPrice(long parentID, Date date, int priceType) throws ServerArchipelException;
}
