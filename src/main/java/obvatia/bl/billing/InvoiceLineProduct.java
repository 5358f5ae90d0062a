/*
 * InvoiceLine subtype carrying the product side of a billed line: product, size, finishing,
 * weighing category, delivered and inventory quantities, minimum rules, soil values, a date range
 * and a list of per-client rent quantities. Apart from accessors it offers makeCopy, which
 * round-trips the object through Java serialization to build an independent copy. The client rent
 * list is created empty for each new object and handed out by reference, so callers that add to
 * the getter's result change this line's own list.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;

/**
 * InvoiceLineProduct.
 */
public class InvoiceLineProduct extends InvoiceLine {


  private int billingMethod;
  private int delayedEvenExchange;
  private double deliveredQty;
  private String deliverySchemeCode;
  private FinishingMethod finishingMethod;
  private double inventoryQty;
  /**
   * A boxed Long, so unlike the primitive fields it can be null, and it starts null.
   */
  private Long invoiceQtyColumn;
  private double minPercentage;
  private long minQuantity;
  /**
   * plpc and productListPerCustomer are two separate fields of the same type with their own
   * accessors; setting one does not change the other.
   */
  private ProductListPerCustomer plpc;
  private int priceFactor;
  private Product product;
  private ProductListPerCustomer productListPerCustomer;
  private double replacementPrice;
  private SizeDefinition sizeDefinition;
  private int soil1;
  private int soil2;
  /**
   * soilAverage is stored, not computed from soil1 and soil2, so callers must set it together with
   * them.
   */
  private int soilAverage;
  private WearerEmployment wearerEmployment;
  private WeighingCategory weighingCategory;
  /**
   * Initialised so a new object's getter never returns null; setAllInvoiceLineClientRents can
   * still replace it with any list, null included.
   */
  private ArrayList<InvoiceLineClientRent> allInvoiceLineClientRents = new ArrayList<>();
  private Date enddate;
  private boolean extend;
  private int relatedProduct;
  /**
   * startdate and enddate are java.sql.Date values; nothing here checks that startdate lies before
   * enddate.
   */
  private Date startdate;
  /** Changes per week minus delivered: negative on overuse. */
  private int qtyOverUnderUse;

  public InvoiceLineProduct() {
    super();
  }

  public InvoiceLineProduct(long id) {
    super(id);
  }

  /**
   * With 10 changes per week and 12 delivered the value is 10 - 12 = -2, an overuse; the setter
   * stores whatever it is given and computes nothing.
   */
  public void setQtyOverUnderUse(int qtyOverUnderUse) {
    this.qtyOverUnderUse = qtyOverUnderUse;
  }

  public int getBillingMethod() {
    return billingMethod;
  }

  public void setBillingMethod(int billingMethod) {
    this.billingMethod = billingMethod;
  }

  public int getDelayedEvenExchange() {
    return delayedEvenExchange;
  }

  public void setDelayedEvenExchange(int delayedEvenExchange) {
    this.delayedEvenExchange = delayedEvenExchange;
  }

  public double getDeliveredQty() {
    return deliveredQty;
  }

  public void setDeliveredQty(double deliveredQty) {
    this.deliveredQty = deliveredQty;
  }

  public String getDeliverySchemeCode() {
    return deliverySchemeCode;
  }

  public void setDeliverySchemeCode(String deliverySchemeCode) {
    this.deliverySchemeCode = deliverySchemeCode;
  }

  public FinishingMethod getFinishingMethod() {
    return finishingMethod;
  }

  public void setFinishingMethod(FinishingMethod finishingMethod) {
    this.finishingMethod = finishingMethod;
  }

  public double getInventoryQty() {
    return inventoryQty;
  }

  public void setInventoryQty(double inventoryQty) {
    this.inventoryQty = inventoryQty;
  }

  public Long getInvoiceQtyColumn() {
    return invoiceQtyColumn;
  }

  public void setInvoiceQtyColumn(Long invoiceQtyColumn) {
    this.invoiceQtyColumn = invoiceQtyColumn;
  }

  public double getMinPercentage() {
    return minPercentage;
  }

  public void setMinPercentage(double minPercentage) {
    this.minPercentage = minPercentage;
  }

  public long getMinQuantity() {
    return minQuantity;
  }

  public void setMinQuantity(long minQuantity) {
    this.minQuantity = minQuantity;
  }

  public ProductListPerCustomer getPLPC() {
    return plpc;
  }

  public void setPLPC(ProductListPerCustomer plpc) {
    this.plpc = plpc;
  }

  public int getPriceFactor() {
    return priceFactor;
  }

  public void setPriceFactor(int priceFactor) {
    this.priceFactor = priceFactor;
  }

  public Product getProduct() {
    return product;
  }

  public void setProduct(Product product) {
    this.product = product;
  }

  public ProductListPerCustomer getProductListPerCustomer() {
    return productListPerCustomer;
  }

  public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
    this.productListPerCustomer = productListPerCustomer;
  }

  public double getReplacementPrice() {
    return replacementPrice;
  }

  public void setReplacementPrice(double replacementPrice) {
    this.replacementPrice = replacementPrice;
  }

  public SizeDefinition getSizeDefinition() {
    return sizeDefinition;
  }

  public void setSizeDefinition(SizeDefinition sizeDefinition) {
    this.sizeDefinition = sizeDefinition;
  }

  public int getSoil1() {
    return soil1;
  }

  public void setSoil1(int soil1) {
    this.soil1 = soil1;
  }

  public int getSoil2() {
    return soil2;
  }

  public void setSoil2(int soil2) {
    this.soil2 = soil2;
  }

  public int getSoilAverage() {
    return soilAverage;
  }

  public void setSoilAverage(int soilAverage) {
    this.soilAverage = soilAverage;
  }

  public WearerEmployment getWearerEmployment() {
    return wearerEmployment;
  }

  public void setWearerEmployment(WearerEmployment wearerEmployment) {
    this.wearerEmployment = wearerEmployment;
  }

  public WeighingCategory getWeighingCategory() {
    return weighingCategory;
  }

  public void setWeighingCategory(WeighingCategory weighingCategory) {
    this.weighingCategory = weighingCategory;
  }

  public ArrayList<InvoiceLineClientRent> getAllInvoiceLineClientRents() {
    return allInvoiceLineClientRents;
  }

  /**
   * Stores the passed list itself, not a copy, so later changes made by the caller show through
   * this line.
   */
  public void setAllInvoiceLineClientRents(ArrayList<InvoiceLineClientRent> allInvoiceLineClientRents) {
    this.allInvoiceLineClientRents = allInvoiceLineClientRents;
  }

  public Date getEnddate() {
    return enddate;
  }

  public void setEnddate(Date enddate) {
    this.enddate = enddate;
  }

  public boolean getExtend() {
    return extend;
  }

  public int getRelatedProduct() {
    return relatedProduct;
  }

  public void setRelatedProduct(int relatedProduct) {
    this.relatedProduct = relatedProduct;
  }

  public Date getStartdate() {
    return startdate;
  }

  public void setStartdate(Date startdate) {
    this.startdate = startdate;
  }




  /** A deep copy (through serialization) with the same field values, the id included. */
  public InvoiceLineProduct makeCopy() {
    // Writing and reading back gives a deep copy: every referenced object in the graph is rebuilt
    // as a new instance, and references shared inside the graph stay shared in the copy, so every
    // reachable object must be Serializable.
    try {
      java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
      // The try-with-resources closes, and so flushes, the ObjectOutputStream before toByteArray
      // is read below; reading the bytes earlier could miss data still held in the stream's
      // buffer.
      try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
        out.writeObject(this);
      }
      try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()))) {
        // The cast holds because the stream contains exactly the object written above; the copy
        // keeps the same id as this object.
        return (InvoiceLineProduct) in.readObject();
      }
    } catch (java.io.IOException | ClassNotFoundException e) {
      // Both checked exceptions become an unchecked IllegalStateException naming the class, for
      // example a NotSerializableException raised by a field whose type is not Serializable.
      throw new IllegalStateException("Cannot copy " + getClass().getSimpleName(), e);
    }
  }
}
