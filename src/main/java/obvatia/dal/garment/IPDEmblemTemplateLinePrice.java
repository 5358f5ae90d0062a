/*
 * Generic persistence of emblem template line prices, plus a bulk update by line ID that takes the
 * new price, the old price and a start date.
 */
package obvatia.dal.garment;

import java.sql.Date;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDEmblemTemplateLinePrice extends IPersistenceDelegate<EmblemTemplateLinePrice> {

	void updatePriceForEmblemTemplateLineandStartDate(double newPrice, double oldPrice, Date startDate, long emblemTemplateLineID) throws ServerArchipelException;

}
