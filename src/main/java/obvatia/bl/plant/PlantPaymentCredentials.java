package obvatia.bl.plant;

/**
 * GENERATED-DRAFT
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
