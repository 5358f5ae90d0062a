package obvatia.dto.delivery;

/**
 * DTODeliveryScan of the delivery, scanning and plant part, written from its callers.
 */
public class DTODeliveryScan {

}
