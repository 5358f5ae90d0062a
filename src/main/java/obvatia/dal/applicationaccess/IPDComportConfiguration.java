package obvatia.dal.applicationaccess;

import java.util.List;
import obvatia.bl.applicationaccess.ComportConfiguration;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the COM-port configurations of workstations (COMPORTCONFIGURATION).
 */
public interface IPDComportConfiguration extends IPersistenceDelegate<ComportConfiguration> {
}
