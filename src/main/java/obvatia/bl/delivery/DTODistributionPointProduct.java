package obvatia.bl.delivery;

/**
 * DTODistributionPointProduct of the delivery, scanning and plant part, written from its callers.
 */
public class DTODistributionPointProduct {

}
