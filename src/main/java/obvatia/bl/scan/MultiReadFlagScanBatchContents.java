package obvatia.bl.scan;

/**
 * MultiReadFlagScanBatchContents of the delivery, scanning and plant part, written from its callers.
 */
public class MultiReadFlagScanBatchContents {

}
