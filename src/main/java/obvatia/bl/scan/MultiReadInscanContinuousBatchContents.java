package obvatia.bl.scan;

/**
 * MultiReadInscanContinuousBatchContents of the delivery, scanning and plant part, written from its callers.
 */
public class MultiReadInscanContinuousBatchContents {

}
