/*
 * Child persistence (IPDPOChild, unlike the other delegates here) of default wearer prices, plus a
 * bulk update by wearer function ID that takes the new price, the old price and a start date.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import java.sql.Date;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

public interface IPDDefaultWearerPrice extends IPDPOChild<DefaultWearerPrice> {


	void updatePriceForWearerFunctionandStartDate(double newPrice, double oldPrice, Date startDate, long wfID) throws ServerArchipelException;

}
