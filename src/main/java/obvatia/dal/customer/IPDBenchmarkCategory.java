package obvatia.dal.customer;

import obvatia.bl.customer.BenchmarkCategory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for benchmark category records.
 */
public interface IPDBenchmarkCategory extends IPersistenceDelegate<BenchmarkCategory> {


}
