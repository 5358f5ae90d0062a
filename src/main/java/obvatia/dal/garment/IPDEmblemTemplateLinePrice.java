package obvatia.dal.garment;

import java.sql.Date;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDEmblemTemplateLinePrice extends IPersistenceDelegate<EmblemTemplateLinePrice> {

	void updatePriceForEmblemTemplateLineandStartDate(double arg0, double arg1, Date arg2, long arg3) throws ServerArchipelException;

}
