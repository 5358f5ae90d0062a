/*
 * Holds the header data of one invoice for a tax export: id, invoice number and date, bill-to
 * customer name and VAT number, deliver-to customer name and number, street, zip code and city,
 * currency code, and the amounts excluding VAT, of VAT, of rounding and to pay. The id can only be
 * given through the constructor and has no setter, while each other field is a plain value with
 * its own getter and setter. The class computes none of the amounts from the others.
 */
package obvatia.dto.billing;

import java.io.Serializable;
import java.sql.Date;

/**
 * DTOInvoiceHeaderForTaxExport.
 */
public class DTOInvoiceHeaderForTaxExport implements Serializable {

  private static final long serialVersionUID = 1L;

  /** Id of the invoice header tax export row. */
  private long id;

  /**
   * Leaves id at 0, and with no setter for id it stays 0 for the life of the object.
   */
  public DTOInvoiceHeaderForTaxExport() {
  }

  /**
   * The only way to give the header a non-zero id.
   */
  public DTOInvoiceHeaderForTaxExport(long id) {
    this.id = id;
  }

  public long getId() {
    return id;
  }

  /**
   * Amount fields are independent doubles: setting totalAmountExcludingVAT to 100.0 and vatAmount
   * to 21.0 leaves payThisAmount at whatever it was set to, 0.0 by default.
   */
  private double payThisAmount;
  private double roundingAmount;
  private double totalAmountExcludingVAT;
  /**
   * Name, VAT number, address and currency fields are Strings that stay null until set.
   */
  private String billToCustomerName;
  private String billToCustomerVatNumber;
  private String city;
  private String currencyCode;
  private String delToCustomerName;
  /**
   * Held as a long, unlike the customer name fields, so an unset number reads as 0.
   */
  private long delToCustomerNumber;
  /**
   * java.sql.Date stands for a calendar day; null until set.
   */
  private Date invoiceDate;
  private long invoiceNumber;
  private String street;
  private String zipCode;

  public double getPayThisAmount() {
    return payThisAmount;
  }

  public void setPayThisAmount(double payThisAmount) {
    this.payThisAmount = payThisAmount;
  }

  public double getRoundingAmount() {
    return roundingAmount;
  }

  public void setRoundingAmount(double roundingAmount) {
    this.roundingAmount = roundingAmount;
  }

  public double getTotalAmountExcludingVAT() {
    return totalAmountExcludingVAT;
  }

  public void setTotalAmountExcludingVAT(double totalAmountExcludingVAT) {
    this.totalAmountExcludingVAT = totalAmountExcludingVAT;
  }

  public String getBillToCustomerName() {
    return billToCustomerName;
  }

  public void setBillToCustomerName(String billToCustomerName) {
    this.billToCustomerName = billToCustomerName;
  }

  public String getBillToCustomerVatNumber() {
    return billToCustomerVatNumber;
  }

  public void setBillToCustomerVatNumber(String billToCustomerVatNumber) {
    this.billToCustomerVatNumber = billToCustomerVatNumber;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public String getCurrencyCode() {
    return currencyCode;
  }

  public void setCurrencyCode(String currencyCode) {
    this.currencyCode = currencyCode;
  }

  public String getDelToCustomerName() {
    return delToCustomerName;
  }

  public void setDelToCustomerName(String delToCustomerName) {
    this.delToCustomerName = delToCustomerName;
  }

  public long getDelToCustomerNumber() {
    return delToCustomerNumber;
  }

  public void setDelToCustomerNumber(long delToCustomerNumber) {
    this.delToCustomerNumber = delToCustomerNumber;
  }

  public Date getInvoiceDate() {
    return invoiceDate;
  }

  public void setInvoiceDate(Date invoiceDate) {
    this.invoiceDate = invoiceDate;
  }

  public long getInvoiceNumber() {
    return invoiceNumber;
  }

  public void setInvoiceNumber(long invoiceNumber) {
    this.invoiceNumber = invoiceNumber;
  }

  public String getStreet() {
    return street;
  }

  public void setStreet(String street) {
    this.street = street;
  }

  public String getZipCode() {
    return zipCode;
  }

  public void setZipCode(String zipCode) {
    this.zipCode = zipCode;
  }


  /**
   * Set and read apart from the other amounts; nothing here checks it against
   * totalAmountExcludingVAT.
   */
  private double vatAmount;

  public double getVatAmount() {
    return vatAmount;
  }

  public void setVatAmount(double vatAmount) {
    this.vatAmount = vatAmount;
  }
}
