/*
 * A persisted record of goods taken out of circulation. It holds the product, size, quantity,
 * reason code and distribution point or wearer employment involved, the processing business unit,
 * an amount, a residual value, a status and the week it happened. The residual value is a double,
 * the same type that IReturnToStockMgr.determineResidualValue returns. The class has a plain
 * getter and setter for every field, with no checks or derived values.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * OutOfCirculationHistory of the delivery, scanning and plant part, written from its callers.
 */
public class OutOfCirculationHistory extends PersistentObject implements Serializable {

  /**
   * A fixed serialVersionUID keeps serialized instances compatible. Changing it breaks reading
   * earlier serialized forms.
   */
  private static final long serialVersionUID = 1L;

  /**
   * amount and residualValue are independent doubles. The class neither computes nor checks one
   * from the other.
   */
  private double amount;
  private DistributionPoint distributionPoint;
  /**
   * Typed as Object, so any value can be set for the week. Readers must cast it to the type they
   * expect.
   */
  private Object outOfCircWeek;
  private BusinessUnit processBusinessUnit;
  private Product product;
  /**
   * A double, so fractional quantities can be stored.
   */
  private double quantity;
  /**
   * ReasonCode is written out in full because it is not imported in this file.
   */
  private obvatia.bl.garment.ReasonCode reasonCode;
  private double residualValue;
  private SizeDefinition sizeDefinition;
  /**
   * A plain int. Which status values are valid is decided outside this class, and 0 is the default
   * until set.
   */
  private int status;
  private WearerEmployment wearerEmployment;

  public OutOfCirculationHistory() {
  }

  /**
   * Sets only the ID. Numbers stay 0 or 0.0, and references stay null.
   */
  public OutOfCirculationHistory(long id) {
    setID(id);
  }

  public double getAmount() {
    return amount;
  }

  public DistributionPoint getDistributionPoint() {
    return distributionPoint;
  }

  public Object getOutOfCircWeek() {
    return outOfCircWeek;
  }

  public BusinessUnit getProcessBusinessUnit() {
    return processBusinessUnit;
  }

  public Product getProduct() {
    return product;
  }

  public double getQuantity() {
    return quantity;
  }

  public obvatia.bl.garment.ReasonCode getReasonCode() {
    return reasonCode;
  }

  public double getResidualValue() {
    return residualValue;
  }

  public SizeDefinition getSizeDefinition() {
    return sizeDefinition;
  }

  public int getStatus() {
    return status;
  }

  public WearerEmployment getWearerEmployment() {
    return wearerEmployment;
  }

  public void setAmount(double amount) {
    this.amount = amount;
  }

  public void setResidualValue(double residualValue) {
    this.residualValue = residualValue;
  }

  public void setDistributionPoint(DistributionPoint distributionPoint) {
    this.distributionPoint = distributionPoint;
  }

  public void setOutOfCircWeek(Object outOfCircWeek) {
    this.outOfCircWeek = outOfCircWeek;
  }

  public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
    this.processBusinessUnit = processBusinessUnit;
  }

  public void setProduct(Product product) {
    this.product = product;
  }

  public void setQuantity(double quantity) {
    this.quantity = quantity;
  }

  public void setReasonCode(obvatia.bl.garment.ReasonCode reasonCode) {
    this.reasonCode = reasonCode;
  }

  public void setSizeDefinition(SizeDefinition sizeDefinition) {
    this.sizeDefinition = sizeDefinition;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setWearerEmployment(WearerEmployment wearerEmployment) {
    this.wearerEmployment = wearerEmployment;
  }
}
