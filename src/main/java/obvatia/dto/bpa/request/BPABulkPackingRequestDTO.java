/*
 * Wraps a single route control id in a request object.
 */
package obvatia.dto.bpa.request;

import java.io.Serializable;

/**
 * Data of a BPABulkPackingRequestDTO.
 */
public class BPABulkPackingRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Held as an int here, while other request classes use long for route control ids, so values
	 * above 2147483647 cannot be carried.
	 */
	private int routeControlId;

	public int getRouteControlId() {
		return routeControlId;
	}

	public void setRouteControlId(int routeControlId) {
		this.routeControlId = routeControlId;
	}

}
