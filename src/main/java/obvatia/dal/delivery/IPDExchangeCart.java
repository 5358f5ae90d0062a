package obvatia.dal.delivery;

import java.util.List;
import obvatia.bl.delivery.ExchangeCart;
import obvatia.bl.scan.MultiReadExchangeCartCleanReturn;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDExchangeCart of the delivery, scanning and plant part, written from its callers.
 */
public interface IPDExchangeCart extends IPersistenceDelegate<ExchangeCart> {

  /**
   * The products the container holds, for the clean-return scan of an exchange cart.
   */
  public List<MultiReadExchangeCartCleanReturn> getProductsForExchangeCartCleanReturn(long containerId) throws ServerArchipelException;
}
