/*
 * Serializable bean holding a filter selection as three long IDs: a product group, a product and a
 * size definition, each set and read on its own.
 */
package obvatia.dto.uhf;

import java.io.Serializable;

/**
 * Data of a FilterOptionsMonitorSelectionDTO.
 */
public class FilterOptionsMonitorSelectionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive longs, so an unset ID reads 0.
	 */
	private long productGroupID;
	private long productID;
	private long sizeDefinitionID;

	public long getProductGroupID() {
		return productGroupID;
	}

	public void setProductGroupID(long productGroupID) {
		this.productGroupID = productGroupID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

}
