/*
 * Holds one product's id, code and description, the id of its customer product and a bundle size.
 * Values pass through unchanged.
 */
package obvatia.dto.la;


/**
 * A product (customer product) as the Linen Assistant shows it.
 */
public class LAProductDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String code;
	private String description;
	private long customerProductID;
	/**
	 * An int that reads 0 until set. Nothing here rejects 0 or a negative size, so code that
	 * divides by it must check it first.
	 */
	private int bundleSize;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getCustomerProductID() {
		return customerProductID;
	}

	public void setCustomerProductID(long customerProductID) {
		this.customerProductID = customerProductID;
	}

	public int getBundleSize() {
		return bundleSize;
	}

	public void setBundleSize(int bundleSize) {
		this.bundleSize = bundleSize;
	}

}
