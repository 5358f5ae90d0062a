package obvatia.dto.pa;

import java.io.Serializable;

/**
 * Data of a PARouteControlDTO.
 */
public class PARouteControlDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long routeControlID;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

}
