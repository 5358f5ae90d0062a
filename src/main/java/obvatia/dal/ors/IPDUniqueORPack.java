/*
 * Persistence contract for UniqueORPack. Beyond the generic operations, it declares cancelling a
 * pack (with reason, employee, charge number and cancelling type, returning an int result),
 * deleting and unloading packs in relation to carts, and listing a cart's packs. It also rewrites
 * a business unit's producing deposit location for sterile or non-sterile packs.
 */
package obvatia.dal.ors;

import java.util.ArrayList;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.UniqueORPack;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDUniqueORPack extends IPersistenceDelegate<UniqueORPack> {

	// e.g. int result = pdUniqueOrPack.cancelPack(nextID, reasonCodeID, employeeID, chargeNumber, cancellingType);
	int cancelPack(long uniqueORPackID, long reasonCodeID, long employeeID, String chargeNumber, int cancellingType) throws ServerArchipelException;

	// e.g. pdUniqueORPack.deletePacksForCart(uniqueORPack.getID());
	void deletePacksForCart(long uniqueORPackID) throws ServerArchipelException;

	// e.g. pdUniqueORPack.unloadFromCart(uniqueORPack.getID(), employeeID);
	void unloadFromCart(long uniqueORPackID, long employeeID) throws ServerArchipelException;

	// e.g. pdUniqueORPack.updateProducingDepositLocationForORPack(bu, oldDepositLocationSterile, true);
	void updateProducingDepositLocationForORPack(BusinessUnit bu, String oldDepositLocation, boolean sterile) throws ServerArchipelException;

	// e.g. ArrayList<UniqueORPack> uniqueORPacks = pdUniqueORPack.getORPacksForCart(cartInfo.getID());
	ArrayList<UniqueORPack> getORPacksForCart(long cartID) throws ServerArchipelException;
}
