/*
 * Describes a cost price list: code, description, currency, active flag, two int codes for price
 * type and service type, and three business-unit links for invoicing, processing and internal
 * processing. Its detail lines sit in a raw, untyped list, so elements read from it must be cast
 * to their own type. Every accessor reads or writes one field directly, with no validation.
 */
package obvatia.bl.plant;

import java.io.Serializable;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;

/**
 * CostPriceList of the delivery, scanning and plant part, written from its callers.
 */
public class CostPriceList extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private String code;
  /**
   * This is a raw List, so the compiler fixes no element type. The getter and setter hand over the
   * same list object, so edits made through either are shared.
   */
  private List costPriceListDetails;
  private Currency currency;
  private String description;
  private BusinessUnit internalProcessBu;
  private BusinessUnit invoiceBu;
  /**
   * Both pricetype and serviceType are int codes that this class never checks. A fresh instance
   * reports 0 for each until they are set.
   */
  private int pricetype;
  private BusinessUnit processBu;
  private int serviceType;
  private boolean active;

  public CostPriceList() {
  }

  public CostPriceList(long id) {
    setID(id);
  }

  public String getCode() {
    return code;
  }

  public List getCostPriceListDetails() {
    return costPriceListDetails;
  }

  public Currency getCurrency() {
    return currency;
  }

  public String getDescription() {
    return description;
  }

  public BusinessUnit getInternalProcessBu() {
    return internalProcessBu;
  }

  public BusinessUnit getInvoiceBu() {
    return invoiceBu;
  }

  public int getPricetype() {
    return pricetype;
  }

  public BusinessUnit getProcessBu() {
    return processBu;
  }

  public int getServiceType() {
    return serviceType;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setCostPriceListDetails(List costPriceListDetails) {
    this.costPriceListDetails = costPriceListDetails;
  }

  public void setCurrency(Currency currency) {
    this.currency = currency;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setInternalProcessBu(BusinessUnit internalProcessBu) {
    this.internalProcessBu = internalProcessBu;
  }

  public void setInvoiceBu(BusinessUnit invoiceBu) {
    this.invoiceBu = invoiceBu;
  }

  public void setPricetype(int pricetype) {
    this.pricetype = pricetype;
  }

  public void setProcessBu(BusinessUnit processBu) {
    this.processBu = processBu;
  }

  public void setServiceType(int serviceType) {
    this.serviceType = serviceType;
  }
}
