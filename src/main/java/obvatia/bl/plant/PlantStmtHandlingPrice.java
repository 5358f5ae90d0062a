package obvatia.bl.plant;

/**
 * GENERATED-DRAFT
 */
public class PlantStmtHandlingPrice {

}
