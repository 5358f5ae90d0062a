/*
 * Generic persistence of emblem template prices, plus a bulk update by template ID that takes the
 * new price, the old price and a start date.
 */
package obvatia.dal.garment;

import java.sql.Date;
import obvatia.bl.garment.EmblemTemplatePrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDEmblemTemplatePrice extends IPersistenceDelegate<EmblemTemplatePrice> {

	void updatePriceForEmblemTemplateandStartDate(double newPrice, double oldPrice, Date startDate, long emblemTemplateID) throws ServerArchipelException;

}
