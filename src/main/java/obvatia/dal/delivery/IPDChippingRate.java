package obvatia.dal.delivery;

import java.util.List;
import obvatia.bl.delivery.ChippingRate;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of the weekly chipping rates and the collection of the quantities they come from.
 */
public interface IPDChippingRate extends IPersistenceDelegate<ChippingRate> {

  /**
   * Collects, for the delivery notes of the plant's business units delivered in the previous week
   * (Monday to Sunday), the delivered quantity and the number of items scanned onto them, per
   * processing business unit and customer. Formula 1 counts the delivered amount of every line;
   * formula 2 only the lines of products that are tracked per item (PRODUCT.UNIQUEITEM = 'Y').
   * The business units carry code and description for the log.
   */
  public List<ChippingRate> collectDataForChippingPercentageFormula(long plantID, int formulaType) throws ServerArchipelException;

}
