package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * The adjustments of an invoice line (table INVOICELINEADJUST): each one an amount and billed
 * quantity with its reason, as an invoice line carries them (adjustmentAmount,
 * adjustmentBilledQty, adjustmentReason).
 */
@Repository
@Scope("prototype")
public class PDInvoiceLineAdjust extends PersistenceDelegate<PersistentObject> implements IPDInvoiceLineAdjust {

	/**
	 * The adjustments of invoice line id become those of the list (InvoiceLine objects): the
	 * stored ones are replaced, so deleted and changed ones go and new ones come; an empty or null
	 * list leaves the line without adjustments.
	 */
	@Override
	public void storeAll(long id, List list) throws ServerArchipelException {
		// Stored rows are deleted first, so a null or empty list leaves the line with no
		// adjustments and no old row survives beside the new ones.
		execute("delete from INVOICELINEADJUST where INVOICELINE_ID = ?", id);
		if (list == null) {
			return;
		}
		for (Object o : list) {
			InvoiceLine adjustment = (InvoiceLine) o;
			// Each row takes a fresh ID. A missing reason stores a null reason column, and without
			// a session the user ID stored is 0.
			execute("insert into INVOICELINEADJUST (INVOICELINEADJUST_ID, INVOICELINE_ID, ADJUSTMENTAMOUNT, ADJUSTMENTBILLEDQTY, REASONCODE_ID, "
					+ "SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?)", getTableNextID("INVOICELINEADJUST"), id, adjustment.getAdjustmentAmount(),
					adjustment.getAdjustmentBilledQty(), adjustment.getAdjustmentReason() == null ? null : adjustment.getAdjustmentReason().getID(),
					getSession() == null ? 0L : getSession().getSysUserProfile().getID(), new java.sql.Timestamp(System.currentTimeMillis()));
		}
	}
}
