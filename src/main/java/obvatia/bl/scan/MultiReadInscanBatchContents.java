package obvatia.bl.scan;

/**
 * MultiReadInscanBatchContents of the delivery, scanning and plant part, written from its callers.
 */
public class MultiReadInscanBatchContents {

}
