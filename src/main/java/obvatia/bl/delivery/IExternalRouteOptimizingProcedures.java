package obvatia.bl.delivery;

/**
 * GENERATED-DRAFT
 */
public interface IExternalRouteOptimizingProcedures {

}
