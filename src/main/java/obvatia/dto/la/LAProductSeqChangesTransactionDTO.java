package obvatia.dto.la;

import java.io.Serializable;

/**
 * Data of a LAProductSeqChangesTransactionDTO.
 */
public class LAProductSeqChangesTransactionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Nothing here checks that the product line belongs to this consumption point; both IDs are 0
	 * until set.
	 */
	private long consumptionPointID;
	/** The product line of the consumption point; the order of the changes is the point's new count order. */
	private long productListPerDistributionPointID;

	public long getConsumptionPointID() {
		return consumptionPointID;
	}

	public void setConsumptionPointID(long consumptionPointID) {
		this.consumptionPointID = consumptionPointID;
	}

	public long getProductListPerDistributionPointID() {
		return productListPerDistributionPointID;
	}

	public void setProductListPerDistributionPointID(long productListPerDistributionPointID) {
		this.productListPerDistributionPointID = productListPerDistributionPointID;
	}
}
