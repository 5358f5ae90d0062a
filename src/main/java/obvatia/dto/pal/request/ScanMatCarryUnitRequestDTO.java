package obvatia.dto.pal.request;

/**
 * Data of a ScanMatCarryUnitRequestDTO: the same scanned carry unit request as MSL's.
 */
public class ScanMatCarryUnitRequestDTO extends obvatia.dto.msl.request.ScanMatCarryUnitRequestDTO {

	/**
	 * Adds no fields of its own beyond the MSL request it extends.
	 */
	private static final long serialVersionUID = 1L;

}
