package obvatia.dto.delivery;

/**
 * DTODeliveredAmountPerStatusCode of the delivery, scanning and plant part, written from its callers.
 */
public class DTODeliveredAmountPerStatusCode {

}
