package obvatia.bl.delivery;

/**
 * StockCountOrder of the delivery, scanning and plant part, written from its callers.
 */
public class StockCountOrder {

}
