package obvatia.bl.scan;

/**
 * GENERATED-DRAFT
 */
public class ScanException extends Exception {

}
