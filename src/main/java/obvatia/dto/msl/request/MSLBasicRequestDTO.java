package obvatia.dto.msl.request;

import obvatia.dto.pal.request.PALBasicRequestDTO;

/**
 * Data of a MSLBasicRequestDTO: the business unit and workstation of the mat transport apps' requests, as for PAL.
 */
public class MSLBasicRequestDTO extends PALBasicRequestDTO {

	/**
	 * Adds no fields of its own; MSL requests extend it rather than PALBasicRequestDTO directly.
	 */
	private static final long serialVersionUID = 1L;

}
