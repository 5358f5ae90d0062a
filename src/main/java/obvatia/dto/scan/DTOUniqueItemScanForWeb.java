package obvatia.dto.scan;

/**
 * DTOUniqueItemScanForWeb of the delivery, scanning and plant part, written from its callers.
 */
public class DTOUniqueItemScanForWeb {

}
