package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * GENERATED-DRAFT
 */
public class ExchangeCart extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  public ExchangeCart() {
  }

  public ExchangeCart(long id) {
    setID(id);
  }

}
