/*
 * Holds one treatment scan as a plain record: the treatment type applied, the scan it belongs to,
 * the treatment date, notes and a list of characteristics. Each field is only stored and returned
 * by its accessors, with no checks or derived values, so a field that is never set stays null.
 */
package obvatia.bl.scan;

import obvatia.bl.product.TreatmentType;
import java.io.Serializable;
import java.sql.Date;
import java.util.List;
import obvatia.bl.PersistentObject;

/**
 * TreatmentScan of the delivery, scanning and plant part, written from its callers.
 */
public class TreatmentScan extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private TreatmentType treatmentType;
  /**
   * A raw list, so the compiler does not check its elements; the getter returns the same list
   * object the setter received, so changes made through either reference are seen by both.
   */
  private List allTreatmentScanCharacteristics;
  private Object notes;
  private Scan scan;
  private Date treatmentDate;

  public TreatmentScan() {
  }

  public TreatmentScan(long id) {
    setID(id);
  }

  public List getAllTreatmentScanCharacteristics() {
    return allTreatmentScanCharacteristics;
  }

  public Object getNotes() {
    return notes;
  }

  public void setScan(Scan scan) {
    this.scan = scan;
  }

  public void setTreatmentDate(Date treatmentDate) {
    this.treatmentDate = treatmentDate;
  }

  public void setNotes(Object notes) {
    this.notes = notes;
  }

  public void setAllTreatmentScanCharacteristics(List allTreatmentScanCharacteristics) {
    this.allTreatmentScanCharacteristics = allTreatmentScanCharacteristics;
  }

  public Scan getScan() {
    return scan;
  }

  public Date getTreatmentDate() {
    return treatmentDate;
  }

  public TreatmentType getTreatmentType() {
    return treatmentType;
  }

  public void setTreatmentType(TreatmentType treatmentType) {
    this.treatmentType = treatmentType;
  }
}
