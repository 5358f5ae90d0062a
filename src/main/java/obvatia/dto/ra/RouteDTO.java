/*
 * Carries only one numeric route id, which reads 0 until set, as a serializable read-write
 * property.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Data of a RouteDTO.
 */
public class RouteDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long originalRouteID;

	public long getOriginalRouteID() {
		return originalRouteID;
	}

	public void setOriginalRouteID(long originalRouteID) {
		this.originalRouteID = originalRouteID;
	}

}
