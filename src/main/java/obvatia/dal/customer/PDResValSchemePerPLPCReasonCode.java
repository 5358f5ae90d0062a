package obvatia.dal.customer;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ResidualValueScheme;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;

/**
 * Persistence delegate for RESVALSCHEMEPERPLPCREASONCODE rows: the residual-value scheme that a
 * product line uses for a reason code (e.g. loss or damage).
 */
@Repository
@Scope("prototype")
public class PDResValSchemePerPLPCReasonCode extends PersistenceDelegate<PersistentObject> implements IPDResValSchemePerPLPCReasonCode {

	/** The scheme of the product line for the reason code, without its definition lines; null when none. */
	public ResidualValueScheme getResidualValSchemeForPLPCReasonCode(long productListPerCustomerID, long reasonCodeID) throws ServerArchipelException {
		// A negative result from id() counts as no row, the same as 0.
		long id = Math.max(0, id("select RESIDUALVALUESCHEME_ID from RESVALSCHEMEPERPLPCREASONCODE where PRODUCTLISTPERCUSTOMER_ID = ?"
				+ " and REASONCODE_ID = ?", productListPerCustomerID, reasonCodeID));
		// The scheme carries only its id; its fields and definition lines are not loaded here.
		return id > 0 ? new ResidualValueScheme(id) : null;
	}
}
