/*
 * Describes one configurable extra charge: a code and a frequency, an amount that is either fixed
 * or a percentage, and optional minimum and maximum limits on the charge and on the invoice. It
 * also holds a start date and links to a turnover group and a tax group. The class only stores
 * these values. None of its methods applies a limit, checks that a minimum stays below its maximum
 * or compares the start date, so those rules belong to the code that reads the charge.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObjectDesc;

/**
 * SpecialCharge.
 */
public class SpecialCharge extends PersistentObjectDesc {

  private static final long serialVersionUID = 1L;

  private String code;
  private int frequency;
  private boolean fixedAmount;
  /**
   * The limit amounts are read separately from these flags: with hasMaxim false, getMaximumAmount
   * still returns whatever was stored (0.0 by default), so the flag must be checked first.
   */
  private boolean hasMaxim;
  private boolean hasMinim;
  private boolean includeInInvoiceMinimum;
  /**
   * Invoice-level limits kept next to the charge's own limits (maximumAmount, minimumAmount); the
   * class neither relates nor orders the two pairs.
   */
  private double maxInvoiceAmount;
  private double maximumAmount;
  private double minInvoiceAmount;
  private double minimumAmount;
  /**
   * java.sql.Date is mutable, and the getter hands back the stored instance, so changing the
   * returned date also moves this charge's start date.
   */
  private Date startDate;
  private TurnoverGroup turnoverGroup;

  public SpecialCharge() {
    super();
  }

  public SpecialCharge(long id) {
    super(id);
  }

  /**
   * Empty, so a new charge has fixedAmount, hasMaxim, hasMinim and includeInInvoiceMinimum all
   * false and every amount at 0.0.
   */
  public void fillDefaultValues() {
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public int getFrequency() {
    return frequency;
  }

  public void setFrequency(int frequency) {
    this.frequency = frequency;
  }

  public boolean isFixedAmount() {
    return fixedAmount;
  }

  public void setFixedAmount(boolean fixedAmount) {
    this.fixedAmount = fixedAmount;
  }

  public boolean getHasMaxim() {
    return hasMaxim;
  }

  public void setHasMaxim(boolean hasMaxim) {
    this.hasMaxim = hasMaxim;
  }

  public boolean getHasMinim() {
    return hasMinim;
  }

  public void setHasMinim(boolean hasMinim) {
    this.hasMinim = hasMinim;
  }

  public boolean getIncludeInInvoiceMinimum() {
    return includeInInvoiceMinimum;
  }

  public void setIncludeInInvoiceMinimum(boolean includeInInvoiceMinimum) {
    this.includeInInvoiceMinimum = includeInInvoiceMinimum;
  }

  public double getMaxInvoiceAmount() {
    return maxInvoiceAmount;
  }

  public void setMaxInvoiceAmount(double maxInvoiceAmount) {
    this.maxInvoiceAmount = maxInvoiceAmount;
  }

  public double getMaximumAmount() {
    return maximumAmount;
  }

  public void setMaximumAmount(double maximumAmount) {
    this.maximumAmount = maximumAmount;
  }

  public double getMinInvoiceAmount() {
    return minInvoiceAmount;
  }

  public void setMinInvoiceAmount(double minInvoiceAmount) {
    this.minInvoiceAmount = minInvoiceAmount;
  }

  public double getMinimumAmount() {
    return minimumAmount;
  }

  public void setMinimumAmount(double minimumAmount) {
    this.minimumAmount = minimumAmount;
  }

  public Date getStartDate() {
    return startDate;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

  public TurnoverGroup getTurnoverGroup() {
    return turnoverGroup;
  }

  public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
    this.turnoverGroup = turnoverGroup;
  }




  /** Invoice line type (number) whose lines the charge applies to. */
  private int invoiceLineType;

  public int getInvoiceLineType() {
    return invoiceLineType;
  }

  public void setInvoiceLineType(int invoiceLineType) {
    this.invoiceLineType = invoiceLineType;
  }

  /** Fixed amount of the charge (fixedAmount) or its percentage. */
  private double amount;

  /**
   * Returns the raw stored number without consulting isFixedAmount, so the caller decides whether
   * it is money or a percent.
   */
  public double getAmount() {
    return amount;
  }

  public void setAmount(double amount) {
    this.amount = amount;
  }

  /** Tax group of the charge lines. */
  private TaxGroup taxGroup;

  public TaxGroup getTaxGroup() {
    return taxGroup;
  }

  public void setTaxGroup(TaxGroup taxGroup) {
    this.taxGroup = taxGroup;
  }
}
