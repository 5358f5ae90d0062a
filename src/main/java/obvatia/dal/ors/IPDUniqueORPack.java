package obvatia.dal.ors;

import java.util.ArrayList;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.UniqueORPack;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDUniqueORPack extends IPersistenceDelegate<UniqueORPack> {

	// e.g. int result = pdUniqueOrPack.cancelPack(nextID, reasonCodeID, employeeID, chargeNumber, cancellingType);
	int cancelPack(long arg0, long arg1, long arg2, String arg3, int arg4) throws ServerArchipelException;

	// e.g. pdUniqueORPack.deletePacksForCart(uniqueORPack.getID());
	void deletePacksForCart(long arg0) throws ServerArchipelException;

	// e.g. pdUniqueORPack.unloadFromCart(uniqueORPack.getID(), employeeID);
	void unloadFromCart(long arg0, long arg1) throws ServerArchipelException;

	// e.g. pdUniqueORPack.updateProducingDepositLocationForORPack(bu, oldDepositLocationSterile, true);
	void updateProducingDepositLocationForORPack(BusinessUnit arg0, String arg1, boolean arg2) throws ServerArchipelException;

	// e.g. ArrayList<UniqueORPack> uniqueORPacks = pdUniqueORPack.getORPacksForCart(cartInfo.getID());
	ArrayList<UniqueORPack> getORPacksForCart(long arg0) throws ServerArchipelException;
}
