/*
 * Returns a list of BPARouteControlDTO entries plus an error code. The list is held by reference,
 * so changes made through the getter's result show in this object; both fields are null until set.
 */
package obvatia.dto.bpa.response;

import java.io.Serializable;
import java.util.List;

/**
 * Data of a BPARouteControlsResponseDTO.
 */
public class BPARouteControlsResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<BPARouteControlDTO> routeControlsList;
	private String errorCode;

	public List<BPARouteControlDTO> getRouteControlsList() {
		return routeControlsList;
	}

	public void setRouteControlsList(List<BPARouteControlDTO> routeControlsList) {
		this.routeControlsList = routeControlsList;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

}
