package obvatia.dto.delivery;

/**
 * DTORouteCheckInCounts of the delivery, scanning and plant part, written from its callers.
 */
public class DTORouteCheckInCounts {

}
