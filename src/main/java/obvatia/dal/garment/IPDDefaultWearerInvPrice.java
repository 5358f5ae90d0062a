/*
 * Persistence of default wearer inventory prices. loadAll and storeAll cover every price of one
 * siID, and loadAll returns an untyped list. A bulk update takes the new price, the old price and
 * a start date.
 */
package obvatia.dal.garment;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.garment.DefaultWearerInvPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDDefaultWearerInvPrice extends IPersistenceDelegate<DefaultWearerInvPrice> {

	ArrayList loadAll(long siID) throws ServerArchipelException;

	void storeAll(long siID, ArrayList<DefaultWearerInvPrice> defaultPrices) throws ServerArchipelException;

	void updatePriceForWearerFunctionInvLineandStartDate(double newPrice, double oldPrice, Date startDate, long siID) throws ServerArchipelException;

}
