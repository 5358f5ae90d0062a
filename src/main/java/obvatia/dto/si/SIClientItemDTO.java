/*
 * Serializable holder that pairs a list of unique residential items with an error code, each set
 * and read through plain accessors with no checks between them.
 */
package obvatia.dto.si;

import java.io.Serializable;
import java.util.List;

/**
 * Data of a SIClientItemDTO.
 */
public class SIClientItemDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; the getter hands back this same list object.
	 */
	private List<SIUniqueResidentialItemDTO> uniqueResidentialItems;
	private String errorCode;

	public List<SIUniqueResidentialItemDTO> getUniqueResidentialItems() {
		return uniqueResidentialItems;
	}

	public void setUniqueResidentialItems(List<SIUniqueResidentialItemDTO> uniqueResidentialItems) {
		this.uniqueResidentialItems = uniqueResidentialItems;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

}
