/*
 * Returns what a mat scan yields: a unique item ID, customer, product, section and location
 * strings, a current route control ID, an active stock location ID, a pool-item flag, a status
 * description and an error code.
 */
package obvatia.dto.bpa.response;

import java.io.Serializable;

/**
 * Data of a BPAScanMatResponseDTO.
 */
public class BPAScanMatResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * uniqueItemId, currentRouteControlID and activeStockLocationId match same-named long fields
	 * in BPAStoreMatRequestDTO, so a caller can copy them across one to one.
	 */
	private long uniqueItemId;
	private String customer;
	private String errorCode;
	private long currentRouteControlID;
	private long activeStockLocationId;
	private String section;
	private String location;
	/**
	 * Primitive boolean, so it reads false unless set true; the getter follows the isX bean form.
	 */
	private boolean scanPoolItem;
	private String logoMatStatusDesc;

	public long getUniqueItemId() {
		return uniqueItemId;
	}

	public void setUniqueItemId(long uniqueItemId) {
		this.uniqueItemId = uniqueItemId;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public long getCurrentRouteControlID() {
		return currentRouteControlID;
	}

	public void setCurrentRouteControlID(long currentRouteControlID) {
		this.currentRouteControlID = currentRouteControlID;
	}

	public long getActiveStockLocationId() {
		return activeStockLocationId;
	}

	public void setActiveStockLocationId(long activeStockLocationId) {
		this.activeStockLocationId = activeStockLocationId;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public boolean isScanPoolItem() {
		return scanPoolItem;
	}

	public void setScanPoolItem(boolean scanPoolItem) {
		this.scanPoolItem = scanPoolItem;
	}

	public String getLogoMatStatusDesc() {
		return logoMatStatusDesc;
	}

	public void setLogoMatStatusDesc(String logoMatStatusDesc) {
		this.logoMatStatusDesc = logoMatStatusDesc;
	}

	/**
	 * Declared after the other accessors but an ordinary property, null until set.
	 */
	private String product;
	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

}
