package obvatia.dal.delivery;

import obvatia.bl.delivery.DeliveryTerm;
import obvatia.dal.IPersistenceDelegate;

/**
 * GENERATED-DRAFT
 */
public interface IPDDeliveryTerm extends IPersistenceDelegate<DeliveryTerm> {

}
