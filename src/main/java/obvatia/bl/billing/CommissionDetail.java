/*
 * Persistent child object (IPOChild) recording one commission entry: an employee, a byte
 * commission role, a percentage, an amount and an over amount, tied to an AR transaction, an
 * invoice line and a turnover group. Nothing is computed here; fillDefaultValues is empty, so
 * unset fields stay 0 or null.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Employee;

/**
 * CommissionDetail.
 */
public class CommissionDetail extends PersistentObject implements IPOChild {

  private static final long serialVersionUID = 1L;

  /**
   * Stored as float while percentage is double, so a double result such as amount times percentage
   * needs an explicit cast before it is set here; overAmount is float as well.
   */
  private float amount;
  private ARTransaction artransaction;
  private byte commissionRole;
  private Employee employee;
  /**
   * Typed InvoiceLineProduct, the same line type that BillingService.fillPSFMInfoForInvoiceLine
   * copies between.
   */
  private InvoiceLineProduct invoiceLine;
  private float overAmount;
  private double percentage;
  private TurnoverGroup turnoverGroup;

  public CommissionDetail() {
    super();
  }

  public CommissionDetail(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public float getAmount() {
    return amount;
  }

  public void setAmount(float amount) {
    this.amount = amount;
  }

  public ARTransaction getArtransaction() {
    return artransaction;
  }

  public void setArtransaction(ARTransaction artransaction) {
    this.artransaction = artransaction;
  }

  public byte getCommissionRole() {
    return commissionRole;
  }

  public void setCommissionRole(byte commissionRole) {
    this.commissionRole = commissionRole;
  }

  public Employee getEmployee() {
    return employee;
  }

  public void setEmployee(Employee employee) {
    this.employee = employee;
  }

  public InvoiceLineProduct getInvoiceLine() {
    return invoiceLine;
  }

  public void setInvoiceLine(InvoiceLineProduct invoiceLine) {
    this.invoiceLine = invoiceLine;
  }

  public float getOverAmount() {
    return overAmount;
  }

  public void setOverAmount(float overAmount) {
    this.overAmount = overAmount;
  }

  public double getPercentage() {
    return percentage;
  }

  public void setPercentage(double percentage) {
    this.percentage = percentage;
  }

  public TurnoverGroup getTurnoverGroup() {
    return turnoverGroup;
  }

  public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
    this.turnoverGroup = turnoverGroup;
  }

}
