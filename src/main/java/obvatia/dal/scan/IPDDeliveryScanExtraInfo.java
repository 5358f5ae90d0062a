package obvatia.dal.scan;

import obvatia.bl.scan.DeliveryScanExtraInfo;
import obvatia.dal.IPersistenceDelegate;

/**
 * IPDDeliveryScanExtraInfo of the delivery, scanning and plant part, written from its callers.
 */
public interface IPDDeliveryScanExtraInfo extends IPersistenceDelegate<DeliveryScanExtraInfo> {

}
