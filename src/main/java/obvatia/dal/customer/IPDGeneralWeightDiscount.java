package obvatia.dal.customer;

import obvatia.bl.customer.GeneralWeightDiscount;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for general weight discount records.
 */
public interface IPDGeneralWeightDiscount extends IPDPOChild<GeneralWeightDiscount> {


}
