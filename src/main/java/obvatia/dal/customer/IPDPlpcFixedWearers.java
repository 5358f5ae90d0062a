package obvatia.dal.customer;

import obvatia.bl.customer.PlpcFixedWearers;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for plpc fixed wearers records.
 */
public interface IPDPlpcFixedWearers extends IPDPOChild<PlpcFixedWearers> {


}
