package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * ARTransactionType.
 */
public class ARTransactionType extends PersistentObject {

  private static final long serialVersionUID = 1L;


  public ARTransactionType() {
    super();
  }

  public ARTransactionType(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

}
