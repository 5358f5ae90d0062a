package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * ExchangeCart of the delivery, scanning and plant part, written from its callers.
 */
public class ExchangeCart extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  public ExchangeCart() {
  }

  public ExchangeCart(long id) {
    setID(id);
  }

}
