package obvatia.bl.plant;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

/**
 * The credentials of a plant at its card payment gateway (CardConnect): merchant ID, user name, password and
 * the gateway URL. The ID is the plant's; merchant ID, user name and password are stored encrypted.
 */
public class PlantPaymentCredentials extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private String merchantID;
  /**
   * Held as the string it is given; this class neither encrypts nor decrypts anything.
   */
  private String password;
  /**
   * The gateway URL is not among the values the class comment lists as encrypted.
   */
  private String url;
  private String username;

  public PlantPaymentCredentials() {
  }

  /**
   * The plant's ID becomes this object's own ID, so the credentials are keyed by plant, not by a
   * key of their own.
   */
  public PlantPaymentCredentials(long plantID) {
    setID(plantID);
  }

  public String getMerchantID() {
    return merchantID;
  }

  public void setMerchantID(String merchantID) {
    this.merchantID = merchantID;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }
}
