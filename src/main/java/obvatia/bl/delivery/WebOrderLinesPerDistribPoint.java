package obvatia.bl.delivery;

/**
 * WebOrderLinesPerDistribPoint of the delivery, scanning and plant part, written from its callers.
 */
public class WebOrderLinesPerDistribPoint {

}
