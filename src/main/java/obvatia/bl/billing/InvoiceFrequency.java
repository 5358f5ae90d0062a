package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObjectDesc;

/**
 * InvoiceFrequency.
 */
public class InvoiceFrequency extends PersistentObjectDesc {

  private static final long serialVersionUID = 1L;

  private String factoryDescription;
  private int invoiceFrequencyNumber;
  private int priceFrequencyNumber;
  private boolean defaultValue;

  public InvoiceFrequency() {
    super();
  }

  public InvoiceFrequency(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public String getFactoryDescription() {
    return factoryDescription;
  }

  public void setFactoryDescription(String factoryDescription) {
    this.factoryDescription = factoryDescription;
  }

  public int getInvoiceFrequencyNumber() {
    return invoiceFrequencyNumber;
  }

  public void setInvoiceFrequencyNumber(int invoiceFrequencyNumber) {
    this.invoiceFrequencyNumber = invoiceFrequencyNumber;
  }

  public int getPriceFrequencyNumber() {
    return priceFrequencyNumber;
  }

  public void setPriceFrequencyNumber(int priceFrequencyNumber) {
    this.priceFrequencyNumber = priceFrequencyNumber;
  }

  /**
   * The accessors are isDefault/setDefault over a field named defaultValue, because default is a
   * Java keyword.
   */
  public boolean isDefault() {
    return defaultValue;
  }

  public void setDefault(boolean defaultValue) {
    this.defaultValue = defaultValue;
  }









  /**
   * The date that lies the given number of invoice periods after (or, for a negative count, before)
   * the given date. The frequency number is the period length in weeks; 0 (direct invoicing) has no
   * period, so the date itself is returned.
   */
  public Date getNextDateForFrequency(Date date, int periods) {
    // A null date, a frequency of 0 or less, or zero periods return the given date object itself,
    // not a copy.
    if (date == null || invoiceFrequencyNumber <= 0 || periods == 0) {
      return date;
    }
    // Cast to long before multiplying, so a large count cannot overflow int. Example: frequency 4
    // with periods -2 moves the date 8 weeks back.
    return Date.valueOf(date.toLocalDate().plusWeeks((long) invoiceFrequencyNumber * periods));
  }

  /** Loss periods of the frequency. */
  private java.util.ArrayList invoiceFrequencyLossPeriods;

  /**
   * Raw list, stored and returned as given; its element type is not checked.
   */
  public java.util.ArrayList getInvoiceFrequencyLossPeriods() {
    return invoiceFrequencyLossPeriods;
  }

  public void setInvoiceFrequencyLossPeriods(java.util.ArrayList invoiceFrequencyLossPeriods) {
    this.invoiceFrequencyLossPeriods = invoiceFrequencyLossPeriods;
  }
}
