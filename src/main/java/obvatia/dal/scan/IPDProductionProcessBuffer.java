package obvatia.dal.scan;

import obvatia.bl.scan.ProductionProcessBuffer;
import obvatia.dal.IPersistenceDelegate;

/**
 * IPDProductionProcessBuffer of the delivery, scanning and plant part, written from its callers.
 */
public interface IPDProductionProcessBuffer extends IPersistenceDelegate<ProductionProcessBuffer> {

}
