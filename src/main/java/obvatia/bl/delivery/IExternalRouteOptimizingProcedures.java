package obvatia.bl.delivery;

/**
 * IExternalRouteOptimizingProcedures of the delivery, scanning and plant part, written from its callers.
 */
public interface IExternalRouteOptimizingProcedures {

}
