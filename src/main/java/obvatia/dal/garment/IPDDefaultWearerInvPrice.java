package obvatia.dal.garment;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.garment.DefaultWearerInvPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDDefaultWearerInvPrice extends IPersistenceDelegate<DefaultWearerInvPrice> {

	ArrayList loadAll(long siID) throws ServerArchipelException;

	void storeAll(long siID, ArrayList<DefaultWearerInvPrice> defaultPrices) throws ServerArchipelException;

	void updatePriceForWearerFunctionInvLineandStartDate(double arg0, double arg1, Date arg2, long arg3) throws ServerArchipelException;

}
