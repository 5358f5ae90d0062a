/*
 * Carries two values, a stop ID and a short quantity, as a serializable bean; both are primitives,
 * so an unset ID or quantity reads as 0 rather than null.
 */
package obvatia.dto.bpa.request;

import java.io.Serializable;

/**
 * Data of a BPAShortPack2RequestDTO.
 */
public class BPAShortPack2RequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long routeControlBulkPackingStopID;
	private int quantityShort;

	public long getRouteControlBulkPackingStopID() {
		return routeControlBulkPackingStopID;
	}

	public void setRouteControlBulkPackingStopID(long routeControlBulkPackingStopID) {
		this.routeControlBulkPackingStopID = routeControlBulkPackingStopID;
	}

	public int getQuantityShort() {
		return quantityShort;
	}

	public void setQuantityShort(int quantityShort) {
		this.quantityShort = quantityShort;
	}

}
