package obvatia.bl.delivery;

/**
 * ContainerTruckLoadDetailsDTO of the delivery, scanning and plant part, written from its callers.
 */
public class ContainerTruckLoadDetailsDTO {

}
