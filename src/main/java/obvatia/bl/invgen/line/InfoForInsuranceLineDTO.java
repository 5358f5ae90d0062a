/*
 * Holds an invoice line subtype number and its description as a serializable value pair.
 */
package obvatia.bl.invgen.line;

import java.io.Serializable;

/**
 * InfoForInsuranceLineDTO.
 */
public class InfoForInsuranceLineDTO implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Defaults to 0 when never set.
   */
  private int invLineSubType;

  public int getInvLineSubType() {
    return invLineSubType;
  }

  public void setInvLineSubType(int invLineSubType) {
    this.invLineSubType = invLineSubType;
  }


  /** Description of the insurance line subtype. */
  private String description;

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
