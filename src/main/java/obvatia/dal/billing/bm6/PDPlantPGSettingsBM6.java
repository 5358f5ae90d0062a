package obvatia.dal.billing.bm6;

import obvatia.bl.billing.bm6.PlantPGSettingsBM6;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/** PLANTPGSETTINGSBM6 rows: the BM6 settings of a product group at a plant (BillingMethod6Mgr). */
@Repository
@Scope("prototype")
public class PDPlantPGSettingsBM6 extends PDSettingsBM6<PlantPGSettingsBM6> implements IPDPlantPGSettingsBM6 {

  /**
   * The table name sets every statement and the id column, PLANTPGSETTINGSBM6_ID.
   */
  public PDPlantPGSettingsBM6() {
    super("PLANTPGSETTINGSBM6");
  }
}
