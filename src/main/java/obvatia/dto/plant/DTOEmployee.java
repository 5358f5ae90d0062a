package obvatia.dto.plant;

/**
 * GENERATED-DRAFT
 */
public class DTOEmployee {

}
