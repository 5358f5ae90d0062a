package obvatia.bl.delivery;

/**
 * InterfaceBOSWebSrv of the delivery, scanning and plant part, written from its callers.
 */
public class InterfaceBOSWebSrv {

}
