package obvatia.dal.delivery;

import obvatia.bl.delivery.ReferenceWeighingDetails;
import obvatia.dal.IPDPOChild;

/**
 * Persistence of the product lines of a reference weighing (REFERENCEWEIGHINGDETAILS).
 */
public interface IPDReferenceWeighingDetails extends IPDPOChild<ReferenceWeighingDetails> {
}
