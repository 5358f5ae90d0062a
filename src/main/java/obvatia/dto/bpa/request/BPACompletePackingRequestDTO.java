/*
 * Asks to complete packing for one route control id, with a flag for completing short.
 */
package obvatia.dto.bpa.request;

import java.io.Serializable;

/**
 * Data of a BPACompletePackingRequestDTO.
 */
public class BPACompletePackingRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long routeControlID;
	/**
	 * Defaults to false, so a request built without setCompletedShort(true) is not marked short.
	 */
	private boolean completedShort;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public boolean isCompletedShort() {
		return completedShort;
	}

	public void setCompletedShort(boolean completedShort) {
		this.completedShort = completedShort;
	}

}
