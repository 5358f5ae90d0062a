package obvatia.dal.customer;

import obvatia.bl.customer.CustomersPerCluster;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customers per cluster records.
 */
public interface IPDCustomersPerCluster extends IPDPOChild<CustomersPerCluster> {


}
