/*
 * Soil count holding its lines and a status. processCompleteSoilCount in
 * SettlementAndSoilCountProcessing returns early when the status is already completed, and
 * otherwise sets that status and stores the count.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * SoilCount.
 */
public class SoilCount extends PersistentObject {

  private static final long serialVersionUID = 1L;

  /**
   * Starts as an empty list, so a new count never returns null here, though the setter can replace
   * it with null.
   */
  private ArrayList<SoilCountLine> allSoilLines = new ArrayList<>();

  public SoilCount() {
    super();
  }

  public SoilCount(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public ArrayList<SoilCountLine> getAllSoilLines() {
    return allSoilLines;
  }

  public void setAllSoilLines(ArrayList<SoilCountLine> allSoilLines) {
    this.allSoilLines = allSoilLines;
  }


  /** Status of the soil count (2 completed). */
  private int status;

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }
}
