/*
 * Serializable value of one route control with nothing beyond plain accessors;
 * PARouteControlListDTO carries a list of these.
 */
package obvatia.dto.pa;

import java.io.Serializable;

/**
 * A route control the Packing Assistant can pack: its id, route code and description.
 */
public class PARouteControlDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive long, so an unset id reads as 0 rather than null.
	 */
	private long routeControlID;
	private String routeCode;
	private String routeDescription;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public String getRouteCode() {
		return routeCode;
	}

	public void setRouteCode(String routeCode) {
		this.routeCode = routeCode;
	}

	public String getRouteDescription() {
		return routeDescription;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
	}

}
