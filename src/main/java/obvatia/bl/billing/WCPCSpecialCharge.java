/*
 * Persistent child record (IPOChild) linking one special charge to one weighing category of a
 * customer. Both references start null and change only through the setters. fillDefaultValues sets
 * neither of them.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.WeighingCategoryPerCustomer;

/**
 * WCPCSpecialCharge.
 */
public class WCPCSpecialCharge extends PersistentObject implements IPOChild {

  private static final long serialVersionUID = 1L;

  private SpecialCharge specialCharge;
  private WeighingCategoryPerCustomer weighingCategoryPerCustomer;

  /**
   * The no-argument form leaves the id to PersistentObject; the long form passes the given id to
   * that constructor.
   */
  public WCPCSpecialCharge() {
    super();
  }

  public WCPCSpecialCharge(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public SpecialCharge getSpecialCharge() {
    return specialCharge;
  }

  public void setSpecialCharge(SpecialCharge specialCharge) {
    this.specialCharge = specialCharge;
  }

  public WeighingCategoryPerCustomer getWeighingCategoryPerCustomer() {
    return weighingCategoryPerCustomer;
  }

  public void setWeighingCategoryPerCustomer(WeighingCategoryPerCustomer weighingCategoryPerCustomer) {
    this.weighingCategoryPerCustomer = weighingCategoryPerCustomer;
  }

}
