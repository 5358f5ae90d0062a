package obvatia.dal.applicationaccess;

import java.util.List;
import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.printserver.DTOListFormPrintConfiguration;
import obvatia.dto.inwatec.DTOInwatecValidationInfo;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the form print configurations of workstations (FORMPRINTCONFIGURATION).
 */
public interface IPDFormPrintConfiguration extends IPersistenceDelegate<FormPrintConfiguration> {

	/**
	 * Overload of loadAll limited to one workstation id; it returns a List rather than an
	 * ArrayList.
	 */
	List<FormPrintConfiguration> loadAll(long workstationID) throws ServerArchipelException;

	/** The configuration of the workstation for the dialog (form), null when none. */
	FormPrintConfiguration getFormPrintConfigurationForWorkStation(long workstationID, String dialogCode) throws ServerArchipelException;

	/** The configurations of all workstations printing through the local print server. */
	DTOListFormPrintConfiguration getListFormPrintConfiguration(String localPrintServerCode) throws ServerArchipelException;

	/**
	 * Workstation counterpart of getListFormPrintConfiguration, which selects by local print
	 * server code instead; both return the same DTO list type.
	 */
	DTOListFormPrintConfiguration getListFormPrintConfigurationForWorkStation(long workstationID) throws ServerArchipelException;

	/** Fills the printers and report files that the Inwatec packing workstation prints with. */
	void loadInwatecPrintSetupInfo(DTOInwatecValidationInfo info) throws ServerArchipelException;
}
