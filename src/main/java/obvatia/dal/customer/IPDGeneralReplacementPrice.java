package obvatia.dal.customer;

import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for general replacement price records.
 */
public interface IPDGeneralReplacementPrice extends IPDPOChild<GeneralReplacementPrice> {


}
