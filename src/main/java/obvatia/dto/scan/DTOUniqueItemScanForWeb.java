package obvatia.dto.scan;

/**
 * GENERATED-DRAFT
 */
public class DTOUniqueItemScanForWeb {

}
