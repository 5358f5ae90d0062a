package obvatia.dto.delivery;

/**
 * DTORouteInfoForAssignToRoute of the delivery, scanning and plant part, written from its callers.
 */
public class DTORouteInfoForAssignToRoute {

}
