package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LicenseInfoAdjustment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the differences found between two licence infos (LICENSEINFOADJUSTMENT).
 */
public interface IPDLicenseInfoAdjustment extends IPersistenceDelegate<LicenseInfoAdjustment> {

	/** Whether the two licence infos were compared before. */
	boolean existsComparisonBetweenLicenses(long firstLicenseInfoID, long secondLicenseInfoID) throws ServerArchipelException;
}
