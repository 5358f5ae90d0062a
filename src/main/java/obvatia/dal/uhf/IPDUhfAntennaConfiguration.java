/*
 * Persistence contract for UhfAntennaConfiguration with only the inherited delegate operations.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UhfAntennaConfiguration;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDUhfAntennaConfiguration extends IPersistenceDelegate<UhfAntennaConfiguration> {

}
