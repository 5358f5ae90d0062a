/*
 * Declares persistence for MobileDevice records. It lists devices per plant or employee, checks
 * workstation use and reads configuration for one id. It also starts a stock-count export for a
 * plant.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDMobileDevice extends IPersistenceDelegate<MobileDevice> {

	ArrayList getMobileDeviceDescriptions(long plantKey) throws ServerArchipelException;

	/**
	 * addSingleQueryRowToList is a switch passed next to the plant and employee keys.
	 */
	ArrayList getAllMobileDevicesForEmployee(long plantKey, boolean addSingleQueryRowToList, long employeeKey) throws ServerArchipelException;

	boolean isUsedByWS(long mDeviceKey) throws ServerArchipelException;

	/**
	 * The caller supplies a fallback workstation code as the second argument.
	 */
	String getWorkstationCodeForMobileDevice(long mdKey, String defaultWSCode) throws ServerArchipelException;

    /**
     * plantKey is a boxed Long, so the type allows null.
     */
    MobileDevice getMobileDevice(String code, Long plantKey) throws ServerArchipelException;

    void callExportBGGStockCount(Plant plant, String exportFinal, String exportTemp, long utcStamp) throws ServerArchipelException;

	MobileDevice getMobileDeviceConfigurationForRA(long uId) throws ServerArchipelException;
}
