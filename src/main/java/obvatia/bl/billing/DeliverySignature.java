/*
 * Persistent record of a delivery signature: the signer's identification, a barcode with its scan
 * time and a scanned flag, and the Stop it belongs to. It only stores values; nothing ties
 * scannedYN to scanTimestamp, so they agree only if the caller sets both.
 */
package obvatia.bl.billing;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * DeliverySignature.
 */
public class DeliverySignature extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private String personIdentification;

  public DeliverySignature() {
    super();
  }

  public DeliverySignature(long id) {
    super(id);
  }

  /**
   * Sets nothing, so every reference stays null and scannedYN false until set.
   */
  public void fillDefaultValues() {
  }

  public String getPersonIdentification() {
    return personIdentification;
  }

  public void setPersonIdentification(String personIdentification) {
    this.personIdentification = personIdentification;
  }


  private String barcode;

  public String getBarcode() {
    return barcode;
  }

  public void setBarcode(String barcode) {
    this.barcode = barcode;
  }

  private Timestamp scanTimestamp;

  public Timestamp getScanTimestamp() {
    return scanTimestamp;
  }

  public void setScanTimestamp(Timestamp scanTimestamp) {
    // Keeps the Timestamp object passed in, so a later change the caller makes to that object
    // shows here too.
    this.scanTimestamp = scanTimestamp;
  }

  private boolean scannedYN;

  public boolean isScannedYN() {
    return scannedYN;
  }

  public void setScannedYN(boolean scannedYN) {
    this.scannedYN = scannedYN;
  }

  private Stop stop;

  public Stop getStop() {
    return stop;
  }

  public void setStop(Stop stop) {
    this.stop = stop;
  }
}
