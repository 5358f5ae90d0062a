package obvatia.bl.delivery;

/**
 * StockCountScheduleWeb of the delivery, scanning and plant part, written from its callers.
 */
public class StockCountScheduleWeb {

}
