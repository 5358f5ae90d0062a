package obvatia.bl.billing.bm6;

import java.io.Serializable;

/**
 * FactorsBM6.
 */
public class FactorsBM6 implements Serializable {

  private static final long serialVersionUID = 1L;

  private String levelBM6;

  public String getLevelBM6() {
    return levelBM6;
  }

  public void setLevelBM6(String levelBM6) {
    this.levelBM6 = levelBM6;
  }

}
