/*
 * Records one line item with its tax figures as a flat row. It holds the document and line it
 * belongs to, customer and product codes, three address blocks, quantity and price, per-level tax
 * totals, free-form code, date and numeric fields, a status, error text and timestamps. Every
 * value is a string, a number or a timestamp copied in by callers; the class stores them without
 * converting or checking. Its only non-accessor method, makeCopy, clones the row through Java
 * serialization.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerCode;

/**
 * VertexTransactionLog.
 */
public class VertexTransactionLog extends PersistentObject {

  private static final long serialVersionUID = 1L;

  /**
   * First of three parallel address blocks (adminDestination, destination, physicalOrigin). Each
   * has city, country, main division, postal code, street, sub division and tax area id as free
   * text, and nothing here ties a block's fields to each other or to the separate taxAreaID.
   */
  private String adminDestinationCity;
  private String adminDestinationCountry;
  private String adminDestinationMainDivision;
  private String adminDestinationPostalCode;
  private String adminDestinationStreet;
  private String adminDestinationSubDivision;
  private String adminDestinationTaxAreaId;
  /**
   * Plain long and int values rather than references, both defaulting to 0, so a row never given a
   * batch cannot be told apart from batch 0 by these fields alone.
   */
  private long batchID;
  private int batchType;
  private String billingType;
  /**
   * Stored as given; nothing here derives it from the separate tax totals or from extendedPrice.
   */
  private double combinedRate;
  /**
   * Company, customer class, customer, division and the other codes are plain strings; no lookup
   * or format check is made on them.
   */
  private String companyCode;
  private String customerClass;
  private String customerCode;
  private String destinationCity;
  private String destinationCountry;
  private String destinationMainDivision;
  private String destinationPostalCode;
  private String destinationStreet;
  private String destinationSubDivision;
  private String destinationTaxAreaId;
  private String divisionCode;
  /**
   * Kept as a String, like postingDate and the four flexible date fields, so no parsing or
   * formatting happens in this class and the text keeps whatever format the caller wrote.
   */
  private String documentDate;
  private String documentNumber;
  private String documentType;
  /**
   * Free text with null meaning none was set; the class does not link it to status.
   */
  private String errorText;
  /**
   * Stored separately from quantity. The class does not multiply quantity by any unit price, so
   * the two agree only if the caller makes them agree.
   */
  private double extendedPrice;
  /**
   * Seventeen free-form code fields. The accessors below run in text order (1, 10 to 17, then 2 to
   * 9), so find a given number by name, not by position.
   */
  private String flexibleCodeField1;
  private String flexibleCodeField10;
  private String flexibleCodeField11;
  private String flexibleCodeField12;
  private String flexibleCodeField13;
  private String flexibleCodeField14;
  private String flexibleCodeField15;
  private String flexibleCodeField16;
  private String flexibleCodeField17;
  private String flexibleCodeField2;
  private String flexibleCodeField3;
  private String flexibleCodeField4;
  private String flexibleCodeField5;
  private String flexibleCodeField6;
  private String flexibleCodeField7;
  private String flexibleCodeField8;
  private String flexibleCodeField9;
  /**
   * Four more free-form slots held as strings despite their date names, followed by one double
   * slot that defaults to 0.0.
   */
  private String flexibleDateField1;
  private String flexibleDateField2;
  private String flexibleDateField3;
  private String flexibleDateField4;
  private double flexibleNumericField1;
  /**
   * Position of the item within its document as an int; it is 0 until set and is not checked for
   * uniqueness here.
   */
  private int lineItemNumber;
  private String materialCode;
  private String physicalOriginCity;
  private String physicalOriginCountry;
  private String physicalOriginMainDivision;
  private String physicalOriginPostalCode;
  private String physicalOriginStreet;
  private String physicalOriginSubDivision;
  private String physicalOriginTaxAreaId;
  private String productClassCode;
  private String productCode;
  /**
   * A double, so fractional quantities are kept; it defaults to 0.0.
   */
  private double quantity;
  /**
   * An int code with no named constants here; a new row has status 0.
   */
  private int status;
  /**
   * A tax area id of its own, apart from the three per-block tax area ids; the class does not fill
   * one from another.
   */
  private String taxAreaID;
  /**
   * Per-level totals (city, country, district, main division, sub division) and the line total are
   * separate fields. None is summed from the others in this class, so their consistency depends on
   * whoever sets them.
   */
  private double totalCityTax;
  private double totalCountryTax;
  private double totalDistrictTax;
  private double totalLineItemTax;
  private double totalMainDivisionTax;
  private double totalSubDivisionTax;
  private String transactionType;
  private String unitOfMeasure;
  /**
   * Timestamps are mutable, and the accessors pass the same instance in and out, so changing a
   * returned timestamp changes this row; makeCopy gives the copy its own instances.
   */
  private Timestamp createdTimeStamp;
  private String exportID;
  private String messageType;
  private String postingDate;
  private Timestamp responseTimeStamp;
  /**
   * Held as a double despite its indicator-like name; it keeps any value set and defaults to 0.0.
   */
  private double taxOnlyAdjustmentInd;

  public VertexTransactionLog() {
    super();
  }

  public VertexTransactionLog(long id) {
    super(id);
  }

  /**
   * Empty: strings and timestamps stay null, and every number stays 0.
   */
  public void fillDefaultValues() {
  }

  public String getAdminDestinationCity() {
    return adminDestinationCity;
  }

  public void setAdminDestinationCity(String adminDestinationCity) {
    this.adminDestinationCity = adminDestinationCity;
  }

  public String getAdminDestinationCountry() {
    return adminDestinationCountry;
  }

  public void setAdminDestinationCountry(String adminDestinationCountry) {
    this.adminDestinationCountry = adminDestinationCountry;
  }

  public String getAdminDestinationMainDivision() {
    return adminDestinationMainDivision;
  }

  public void setAdminDestinationMainDivision(String adminDestinationMainDivision) {
    this.adminDestinationMainDivision = adminDestinationMainDivision;
  }

  public String getAdminDestinationPostalCode() {
    return adminDestinationPostalCode;
  }

  public void setAdminDestinationPostalCode(String adminDestinationPostalCode) {
    this.adminDestinationPostalCode = adminDestinationPostalCode;
  }

  public String getAdminDestinationStreet() {
    return adminDestinationStreet;
  }

  public void setAdminDestinationStreet(String adminDestinationStreet) {
    this.adminDestinationStreet = adminDestinationStreet;
  }

  public String getAdminDestinationSubDivision() {
    return adminDestinationSubDivision;
  }

  public void setAdminDestinationSubDivision(String adminDestinationSubDivision) {
    this.adminDestinationSubDivision = adminDestinationSubDivision;
  }

  public String getAdminDestinationTaxAreaId() {
    return adminDestinationTaxAreaId;
  }

  public void setAdminDestinationTaxAreaId(String adminDestinationTaxAreaId) {
    this.adminDestinationTaxAreaId = adminDestinationTaxAreaId;
  }

  public long getBatchID() {
    return batchID;
  }

  public void setBatchID(long batchID) {
    this.batchID = batchID;
  }

  public int getBatchType() {
    return batchType;
  }

  public void setBatchType(int batchType) {
    this.batchType = batchType;
  }

  public String getBillingType() {
    return billingType;
  }

  public void setBillingType(String billingType) {
    this.billingType = billingType;
  }

  public double getCombinedRate() {
    return combinedRate;
  }

  public void setCombinedRate(double combinedRate) {
    this.combinedRate = combinedRate;
  }

  public String getCompanyCode() {
    return companyCode;
  }

  public void setCompanyCode(String companyCode) {
    this.companyCode = companyCode;
  }

  public String getCustomerClass() {
    return customerClass;
  }

  public void setCustomerClass(String customerClass) {
    this.customerClass = customerClass;
  }

  public String getCustomerCode() {
    return customerCode;
  }

  public void setCustomerCode(String customerCode) {
    this.customerCode = customerCode;
  }

  public String getDestinationCity() {
    return destinationCity;
  }

  public void setDestinationCity(String destinationCity) {
    this.destinationCity = destinationCity;
  }

  public String getDestinationCountry() {
    return destinationCountry;
  }

  public void setDestinationCountry(String destinationCountry) {
    this.destinationCountry = destinationCountry;
  }

  public String getDestinationMainDivision() {
    return destinationMainDivision;
  }

  public void setDestinationMainDivision(String destinationMainDivision) {
    this.destinationMainDivision = destinationMainDivision;
  }

  public String getDestinationPostalCode() {
    return destinationPostalCode;
  }

  public void setDestinationPostalCode(String destinationPostalCode) {
    this.destinationPostalCode = destinationPostalCode;
  }

  public String getDestinationStreet() {
    return destinationStreet;
  }

  public void setDestinationStreet(String destinationStreet) {
    this.destinationStreet = destinationStreet;
  }

  public String getDestinationSubDivision() {
    return destinationSubDivision;
  }

  public void setDestinationSubDivision(String destinationSubDivision) {
    this.destinationSubDivision = destinationSubDivision;
  }

  public String getDestinationTaxAreaId() {
    return destinationTaxAreaId;
  }

  public void setDestinationTaxAreaId(String destinationTaxAreaId) {
    this.destinationTaxAreaId = destinationTaxAreaId;
  }

  public String getDivisionCode() {
    return divisionCode;
  }

  public void setDivisionCode(String divisionCode) {
    this.divisionCode = divisionCode;
  }

  public String getDocumentDate() {
    return documentDate;
  }

  public void setDocumentDate(String documentDate) {
    this.documentDate = documentDate;
  }

  public String getDocumentNumber() {
    return documentNumber;
  }

  public void setDocumentNumber(String documentNumber) {
    this.documentNumber = documentNumber;
  }

  public String getDocumentType() {
    return documentType;
  }

  public void setDocumentType(String documentType) {
    this.documentType = documentType;
  }

  public String getErrorText() {
    return errorText;
  }

  /**
   * Replaces the text rather than appending to it, so only the last message set is kept.
   */
  public void setErrorText(String errorText) {
    this.errorText = errorText;
  }

  public double getExtendedPrice() {
    return extendedPrice;
  }

  public void setExtendedPrice(double extendedPrice) {
    this.extendedPrice = extendedPrice;
  }

  public String getFlexibleCodeField1() {
    return flexibleCodeField1;
  }

  public void setFlexibleCodeField1(String flexibleCodeField1) {
    this.flexibleCodeField1 = flexibleCodeField1;
  }

  public String getFlexibleCodeField10() {
    return flexibleCodeField10;
  }

  public void setFlexibleCodeField10(String flexibleCodeField10) {
    this.flexibleCodeField10 = flexibleCodeField10;
  }

  public String getFlexibleCodeField11() {
    return flexibleCodeField11;
  }

  public void setFlexibleCodeField11(String flexibleCodeField11) {
    this.flexibleCodeField11 = flexibleCodeField11;
  }

  public String getFlexibleCodeField12() {
    return flexibleCodeField12;
  }

  public void setFlexibleCodeField12(String flexibleCodeField12) {
    this.flexibleCodeField12 = flexibleCodeField12;
  }

  public String getFlexibleCodeField13() {
    return flexibleCodeField13;
  }

  public void setFlexibleCodeField13(String flexibleCodeField13) {
    this.flexibleCodeField13 = flexibleCodeField13;
  }

  public String getFlexibleCodeField14() {
    return flexibleCodeField14;
  }

  public void setFlexibleCodeField14(String flexibleCodeField14) {
    this.flexibleCodeField14 = flexibleCodeField14;
  }

  public String getFlexibleCodeField15() {
    return flexibleCodeField15;
  }

  public void setFlexibleCodeField15(String flexibleCodeField15) {
    this.flexibleCodeField15 = flexibleCodeField15;
  }

  public String getFlexibleCodeField16() {
    return flexibleCodeField16;
  }

  public void setFlexibleCodeField16(String flexibleCodeField16) {
    this.flexibleCodeField16 = flexibleCodeField16;
  }

  public String getFlexibleCodeField17() {
    return flexibleCodeField17;
  }

  public void setFlexibleCodeField17(String flexibleCodeField17) {
    this.flexibleCodeField17 = flexibleCodeField17;
  }

  public String getFlexibleCodeField2() {
    return flexibleCodeField2;
  }

  public void setFlexibleCodeField2(String flexibleCodeField2) {
    this.flexibleCodeField2 = flexibleCodeField2;
  }

  public String getFlexibleCodeField3() {
    return flexibleCodeField3;
  }

  public void setFlexibleCodeField3(String flexibleCodeField3) {
    this.flexibleCodeField3 = flexibleCodeField3;
  }

  public String getFlexibleCodeField4() {
    return flexibleCodeField4;
  }

  public void setFlexibleCodeField4(String flexibleCodeField4) {
    this.flexibleCodeField4 = flexibleCodeField4;
  }

  public String getFlexibleCodeField5() {
    return flexibleCodeField5;
  }

  public void setFlexibleCodeField5(String flexibleCodeField5) {
    this.flexibleCodeField5 = flexibleCodeField5;
  }

  public String getFlexibleCodeField6() {
    return flexibleCodeField6;
  }

  public void setFlexibleCodeField6(String flexibleCodeField6) {
    this.flexibleCodeField6 = flexibleCodeField6;
  }

  public String getFlexibleCodeField7() {
    return flexibleCodeField7;
  }

  public void setFlexibleCodeField7(String flexibleCodeField7) {
    this.flexibleCodeField7 = flexibleCodeField7;
  }

  public String getFlexibleCodeField8() {
    return flexibleCodeField8;
  }

  public void setFlexibleCodeField8(String flexibleCodeField8) {
    this.flexibleCodeField8 = flexibleCodeField8;
  }

  public String getFlexibleCodeField9() {
    return flexibleCodeField9;
  }

  public void setFlexibleCodeField9(String flexibleCodeField9) {
    this.flexibleCodeField9 = flexibleCodeField9;
  }

  public String getFlexibleDateField1() {
    return flexibleDateField1;
  }

  public void setFlexibleDateField1(String flexibleDateField1) {
    this.flexibleDateField1 = flexibleDateField1;
  }

  public String getFlexibleDateField2() {
    return flexibleDateField2;
  }

  public void setFlexibleDateField2(String flexibleDateField2) {
    this.flexibleDateField2 = flexibleDateField2;
  }

  public String getFlexibleDateField3() {
    return flexibleDateField3;
  }

  public void setFlexibleDateField3(String flexibleDateField3) {
    this.flexibleDateField3 = flexibleDateField3;
  }

  public String getFlexibleDateField4() {
    return flexibleDateField4;
  }

  public void setFlexibleDateField4(String flexibleDateField4) {
    this.flexibleDateField4 = flexibleDateField4;
  }

  public double getFlexibleNumericField1() {
    return flexibleNumericField1;
  }

  public void setFlexibleNumericField1(double flexibleNumericField1) {
    this.flexibleNumericField1 = flexibleNumericField1;
  }

  public int getLineItemNumber() {
    return lineItemNumber;
  }

  public void setLineItemNumber(int lineItemNumber) {
    this.lineItemNumber = lineItemNumber;
  }

  public String getMaterialCode() {
    return materialCode;
  }

  public void setMaterialCode(String materialCode) {
    this.materialCode = materialCode;
  }

  public String getPhysicalOriginCity() {
    return physicalOriginCity;
  }

  public void setPhysicalOriginCity(String physicalOriginCity) {
    this.physicalOriginCity = physicalOriginCity;
  }

  public String getPhysicalOriginCountry() {
    return physicalOriginCountry;
  }

  public void setPhysicalOriginCountry(String physicalOriginCountry) {
    this.physicalOriginCountry = physicalOriginCountry;
  }

  public String getPhysicalOriginMainDivision() {
    return physicalOriginMainDivision;
  }

  public void setPhysicalOriginMainDivision(String physicalOriginMainDivision) {
    this.physicalOriginMainDivision = physicalOriginMainDivision;
  }

  public String getPhysicalOriginPostalCode() {
    return physicalOriginPostalCode;
  }

  public void setPhysicalOriginPostalCode(String physicalOriginPostalCode) {
    this.physicalOriginPostalCode = physicalOriginPostalCode;
  }

  public String getPhysicalOriginStreet() {
    return physicalOriginStreet;
  }

  public void setPhysicalOriginStreet(String physicalOriginStreet) {
    this.physicalOriginStreet = physicalOriginStreet;
  }

  public String getPhysicalOriginSubDivision() {
    return physicalOriginSubDivision;
  }

  public void setPhysicalOriginSubDivision(String physicalOriginSubDivision) {
    this.physicalOriginSubDivision = physicalOriginSubDivision;
  }

  public String getPhysicalOriginTaxAreaId() {
    return physicalOriginTaxAreaId;
  }

  public void setPhysicalOriginTaxAreaId(String physicalOriginTaxAreaId) {
    this.physicalOriginTaxAreaId = physicalOriginTaxAreaId;
  }

  public String getProductClassCode() {
    return productClassCode;
  }

  public void setProductClassCode(String productClassCode) {
    this.productClassCode = productClassCode;
  }

  public String getProductCode() {
    return productCode;
  }

  public void setProductCode(String productCode) {
    this.productCode = productCode;
  }

  public double getQuantity() {
    return quantity;
  }

  public void setQuantity(double quantity) {
    this.quantity = quantity;
  }

  public int getStatus() {
    return status;
  }

  /**
   * Accepts any int and checks no order of transitions, so a row can move from any status to any
   * other.
   */
  public void setStatus(int status) {
    this.status = status;
  }

  public String getTaxAreaID() {
    return taxAreaID;
  }

  public void setTaxAreaID(String taxAreaID) {
    this.taxAreaID = taxAreaID;
  }

  public double getTotalCityTax() {
    return totalCityTax;
  }

  public void setTotalCityTax(double totalCityTax) {
    this.totalCityTax = totalCityTax;
  }

  public double getTotalCountryTax() {
    return totalCountryTax;
  }

  public void setTotalCountryTax(double totalCountryTax) {
    this.totalCountryTax = totalCountryTax;
  }

  public double getTotalDistrictTax() {
    return totalDistrictTax;
  }

  public void setTotalDistrictTax(double totalDistrictTax) {
    this.totalDistrictTax = totalDistrictTax;
  }

  public double getTotalLineItemTax() {
    return totalLineItemTax;
  }

  public void setTotalLineItemTax(double totalLineItemTax) {
    this.totalLineItemTax = totalLineItemTax;
  }

  public double getTotalMainDivisionTax() {
    return totalMainDivisionTax;
  }

  public void setTotalMainDivisionTax(double totalMainDivisionTax) {
    this.totalMainDivisionTax = totalMainDivisionTax;
  }

  public double getTotalSubDivisionTax() {
    return totalSubDivisionTax;
  }

  public void setTotalSubDivisionTax(double totalSubDivisionTax) {
    this.totalSubDivisionTax = totalSubDivisionTax;
  }

  public String getTransactionType() {
    return transactionType;
  }

  public void setTransactionType(String transactionType) {
    this.transactionType = transactionType;
  }

  public String getUnitOfMeasure() {
    return unitOfMeasure;
  }

  public void setUnitOfMeasure(String unitOfMeasure) {
    this.unitOfMeasure = unitOfMeasure;
  }

  public Timestamp getCreatedTimeStamp() {
    return createdTimeStamp;
  }

  public void setCreatedTimeStamp(Timestamp createdTimeStamp) {
    this.createdTimeStamp = createdTimeStamp;
  }

  public String getExportID() {
    return exportID;
  }

  public void setExportID(String exportID) {
    this.exportID = exportID;
  }

  public String getMessageType() {
    return messageType;
  }

  public void setMessageType(String messageType) {
    this.messageType = messageType;
  }

  public String getPostingDate() {
    return postingDate;
  }

  public void setPostingDate(String postingDate) {
    this.postingDate = postingDate;
  }

  public Timestamp getResponseTimeStamp() {
    return responseTimeStamp;
  }

  public void setResponseTimeStamp(Timestamp responseTimeStamp) {
    this.responseTimeStamp = responseTimeStamp;
  }

  public double getTaxOnlyAdjustmentInd() {
    return taxOnlyAdjustmentInd;
  }

  public void setTaxOnlyAdjustmentInd(double taxOnlyAdjustmentInd) {
    this.taxOnlyAdjustmentInd = taxOnlyAdjustmentInd;
  }


  private double inputTotalTax;

  public void setInputTotalTax(double inputTotalTax) {
    this.inputTotalTax = inputTotalTax;
  }




  /** A deep copy (through serialization) with the same field values, the id included. */
  public VertexTransactionLog makeCopy() {
    try {
      java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
      // Closing the stream at the end of this block flushes buffered bytes, so toByteArray below
      // sees the complete stream.
      try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
        // Every field declared in this class is a String, a primitive or a Timestamp, all
        // serializable, so a failure here can come only from what the class inherits.
        out.writeObject(this);
      }
      try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()))) {
        // The copy holds its own String and Timestamp objects. Strings are immutable, so only the
        // timestamps matter, and changing them on the copy leaves this row untouched.
        return (VertexTransactionLog) in.readObject();
      }
    } catch (java.io.IOException | ClassNotFoundException e) {
      // Checked serialization errors surface as IllegalStateException with the original cause
      // attached.
      throw new IllegalStateException("Cannot copy " + getClass().getSimpleName(), e);
    }
  }
}
