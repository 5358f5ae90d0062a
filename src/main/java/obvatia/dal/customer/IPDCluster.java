package obvatia.dal.customer;

import obvatia.bl.customer.Cluster;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for cluster records.
 */
public interface IPDCluster extends IPersistenceDelegate<Cluster> {


}
