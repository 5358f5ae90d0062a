package obvatia.bl.plant;

/**
 * PlantStmtHandlingPrice of the delivery, scanning and plant part, written from its callers.
 */
public class PlantStmtHandlingPrice {

}
