/*
 * Persistent setting that links a plant to an invoice frequency for a document type. It also holds
 * a correction date, how many periods of historical invoice data to keep and a flag marking the
 * default frequency. It has only plain getters and setters.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/**
 * PlantInvoiceFrequency.
 */
public class PlantInvoiceFrequency extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private Date correctionDate;
  private int documentType;
  private InvoiceFrequency invoiceFrequency;
  /**
   * A count of periods as an int; this class does not define how long a period is.
   */
  private int keepHistInvDataPeriods;
  private Plant plant;
  /**
   * The default flag is a plain boolean; this class does not compare it with other rows.
   */
  private boolean defaultFrequency;

  public PlantInvoiceFrequency() {
    super();
  }

  public PlantInvoiceFrequency(long id) {
    super(id);
  }

  /**
   * Sets no defaults, so the document type and period count start at 0, the flag at false and the
   * references at null.
   */
  public void fillDefaultValues() {
  }

  public Date getCorrectionDate() {
    return correctionDate;
  }

  public void setCorrectionDate(Date correctionDate) {
    this.correctionDate = correctionDate;
  }

  public int getDocumentType() {
    return documentType;
  }

  public void setDocumentType(int documentType) {
    this.documentType = documentType;
  }

  public InvoiceFrequency getInvoiceFrequency() {
    return invoiceFrequency;
  }

  public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
    this.invoiceFrequency = invoiceFrequency;
  }

  public int getKeepHistInvDataPeriods() {
    return keepHistInvDataPeriods;
  }

  public void setKeepHistInvDataPeriods(int keepHistInvDataPeriods) {
    this.keepHistInvDataPeriods = keepHistInvDataPeriods;
  }

  public Plant getPlant() {
    return plant;
  }

  public void setPlant(Plant plant) {
    this.plant = plant;
  }

  public boolean isDefaultFrequency() {
    return defaultFrequency;
  }

  public void setDefaultFrequency(boolean defaultFrequency) {
    this.defaultFrequency = defaultFrequency;
  }

}
