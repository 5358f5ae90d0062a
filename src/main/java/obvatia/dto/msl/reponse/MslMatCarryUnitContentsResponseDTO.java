package obvatia.dto.msl.reponse;


/**
 * Data of a MslMatCarryUnitContentsResponseDTO.
 */
public class MslMatCarryUnitContentsResponseDTO extends MSLBasicResponseDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed as ArrayList rather than List, so callers must pass an ArrayList; it stays null until
	 * set.
	 */
	private java.util.ArrayList<String> matIDCodes;

	/** The ID codes of the mats on the carry unit. */
	public java.util.ArrayList<String> getMatIDCodes() {
		return matIDCodes;
	}

	public void setMatIDCodes(java.util.ArrayList<String> matIDCodes) {
		this.matIDCodes = matIDCodes;
	}
}
