/*
 * Holds an item's text id code, customer id, location text, the numeric ids prodId and plpcId, and
 * two text status codes, as read-write properties with no checks.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Data of a UISItemDTO.
 */
public class UISItemDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Text, null until set. Ids here are spelled Id where most other DTOs use ID, so the getters
	 * are getCustomerId and getPlpcId, not getCustomerID.
	 */
	private String idCode;
	private long customerId;
	private String location;
	private long prodId;
	private long plpcId;
	/**
	 * Statuses are kept as text codes, unlike the int status of MatIDDTO; this class fixes no
	 * allowed codes.
	 */
	private String statusCode;
	private String serviceStatusCode;

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public long getProdId() {
		return prodId;
	}

	public void setProdId(long prodId) {
		this.prodId = prodId;
	}

	public long getPlpcId() {
		return plpcId;
	}

	public void setPlpcId(long plpcId) {
		this.plpcId = plpcId;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getServiceStatusCode() {
		return serviceStatusCode;
	}

	public void setServiceStatusCode(String serviceStatusCode) {
		this.serviceStatusCode = serviceStatusCode;
	}

}
