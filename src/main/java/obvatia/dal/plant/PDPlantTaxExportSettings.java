package obvatia.dal.plant;

/**
 * GENERATED-DRAFT
 */
public class PDPlantTaxExportSettings {

  public void updateReqSeqNo(long id, long iD) {
    // TODO-GEN
  }
}
