package obvatia.bl.scan;

/**
 * ScanException of the delivery, scanning and plant part, written from its callers.
 */
public class ScanException extends Exception {

}
