/*
 * Returns a route-finished flag, an error code and a list of BPARouteControlBulkPacking lines as a
 * serializable bean.
 */
package obvatia.dto.bpa.response;

import java.util.List;
import java.io.Serializable;

/**
 * Data of a BPABulkPackingLineReponseDTO.
 */
public class BPABulkPackingLineReponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean routeFinished;
	private String errorCode;

	public boolean isRouteFinished() {
		return routeFinished;
	}

	public void setRouteFinished(boolean routeFinished) {
		this.routeFinished = routeFinished;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * The list is stored by reference and stays null until set; Java serialization of the response
	 * needs the list's runtime class to be serializable as well.
	 */
	private List<BPARouteControlBulkPacking> rcBulkPackingList;
	public List<BPARouteControlBulkPacking> getRcBulkPackingList() {
		return rcBulkPackingList;
	}

	public void setRcBulkPackingList(List<BPARouteControlBulkPacking> rcBulkPackingList) {
		this.rcBulkPackingList = rcBulkPackingList;
	}

}
