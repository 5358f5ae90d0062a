package obvatia.bl.billing.bm6;

import obvatia.bl.PersistentObject;

/**
 * ContractProductBM6.
 */
public class ContractProductBM6 extends PersistentObject {

  private static final long serialVersionUID = 1L;


  public ContractProductBM6() {
    super();
  }

  public ContractProductBM6(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

}
