package obvatia.bl.scan;

/**
 * MultiReadOutscanBatchContentsLine of the delivery, scanning and plant part, written from its callers.
 */
public class MultiReadOutscanBatchContentsLine {

}
