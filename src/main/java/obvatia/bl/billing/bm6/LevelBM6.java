package obvatia.bl.billing.bm6;

import java.io.Serializable;

/**
 * A Billing Method 6 level of a contract product (its code, as CONTRACTPRODUCTBM6.LEVELBM6 holds
 * it) with the price multiplier of one-off orders at that level (null when none is set).
 */
public class LevelBM6 implements Serializable {

  private static final long serialVersionUID = 1L;

  private String code;
  /**
   * Double rather than double so that null can mean no multiplier is set. Unboxing a null value
   * throws NullPointerException, so check before using it.
   */
  private Double oneOffPriceMultiplier;

  public LevelBM6() {
  }

  public LevelBM6(String code) {
    this.code = code;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public Double getOneOffPriceMultiplier() {
    return oneOffPriceMultiplier;
  }

  public void setOneOffPriceMultiplier(Double oneOffPriceMultiplier) {
    this.oneOffPriceMultiplier = oneOffPriceMultiplier;
  }
}
