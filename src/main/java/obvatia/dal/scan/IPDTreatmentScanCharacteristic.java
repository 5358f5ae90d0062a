package obvatia.dal.scan;

import obvatia.bl.scan.TreatmentScanCharacteristic;
import obvatia.dal.IPersistenceDelegate;

/**
 * GENERATED-DRAFT
 */
public interface IPDTreatmentScanCharacteristic extends IPersistenceDelegate<TreatmentScanCharacteristic> {

}
