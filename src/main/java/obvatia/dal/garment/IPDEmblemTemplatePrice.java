package obvatia.dal.garment;

import java.sql.Date;
import obvatia.bl.garment.EmblemTemplatePrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDEmblemTemplatePrice extends IPersistenceDelegate<EmblemTemplatePrice> {

	void updatePriceForEmblemTemplateandStartDate(double arg0, double arg1, Date arg2, long arg3) throws ServerArchipelException;

}
