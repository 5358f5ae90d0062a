package obvatia.dto.delivery;

/**
 * DTODayOfWeekDeliveryScheme of the delivery, scanning and plant part, written from its callers.
 */
public class DTODayOfWeekDeliveryScheme {

}
