package obvatia.dto.msl.reponse;


/**
 * Data of a MslMatCarryUnitContentsResponseDTO.
 */
public class MslMatCarryUnitContentsResponseDTO extends MSLBasicResponseDTO {

	private static final long serialVersionUID = 1L;




}
