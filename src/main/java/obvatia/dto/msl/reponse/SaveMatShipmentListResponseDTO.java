package obvatia.dto.msl.reponse;


/**
 * Data of a SaveMatShipmentListResponseDTO.
 */
public class SaveMatShipmentListResponseDTO extends MSLBasicResponseDTO {

	/**
	 * Adds no fields; the answer is carried wholly by the inherited MSL response fields.
	 */
	private static final long serialVersionUID = 1L;




}
