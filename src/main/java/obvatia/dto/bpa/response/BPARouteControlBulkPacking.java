/*
 * Describes one packing line: its ID, a stop ID and stop number, a type code, product, size,
 * colour, customer and location text, a bundle size and two counts, the quantity to be packed and
 * the quantity already packed. It is the element type of the list in BPABulkPackingLineReponseDTO.
 */
package obvatia.dto.bpa.response;

import java.io.Serializable;

/**
 * Data of a BPARouteControlBulkPacking.
 */
public class BPARouteControlBulkPacking implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Read and written by two accessor pairs, getID/setID and getId/setId, which share this one
	 * field; a change through either pair shows in the other.
	 */
	private long id;
	private long stopID;
	private int stopNumber;
	private int type;
	private String productCode;
	private String productDesc;
	private String sizeDesc;
	private String color;
	private String customerName;
	private String location;
	private int bundleSize;
	/**
	 * Kept apart from quantityPacked; nothing here compares the two, so a caller works out what is
	 * left itself, e.g. 10 to pack and 4 packed leaves 6.
	 */
	private int quantityToBePacked;
	private int quantityPacked;

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public long getStopID() {
		return stopID;
	}

	public void setStopID(long stopID) {
		this.stopID = stopID;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getSizeDesc() {
		return sizeDesc;
	}

	public void setSizeDesc(String sizeDesc) {
		this.sizeDesc = sizeDesc;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getBundleSize() {
		return bundleSize;
	}

	public void setBundleSize(int bundleSize) {
		this.bundleSize = bundleSize;
	}

	public int getQuantityToBePacked() {
		return quantityToBePacked;
	}

	public void setQuantityToBePacked(int quantityToBePacked) {
		this.quantityToBePacked = quantityToBePacked;
	}

	public int getQuantityPacked() {
		return quantityPacked;
	}

	public void setQuantityPacked(int quantityPacked) {
		this.quantityPacked = quantityPacked;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

}
