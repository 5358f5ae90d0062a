package obvatia.dal.billing.bm6;

import obvatia.bl.billing.bm6.PlantProdSettingsBM6;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/** PLANTPRODSETTINGSBM6 rows: the BM6 settings of a product at a plant (BillingMethod6Mgr). */
@Repository
@Scope("prototype")
public class PDPlantProdSettingsBM6 extends PDSettingsBM6<PlantProdSettingsBM6> implements IPDPlantProdSettingsBM6 {

  /**
   * The table name sets every statement and the id column, PLANTPRODSETTINGSBM6_ID.
   */
  public PDPlantProdSettingsBM6() {
    super("PLANTPRODSETTINGSBM6");
  }
}
