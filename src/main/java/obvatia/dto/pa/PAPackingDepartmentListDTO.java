/*
 * Returns an error code text and a list of PAPlantDepartmentDTO entries, the same element type
 * that PALoginResponseDTO uses for plantDeparmentList.
 */
package obvatia.dto.pa;

import java.io.Serializable;
import java.util.List;

/**
 * Data of a PAPackingDepartmentListDTO.
 */
public class PAPackingDepartmentListDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorCode;
	/**
	 * Stored and returned by reference; null until setPackingDepartmentList is called.
	 */
	private List<PAPlantDepartmentDTO> packingDepartmentList;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public List<PAPlantDepartmentDTO> getPackingDepartmentList() {
		return packingDepartmentList;
	}

	public void setPackingDepartmentList(List<PAPlantDepartmentDTO> packingDepartmentList) {
		this.packingDepartmentList = packingDepartmentList;
	}

}
