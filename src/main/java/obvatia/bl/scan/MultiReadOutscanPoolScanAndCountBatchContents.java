package obvatia.bl.scan;

/**
 * MultiReadOutscanPoolScanAndCountBatchContents of the delivery, scanning and plant part, written from its callers.
 */
public class MultiReadOutscanPoolScanAndCountBatchContents {

}
