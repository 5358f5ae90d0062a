package obvatia.dal.delivery;

import obvatia.bl.delivery.DeliveryTerm;
import obvatia.dal.IPersistenceDelegate;

/**
 * IPDDeliveryTerm of the delivery, scanning and plant part, written from its callers.
 */
public interface IPDDeliveryTerm extends IPersistenceDelegate<DeliveryTerm> {

}
