/*
 * Stores the item's own long ID and a separate primary ID string, a client ID, and the assigned
 * product, size definition and finishing method as bare long IDs. Every member is a plain accessor
 * with no checks.
 */
package obvatia.dto.pwb;

import java.io.Serializable;

/**
 * Data of a DTOUniqueResidentialItemWeb: a residential item as the web portal lists it, with the
 * product, size and finishing method it is assigned to.
 */
public class DTOUniqueResidentialItemWeb implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 until set. The class cannot tell an unset ID from an ID that really is 0.
	 */
	private long uniqueResidentialItemId;
	/**
	 * A String, unlike uniqueResidentialItemId, so the two are separate identifiers and neither is
	 * derived from the other.
	 */
	private String primaryId;
	private long clientId;
	/**
	 * Product, size definition and finishing method are kept as IDs only, so turning them into
	 * objects is left to the caller.
	 */
	private long productId;
	private long sizeDefinitionId;
	private long finishingMethodId;

	public long getUniqueResidentialItemId() {
		return uniqueResidentialItemId;
	}

	public void setUniqueResidentialItemId(long uniqueResidentialItemId) {
		this.uniqueResidentialItemId = uniqueResidentialItemId;
	}

	public String getPrimaryId() {
		return primaryId;
	}

	public void setPrimaryId(String primaryId) {
		this.primaryId = primaryId;
	}

	public long getClientId() {
		return clientId;
	}

	public void setClientId(long clientId) {
		this.clientId = clientId;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public long getSizeDefinitionId() {
		return sizeDefinitionId;
	}

	public void setSizeDefinitionId(long sizeDefinitionId) {
		this.sizeDefinitionId = sizeDefinitionId;
	}

	public long getFinishingMethodId() {
		return finishingMethodId;
	}

	public void setFinishingMethodId(long finishingMethodId) {
		this.finishingMethodId = finishingMethodId;
	}
}
