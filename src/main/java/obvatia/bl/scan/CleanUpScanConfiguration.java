/*
 * Carries one clean-up rule as plain fields: the plant and transaction type it applies to, the two
 * retention limits and a garment-scan flag. No accessor checks its value, so zero or negative week
 * and scan counts pass through unchanged to whatever code applies the rule.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/**
 * How long the scans of one transaction type are kept in a plant (CLEANUPSCANCONFIGURATION): scans older than cleanScansUpToWeek weeks are deleted, but at least minNoScansRemaining scans per item stay.
 */
public class CleanUpScanConfiguration extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private Plant plant;
  private TransactionType transactionType;
  private int cleanScansUpToWeek;
  /**
   * An int that reads 0 until set, and no minimum is enforced here.
   */
  private int minNoScansRemaining;
  /**
   * A plain flag that reads false until set, and this class does not read it itself.
   */
  private boolean garmentScan;

  public CleanUpScanConfiguration() {
  }

  public CleanUpScanConfiguration(long id) {
    setID(id);
  }

  public Plant getPlant() {
    return plant;
  }

  public void setPlant(Plant plant) {
    this.plant = plant;
  }

  public TransactionType getTransactionType() {
    return transactionType;
  }

  public void setTransactionType(TransactionType transactionType) {
    this.transactionType = transactionType;
  }

  public int getCleanScansUpToWeek() {
    return cleanScansUpToWeek;
  }

  public void setCleanScansUpToWeek(int cleanScansUpToWeek) {
    this.cleanScansUpToWeek = cleanScansUpToWeek;
  }

  public int getMinNoScansRemaining() {
    return minNoScansRemaining;
  }

  public void setMinNoScansRemaining(int minNoScansRemaining) {
    this.minNoScansRemaining = minNoScansRemaining;
  }

  public boolean isGarmentScan() {
    return garmentScan;
  }

  public void setGarmentScan(boolean garmentScan) {
    this.garmentScan = garmentScan;
  }
}
