/*
 * Record of a safety check with a code, a description and an int frequency, all written through
 * setters; fillDefaultValues leaves them null, null and 0.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * SafetyCheck.
 */
public class SafetyCheck extends PersistentObject {

  private static final long serialVersionUID = 1L;


  public SafetyCheck() {
    super();
  }

  public SafetyCheck(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }


  private String code;

  public void setCode(String code) {
    this.code = code;
  }

  private String description;

  public void setDescription(String description) {
    this.description = description;
  }

  private int frequency;

  public void setFrequency(int frequency) {
    this.frequency = frequency;
  }
}
