/*
 * Persistence contract for AutoSoilQuantity records keyed mostly by a plpcId. It extends
 * IPersistenceDelegate with bulk load, store and remove calls for that id, an int quantity query
 * per plpc and delivery day, and recalculation calls that return a DTOAutosoilPercentagePplc.
 * Every method declares ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.AutoSoilQuantity;
import obvatia.bl.product.DTOAutosoilPercentagePplc;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Map;

public interface IPDAutoSoilQuantity extends IPersistenceDelegate<AutoSoilQuantity> {
    /**
     * Returns a raw ArrayList, so callers cast each element themselves; storeAutoSoilQuantities
     * accepts the same raw type.
     */
    ArrayList loadAutoSoilQuantities(long plpcId) throws ServerArchipelException;

    void storeAutoSoilQuantities(long plpcId, ArrayList autoSoilQuantities) throws ServerArchipelException;

    void removeAutoSoilQuantities(long plpcId) throws ServerArchipelException;

	int getQtyForPlpcAndDay(long plpcId, long deliveryDayId) throws ServerArchipelException;

	void removeASQOnDeleteCustomerDeliveryDay(long plpcId, long deliveryDayId) throws ServerArchipelException;

	DTOAutosoilPercentagePplc updateAutosoil(long plpcId) throws ServerArchipelException;

	/**
	 * This overload adds a java.sql.Date cut-off and a storeAutoSoilCache flag that the
	 * single-argument form does not take.
	 */
	DTOAutosoilPercentagePplc updateAutosoil(long plpcId, Date cutoffDate, boolean storeAutoSoilCache) throws ServerArchipelException;

	Map<Long, Date> getAutoSoilRecalculationProcessIterator(PlantProcess process) throws ServerArchipelException;

}
