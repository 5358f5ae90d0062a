package obvatia.dal.uhf;

import obvatia.bl.uhf.UHFConcentrator;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for UHFConcentrator; adds lookups by reader configuration and code, a count
 * per plant and a host and port update.
 */
public interface IPDUHFConcentrator extends IPersistenceDelegate<UHFConcentrator> {

	// e.g. UHFConcentrator concentrator = this.pdUhfConcentrator.findConcentratorForUhfReaderConfiguration(uhfReaderConfigurationId);
	UHFConcentrator findConcentratorForUhfReaderConfiguration(long uhfReaderConfigurationID) throws ServerArchipelException;

	// e.g. int numberOfConcentratorOnDB = pdUHFConcentrator.getNumberOfConcentratorOnPlant(plantCode);
	int getNumberOfConcentratorOnPlant(String plantCode) throws ServerArchipelException;

	// e.g. pdUHFConcentrator.updateHostNameAndPort(uhfConcentratorCode, hostName, port);
	void updateHostNameAndPort(String uhfConcentratorCode, String hostName, int port) throws ServerArchipelException;

	/** The concentrator with the given code, or null. */
	UHFConcentrator getUHFConcentratorByCode(String code) throws ServerArchipelException;
}
