/*
 * Serializable carrier of two independent values, read and written only through plain getters and
 * setters; nothing links the flag to the list.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.garment.WorkOrderLine;

import java.io.Serializable;
import java.util.ArrayList;

/** Whether a direct (sales) line generator runs, and the sales/credit note lines it charges. */
public class DTODirectLineGeneration implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Null until set; the getter hands back the same list object, not a copy.
   */
  private ArrayList<WorkOrderLine> salesAndCreditNotesLines;
  /**
   * Defaults to false, so a new object reads as false until the setter runs.
   */
  private boolean directLineGenerationResult;

  public ArrayList<WorkOrderLine> getSalesAndCreditNotesLines() {
    return salesAndCreditNotesLines;
  }

  public void setSalesAndCreditNotesLines(ArrayList<WorkOrderLine> salesAndCreditNotesLines) {
    this.salesAndCreditNotesLines = salesAndCreditNotesLines;
  }

  public boolean isDirectLineGenerationResult() {
    return directLineGenerationResult;
  }

  public void setDirectLineGenerationResult(boolean directLineGenerationResult) {
    this.directLineGenerationResult = directLineGenerationResult;
  }
}
