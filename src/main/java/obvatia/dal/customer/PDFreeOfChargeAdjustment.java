package obvatia.dal.customer;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;

/**
 * Persistence delegate for FREEOFCHARGEADJUSTMENT rows: quantities of a distribution-point product
 * line that are delivered free of charge.
 */
@Repository
@Scope("prototype")
public class PDFreeOfChargeAdjustment extends PersistenceDelegate<PersistentObject> implements IPDFreeOfChargeAdjustment {

	/** The free-of-charge quantity of the distribution-point product line; 0 when none is set. */
	public int getFreeOfChargeAmountPerPLPDip(long productListPerDistribPointID) throws ServerArchipelException {
		// Math.max makes a negative total read as 0: adjustments of 5 and -8 give -3 and return 0.
		// The cast to int keeps only the low 32 bits of a total too large for an int.
		return (int) Math.max(0, id("select sum(QUANTITY) from FREEOFCHARGEADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = ?",
				productListPerDistribPointID));
	}
}
