package obvatia.bl.delivery;

/**
 * DTOLockNotProcessedDeliveryVariations of the delivery, scanning and plant part, written from its callers.
 */
public class DTOLockNotProcessedDeliveryVariations {

}
