package obvatia.dto.msl.reponse;

import obvatia.dto.pal.response.PALBasicResponseDTO;

/**
 * Data of a MSLBasicResponseDTO: the answer fields of the mat transport apps, as for PAL.
 */
public class MSLBasicResponseDTO extends PALBasicResponseDTO {

	/**
	 * Adds no fields of its own; MSL responses extend it rather than PALBasicResponseDTO directly.
	 */
	private static final long serialVersionUID = 1L;

}
