package obvatia.bl.scan;

/**
 * ScanFlagVO of the delivery, scanning and plant part, written from its callers.
 */
public class ScanFlagVO {

}
