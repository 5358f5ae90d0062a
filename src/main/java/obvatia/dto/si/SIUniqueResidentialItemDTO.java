/*
 * Serializable bean carrying one item's numeric id, its primary ID string, the client name and the
 * product code and description; every field is set on its own and nothing is validated.
 */
package obvatia.dto.si;


/**
 * A unique residential item (client item) shown by the SI tag app.
 */
public class SIUniqueResidentialItemDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive long, so it reads 0 until set rather than null.
	 */
	private long id;
	/**
	 * The String fields from here on stay null until set.
	 */
	private String primaryID;
	private String clientName;
	private String productCode;
	private String productDescription;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

}
