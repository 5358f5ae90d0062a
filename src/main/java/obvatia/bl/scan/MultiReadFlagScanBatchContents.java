package obvatia.bl.scan;

/**
 * GENERATED-DRAFT
 */
public class MultiReadFlagScanBatchContents {

}
