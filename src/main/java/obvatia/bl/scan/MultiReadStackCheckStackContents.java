package obvatia.bl.scan;

/**
 * MultiReadStackCheckStackContents of the delivery, scanning and plant part, written from its callers.
 */
public class MultiReadStackCheckStackContents {

}
