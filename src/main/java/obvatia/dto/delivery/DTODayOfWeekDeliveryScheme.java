package obvatia.dto.delivery;

/**
 * GENERATED-DRAFT
 */
public class DTODayOfWeekDeliveryScheme {

}
