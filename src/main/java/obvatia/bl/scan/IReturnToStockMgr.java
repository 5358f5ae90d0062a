package obvatia.bl.scan;

/**
 * IReturnToStockMgr of the delivery, scanning and plant part, written from its callers.
 */
public interface IReturnToStockMgr {

}
