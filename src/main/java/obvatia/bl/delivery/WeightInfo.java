package obvatia.bl.delivery;

/**
 * WeightInfo of the delivery, scanning and plant part, written from its callers.
 */
public class WeightInfo {

}
