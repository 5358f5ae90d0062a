package obvatia.dal.garment;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.garment.DefaultWearerInvPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDDefaultWearerInvPrice extends IPersistenceDelegate<DefaultWearerInvPrice> {

	// e.g. standardinventory.setDefaultPrices(pdDefaultWearerInvPrice.loadAll(siID));
	ArrayList loadAll(long arg0) throws ServerArchipelException;

	// e.g. pdDefaultWearerInvPrice.storeAll(siID, (ArrayList<DefaultWearerInvPrice>) standardinventory.getDefaultPrices());
	void storeAll(long arg0, ArrayList<DefaultWearerInvPrice> arg1) throws ServerArchipelException;

	// e.g. pdDefaultWearerInvPrice.updatePriceForWearerFunctionInvLineandStartDate(priceContractValues.get(currContractPriceIdx),
	void updatePriceForWearerFunctionInvLineandStartDate(double arg0, double arg1, Date arg2, long arg3) throws ServerArchipelException;

}
