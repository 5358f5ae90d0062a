/*
 * Persistent holder of a decoded token string together with an error code and a message, all three
 * plain strings with no checks.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * HuTaxToken.
 */
public class HuTaxToken extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private String decodedToken;
  private String errorCode;
  private String message;

  public HuTaxToken() {
    super();
  }

  public HuTaxToken(long id) {
    super(id);
  }

  /**
   * Sets nothing, so all three strings stay null until set.
   */
  public void fillDefaultValues() {
  }

  public String getDecodedToken() {
    return decodedToken;
  }

  public void setDecodedToken(String decodedToken) {
    this.decodedToken = decodedToken;
  }

  public String getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

}
