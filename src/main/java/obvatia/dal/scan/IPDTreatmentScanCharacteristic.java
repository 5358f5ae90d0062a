package obvatia.dal.scan;

import obvatia.bl.scan.TreatmentScanCharacteristic;
import obvatia.dal.IPersistenceDelegate;

/**
 * IPDTreatmentScanCharacteristic of the delivery, scanning and plant part, written from its callers.
 */
public interface IPDTreatmentScanCharacteristic extends IPersistenceDelegate<TreatmentScanCharacteristic> {

}
