package obvatia.dto.plant;

/**
 * DTOEmployee of the delivery, scanning and plant part, written from its callers.
 */
public class DTOEmployee {

}
