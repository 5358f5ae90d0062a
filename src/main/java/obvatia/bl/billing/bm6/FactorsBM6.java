package obvatia.bl.billing.bm6;

import java.io.Serializable;

/**
 * The current Billing Method 6 factors of a customer's product line: its level.
 */
public class FactorsBM6 implements Serializable {

  private static final long serialVersionUID = 1L;

  private LevelBM6 levelBM6;

  public LevelBM6 getLevelBM6() {
    return levelBM6;
  }

  /**
   * Two setters share this name, so a call with a bare null literal is ambiguous and needs a cast.
   */
  public void setLevelBM6(LevelBM6 levelBM6) {
    this.levelBM6 = levelBM6;
  }

  /** The level by its code (null: none); its one-off multiplier is not known then. */
  public void setLevelBM6(String levelCode) {
    this.levelBM6 = levelCode == null ? null : new LevelBM6(levelCode);
  }
}
