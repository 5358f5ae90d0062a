/*
 * Serializable bean holding a route control's ID, its route code and description, a route date and
 * the driver's name, each set and read with no validation.
 */
package obvatia.dto.tla;


/**
 * Basic information of a route control, for the TLA app.
 */
public class TLARouteInfoDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long routeControlID;
	private String routeCode;
	private String routeDescription;
	/**
	 * Kept as a long rather than a date type, so its unit and time zone are left to the code that
	 * fills and reads it.
	 */
	private long routeDate;
	private String driverName;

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

	public long getRouteDate() {
		return routeDate;
	}

	public void setRouteDate(long routeDate) {
		this.routeDate = routeDate;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

}
