package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.PersistentObjectDesc;

/**
 * A scan transaction type (inscan, outscan, flag scan, ...) with its code and per-language
 * descriptions (TRANSACTIONTYPE, TRANSACTIONTYPE_DESC).
 */
public class TransactionType extends PersistentObjectDesc implements Serializable {

  private static final long serialVersionUID = 1L;

  public TransactionType() {
  }

  /**
   * Sets only the ID, so the object can serve as a reference; code and description stay null.
   */
  public TransactionType(long id) {
    setID(id);
  }

  private String code;

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  /**
   * Holds a single language's text; loading for another language replaces it.
   */
  private String description;

  /** The description in the session's language, as loaded with the transaction type. */
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
