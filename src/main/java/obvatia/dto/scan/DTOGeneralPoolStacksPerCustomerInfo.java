package obvatia.dto.scan;

/**
 * DTOGeneralPoolStacksPerCustomerInfo of the delivery, scanning and plant part, written from its callers.
 */
public class DTOGeneralPoolStacksPerCustomerInfo {

}
