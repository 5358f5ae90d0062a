/*
 * Carries one block of historical invoice data for a cost centre and one product, size and
 * finishing method: six raw lists of actual discounts, prices, quantities, sample quantities,
 * calculated prices and rent stops, plus delivery scheme, distribution point, invoice header,
 * origin, start date and the number of days in the period. The class only stores values; it
 * computes nothing and fillDefaultValues is empty. The six lists start empty rather than null,
 * while every other reference field starts null and the ints start at 0.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * CostCenterHistInvData.
 */
public class CostCenterHistInvData extends PersistentObject {

  private static final long serialVersionUID = 1L;

  /**
   * Each list is created empty here and replaced wholesale by its setter; nothing in the class
   * ties the lengths of the six lists together or fixes their element types, since they are raw
   * ArrayLists.
   */
  private ArrayList cc_actualdiscount = new ArrayList();
  private ArrayList cc_actualprice = new ArrayList();
  private ArrayList cc_actualquantity = new ArrayList();
  private ArrayList cc_actualsampleqty = new ArrayList();
  private ArrayList cc_calcprice = new ArrayList();
  private ArrayList cc_rentstop = new ArrayList();
  private CostCenter costCenter;
  /**
   * Plain int that starts at 0; the class does not derive it from startdate.
   */
  private int daysInPeriod;
  private DeliveryScheme deliveryScheme;
  private DistributionPoint distributionPoint;
  private FinishingMethod finishingMethod;
  private InvoiceHeader invoiceHeader;
  /**
   * An int here, whereas CashApplication keeps its origin as a byte.
   */
  private int origin;
  private Product product;
  /**
   * Lower-case property name: the accessors are getSizedefinition and setSizedefinition, unlike
   * getSizeDefinition on InvoiceLineProduct, which matters to anything mapping by bean property
   * name.
   */
  private SizeDefinition sizedefinition;
  /**
   * A java.sql.Date, likewise named in lower case (getStartdate).
   */
  private Date startdate;

  public CostCenterHistInvData() {
    super();
  }

  public CostCenterHistInvData(long id) {
    super(id);
  }

  /**
   * Empty, so a new instance keeps the empty lists and 0 or null everywhere else.
   */
  public void fillDefaultValues() {
  }

  public ArrayList getCc_actualdiscount() {
    return cc_actualdiscount;
  }

  public void setCc_actualdiscount(ArrayList cc_actualdiscount) {
    this.cc_actualdiscount = cc_actualdiscount;
  }

  public ArrayList getCc_actualprice() {
    return cc_actualprice;
  }

  public void setCc_actualprice(ArrayList cc_actualprice) {
    this.cc_actualprice = cc_actualprice;
  }

  public ArrayList getCc_actualquantity() {
    return cc_actualquantity;
  }

  public void setCc_actualquantity(ArrayList cc_actualquantity) {
    this.cc_actualquantity = cc_actualquantity;
  }

  public ArrayList getCc_actualsampleqty() {
    return cc_actualsampleqty;
  }

  public void setCc_actualsampleqty(ArrayList cc_actualsampleqty) {
    this.cc_actualsampleqty = cc_actualsampleqty;
  }

  public ArrayList getCc_calcprice() {
    return cc_calcprice;
  }

  public void setCc_calcprice(ArrayList cc_calcprice) {
    this.cc_calcprice = cc_calcprice;
  }

  public ArrayList getCc_rentstop() {
    return cc_rentstop;
  }

  public void setCc_rentstop(ArrayList cc_rentstop) {
    this.cc_rentstop = cc_rentstop;
  }

  public CostCenter getCostCenter() {
    return costCenter;
  }

  public void setCostCenter(CostCenter costCenter) {
    this.costCenter = costCenter;
  }

  public int getDaysInPeriod() {
    return daysInPeriod;
  }

  public void setDaysInPeriod(int daysInPeriod) {
    this.daysInPeriod = daysInPeriod;
  }

  public DeliveryScheme getDeliveryScheme() {
    return deliveryScheme;
  }

  public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
    this.deliveryScheme = deliveryScheme;
  }

  public DistributionPoint getDistributionPoint() {
    return distributionPoint;
  }

  public void setDistributionPoint(DistributionPoint distributionPoint) {
    this.distributionPoint = distributionPoint;
  }

  public FinishingMethod getFinishingMethod() {
    return finishingMethod;
  }

  public void setFinishingMethod(FinishingMethod finishingMethod) {
    this.finishingMethod = finishingMethod;
  }

  public InvoiceHeader getInvoiceHeader() {
    return invoiceHeader;
  }

  public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
    this.invoiceHeader = invoiceHeader;
  }

  public int getOrigin() {
    return origin;
  }

  public void setOrigin(int origin) {
    this.origin = origin;
  }

  public Product getProduct() {
    return product;
  }

  public void setProduct(Product product) {
    this.product = product;
  }

  public SizeDefinition getSizedefinition() {
    return sizedefinition;
  }

  public void setSizedefinition(SizeDefinition sizedefinition) {
    this.sizedefinition = sizedefinition;
  }

  public Date getStartdate() {
    return startdate;
  }

  public void setStartdate(Date startdate) {
    this.startdate = startdate;
  }

}
