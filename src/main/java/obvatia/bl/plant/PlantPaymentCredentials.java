package obvatia.bl.plant;

/**
 * PlantPaymentCredentials of the delivery, scanning and plant part, written from its callers.
 */
public class PlantPaymentCredentials {

  private long merchantID;
  private Object password;
  private long url;
  private Object username;

  public long getMerchantID() {
    return merchantID;
  }

  public Object getPassword() {
    return password;
  }

  public long getUrl() {
    return url;
  }

  public Object getUsername() {
    return username;
  }
}
