package obvatia.bl.scan;

/**
 * InternalValueCalculationProcess of the delivery, scanning and plant part, written from its callers.
 */
public class InternalValueCalculationProcess {

}
