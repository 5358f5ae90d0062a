package obvatia.bl.plant;

/**
 * FlexibleStorage of the delivery, scanning and plant part, written from its callers.
 */
public class FlexibleStorage {

}
