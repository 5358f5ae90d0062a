package obvatia.bl.delivery;

/**
 * CurtainOutscanInfo of the delivery, scanning and plant part, written from its callers.
 */
public class CurtainOutscanInfo {

}
