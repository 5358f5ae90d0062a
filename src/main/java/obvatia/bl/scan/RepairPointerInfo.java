package obvatia.bl.scan;

/**
 * RepairPointerInfo of the delivery, scanning and plant part, written from its callers.
 */
public class RepairPointerInfo {

}
