package obvatia.bl.scan;

/**
 * GENERATED-DRAFT
 */
public class ScanProceduresHelper {

  public void initialize(Object object) {
    // TODO-GEN
  }
}
