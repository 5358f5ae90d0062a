package obvatia.dal.scan;

import obvatia.bl.scan.TreatmentScan;
import obvatia.dal.IPersistenceDelegate;

/**
 * GENERATED-DRAFT
 */
public interface IPDTreatmentScan extends IPersistenceDelegate<TreatmentScan> {

}
