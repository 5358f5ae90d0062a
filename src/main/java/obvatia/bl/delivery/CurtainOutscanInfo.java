package obvatia.bl.delivery;

/**
 * GENERATED-DRAFT
 */
public class CurtainOutscanInfo {

}
