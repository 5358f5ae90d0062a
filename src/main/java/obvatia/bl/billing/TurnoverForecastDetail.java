/*
 * Holds one turnover forecast amount, both as entered and in plant currency, for a customer, a
 * debtor and a turnover group. It points to its header only by the header's numeric id. That value
 * is copied when set and does not follow later changes to the header.
 */
package obvatia.bl.billing;

import obvatia.bl.customer.Debtor;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

/**
 * TurnoverForecastDetail.
 */
public class TurnoverForecastDetail extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private double amount;
  /**
   * Stored separately from amount; no conversion happens here, so the two agree only if the caller
   * sets both.
   */
  private double amountInPlantCurrency;
  private Customer customer;

  public TurnoverForecastDetail() {
    super();
  }

  public TurnoverForecastDetail(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public double getAmount() {
    return amount;
  }

  public void setAmount(double amount) {
    this.amount = amount;
  }

  public double getAmountInPlantCurrency() {
    return amountInPlantCurrency;
  }

  public void setAmountInPlantCurrency(double amountInPlantCurrency) {
    this.amountInPlantCurrency = amountInPlantCurrency;
  }

  public Customer getCustomer() {
    return customer;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }


  private Debtor debtor;

  public Debtor getDebtor() {
    return debtor;
  }

  public void setDebtor(Debtor debtor) {
    this.debtor = debtor;
  }

  private long turnoverForecastHeaderID;

  public long getTurnoverForecastHeaderID() {
    return turnoverForecastHeaderID;
  }

  public void setTurnoverForecastHeaderID(long turnoverForecastHeaderID) {
    this.turnoverForecastHeaderID = turnoverForecastHeaderID;
  }

  private TurnoverGroup turnoverGroup;

  public TurnoverGroup getTurnoverGroup() {
    return turnoverGroup;
  }

  public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
    this.turnoverGroup = turnoverGroup;
  }
}
