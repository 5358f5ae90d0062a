package obvatia.bl.scan;

/**
 * MultiReadOutscanPoolBatchContents of the delivery, scanning and plant part, written from its callers.
 */
public class MultiReadOutscanPoolBatchContents {

}
