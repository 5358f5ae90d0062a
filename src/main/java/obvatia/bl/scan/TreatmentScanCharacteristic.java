package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Characteristic;

/**
 * TreatmentScanCharacteristic of the delivery, scanning and plant part, written from its callers.
 */
public class TreatmentScanCharacteristic extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private TreatmentScan treatmentScan;
  private Characteristic characteristic;

  public TreatmentScanCharacteristic() {
  }

  public TreatmentScanCharacteristic(long id) {
    setID(id);
  }

  public void setTreatmentScan(TreatmentScan treatmentScan) {
    this.treatmentScan = treatmentScan;
  }

  public TreatmentScan getTreatmentScan() {
    return treatmentScan;
  }

  /** The characteristic chosen for the treatment scan. */
  public Characteristic getCharacteristic() {
    return characteristic;
  }

  public void setCharacteristic(Characteristic characteristic) {
    this.characteristic = characteristic;
  }
}
