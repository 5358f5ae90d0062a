package obvatia.dal.scan;

import obvatia.bl.scan.TreatmentScan;
import obvatia.dal.IPersistenceDelegate;

/**
 * IPDTreatmentScan of the delivery, scanning and plant part, written from its callers.
 */
public interface IPDTreatmentScan extends IPersistenceDelegate<TreatmentScan> {

}
