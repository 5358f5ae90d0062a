package obvatia.bl.applicationaccess;

import obvatia.bl.GenericService;
import obvatia.cache.CacheManager;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Configuration reads that services of other parts share (the mobile packing apps check ID codes
 * against the unique-ID ranges).
 */
@Service
@Scope("prototype")
public class ConfigurationService extends GenericService {

	private IPDUniqueIdConfiguration pdUniqueIdConfiguration;

	/** The unique-ID ranges that match the criteria; objects are cached for the transaction. */
	public ArrayList<UniqueIdConfiguration> getAllUniqueIdConfigurations(SelectionCriteria sc) throws ServerArchipelException {
		// Caching is switched on before the read, so the objects that getCollection loads go into
		// the transaction's object cache. Reversing the two steps would leave them uncached.
		Transaction.startCaching(CacheManager.OBJECTS);
		return pdUniqueIdConfiguration.getCollection(sc);
	}
}
