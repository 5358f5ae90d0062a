package obvatia.dal.scan;

import obvatia.bl.scan.DeliveryScanExtraInfo;
import obvatia.dal.IPersistenceDelegate;

/**
 * GENERATED-DRAFT
 */
public interface IPDDeliveryScanExtraInfo extends IPersistenceDelegate<DeliveryScanExtraInfo> {

}
