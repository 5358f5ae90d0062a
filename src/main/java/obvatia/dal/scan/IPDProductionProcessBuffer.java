package obvatia.dal.scan;

import obvatia.bl.scan.ProductionProcessBuffer;
import obvatia.dal.IPersistenceDelegate;

/**
 * GENERATED-DRAFT
 */
public interface IPDProductionProcessBuffer extends IPersistenceDelegate<ProductionProcessBuffer> {

}
