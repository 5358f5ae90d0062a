/*
 * Describes one route control: its own ID, the route's ID, code and description, a route date as a
 * long, an int status code and a number of stops, as a serializable bean listed by
 * BPARouteControlsResponseDTO.
 */
package obvatia.dto.bpa.response;


/**
 * A route control (route run of a day) that the Bulk Packing Assistant packs for.
 */
public class BPARouteControlDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long routeControlID;
	private long routeID;
	private String routeCode;
	private String routeDescription;
	/**
	 * Held as a long, not a date type; this class does no conversion, so its unit and time zone
	 * depend on whoever sets it.
	 */
	private long routeDate;
	private int status;
	private int numberOfStops;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public long getRouteID() {
		return routeID;
	}

	public void setRouteID(long routeID) {
		this.routeID = routeID;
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

	public long getRouteDate() {
		return routeDate;
	}

	public void setRouteDate(long routeDate) {
		this.routeDate = routeDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getNumberOfStops() {
		return numberOfStops;
	}

	public void setNumberOfStops(int numberOfStops) {
		this.numberOfStops = numberOfStops;
	}

}
