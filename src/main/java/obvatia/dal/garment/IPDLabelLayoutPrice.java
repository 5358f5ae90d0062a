package obvatia.dal.garment;

import java.sql.Date;
import obvatia.bl.garment.LabelLayoutPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDLabelLayoutPrice extends IPersistenceDelegate<LabelLayoutPrice> {

	// e.g. cpoPrice = pdLabelLayoutPrice.getActualPrice(ll.getID(), invoiceHeader.getEndDate());
	obvatia.bl.garment.IPOPrice getActualPrice(long arg0, Date arg1) throws ServerArchipelException;
}
