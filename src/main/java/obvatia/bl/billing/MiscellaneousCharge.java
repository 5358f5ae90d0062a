/*
 * Persistent miscellaneous charge: quantity, price, discount and amount, linked to a business
 * unit, cost center, tax group and turnover group, with a creation date, description and customer
 * reference. Every field has a plain getter and setter, and no setter computes or checks anything.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.plant.BusinessUnit;

/**
 * MiscellaneousCharge.
 */
public class MiscellaneousCharge extends PersistentObject {

  private static final long serialVersionUID = 1L;

  /**
   * Amount is stored as given; nothing here derives it from quantity, price or discount, so
   * changing those leaves amount unchanged.
   */
  private double amount;
  private BusinessUnit businessUnit;
  private CostCenter costCenter;
  /**
   * java.sql.Date holds an SQL DATE value.
   */
  private Date creationDate;
  private String customerReference;
  private String description;
  private double discount;
  private double price;
  /**
   * Quantity is a double, so fractional quantities fit.
   */
  private double quantity;
  private TaxGroup taxGroup;
  private TurnoverGroup turnoverGroup;

  public MiscellaneousCharge() {
    super();
  }

  public MiscellaneousCharge(long id) {
    super(id);
  }

  /**
   * Sets no defaults, so numbers stay 0 and references stay null until they are set.
   */
  public void fillDefaultValues() {
  }

  public double getAmount() {
    return amount;
  }

  public void setAmount(double amount) {
    this.amount = amount;
  }

  public BusinessUnit getBusinessUnit() {
    return businessUnit;
  }

  public void setBusinessUnit(BusinessUnit businessUnit) {
    this.businessUnit = businessUnit;
  }

  public CostCenter getCostCenter() {
    return costCenter;
  }

  public void setCostCenter(CostCenter costCenter) {
    this.costCenter = costCenter;
  }

  public Date getCreationDate() {
    return creationDate;
  }

  public void setCreationDate(Date creationDate) {
    this.creationDate = creationDate;
  }

  public String getCustomerReference() {
    return customerReference;
  }

  public void setCustomerReference(String customerReference) {
    this.customerReference = customerReference;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public double getDiscount() {
    return discount;
  }

  public void setDiscount(double discount) {
    this.discount = discount;
  }

  public double getPrice() {
    return price;
  }

  public void setPrice(double price) {
    this.price = price;
  }

  public double getQuantity() {
    return quantity;
  }

  public void setQuantity(double quantity) {
    this.quantity = quantity;
  }

  public TaxGroup getTaxGroup() {
    return taxGroup;
  }

  public void setTaxGroup(TaxGroup taxGroup) {
    this.taxGroup = taxGroup;
  }

  public TurnoverGroup getTurnoverGroup() {
    return turnoverGroup;
  }

  public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
    this.turnoverGroup = turnoverGroup;
  }

}
