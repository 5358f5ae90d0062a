package obvatia.dal.scan;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.line.DTOUniqeItemPoolLossInvoicingInfo;
import obvatia.bl.invgen.line.DTOUniqueItemPoolLossForDirectInvoice;
import obvatia.bl.scan.UniqueItemLoss;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.rest.LostAndFoundDTO;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/** Persists the losses of unique items (UNIQUEITEMLOSS); a loss ends when the item comes back (RETURNEDDATE). */
@Repository
@Scope("prototype")
public class PDUniqueItemLoss extends PersistenceDelegate<UniqueItemLoss> implements IPDUniqueItemLoss {

	public PDUniqueItemLoss() {
		ID_TABLE = "UNIQUEITEMLOSS";
		// This column order is shared by CREATE, LOAD and readDataIntoObject, and its eight
		// columns are the reason for getParams(8).
		TABLE_FIELDS = "UNIQUEITEMLOSS_ID, COSTCENTER_ID, CREDITAMOUNT, LOSSAMOUNT, LOSSSTATUS, PROCESSBUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP";
		// CREATE lists the id first and STORE lists it last. bindFields binds only the seven
		// columns in between, starting at the index it is given.
		CREATE = "insert into UNIQUEITEMLOSS (" + TABLE_FIELDS + ") values (" + getParams(8) + ")";
		STORE = "update UNIQUEITEMLOSS set COSTCENTER_ID = ?, CREDITAMOUNT = ?, LOSSAMOUNT = ?, LOSSSTATUS = ?, PROCESSBUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEMLOSS_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from UNIQUEITEMLOSS where UNIQUEITEMLOSS_ID = ?";
		REMOVE = "delete from UNIQUEITEMLOSS where UNIQUEITEMLOSS_ID = ?";
		// The row is locked until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UNIQUEITEMLOSS where UNIQUEITEMLOSS_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, UniqueItemLoss po, long sysUserID, int i) throws SQLException {
		// A cost centre id of zero or less is written as NULL, and so is a processing business
		// unit id further down.
		bindValue(stmt, i++, po.getCostCenterID() > 0 ? Long.valueOf(po.getCostCenterID()) : null);
		stmt.setDouble(i++, po.getCreditAmount());
		stmt.setDouble(i++, po.getLossAmount());
		stmt.setInt(i++, po.getLossStatus());
		bindValue(stmt, i++, po.getProcessBuID() > 0 ? Long.valueOf(po.getProcessBuID()) : null);
		stmt.setLong(i++, sysUserID);
		// This timestamp is not written back to the object.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, UniqueItemLoss po, int startIndex) throws SQLException {
		int i = startIndex;
		po.setID(rs.getLong(i++));
		po.setCostCenterID(optLong(rs, i++));
		po.setCreditAmount(rs.getDouble(i++));
		po.setLossAmount(rs.getDouble(i++));
		po.setLossStatus(rs.getInt(i++));
		po.setProcessBuID(optLong(rs, i++));
		po.setSystemUserID(rs.getLong(i++));
		// Returns the index after the eight columns. From index 1 it returns 9, which is where
		// getUniqueItemLossToDirectInvoice reads the product.
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	public void updateUniqueItemLossReturnedDate(long uniqueItemID) throws ServerArchipelException {
		// the open losses of the item end today
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// Only open losses are changed, so calling this again leaves the losses that were already
		// ended as they are.
		execute("update UNIQUEITEMLOSS set RETURNEDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ? and RETURNEDDATE is null",
				new Date(now.getTime()), getSysUserID(), now, uniqueItemID);
	}

	@Override
	public void updateReturnedDateForInscan(long paramLong, Date paramDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateReturnedDateForInscan is not written yet");
	}

	/**
	 * The losses of pool items to invoice to the customer (of its cost centres) up to the to date, by
	 * the invoice line subtype they are billed with: 37 the losses not invoiced yet, 38 the credits of
	 * invoiced losses whose item came back.
	 */
	@Override
	public HashMap getUniqueItemLossToInvoice(long customerID, Date fromDate, Date toDate, int lossForPoolMethod) throws ServerArchipelException {
		// Every column gets the UIL. prefix, so "UNIQUEITEMLOSS_ID, COSTCENTER_ID" becomes
		// "UIL.UNIQUEITEMLOSS_ID, UIL.COSTCENTER_ID". This relies on ", " being the separator in
		// TABLE_FIELDS.
		String select = "select UIL." + TABLE_FIELDS.replace(", ", ", UIL.") + " from UNIQUEITEMLOSS UIL, COSTCENTER CC where CC.COSTCENTER_ID = UIL.COSTCENTER_ID and CC.CUSTOMER_ID = ? and ";
		HashMap<Integer, ArrayList<UniqueItemLoss>> perSubtype = new HashMap<>();
		// A null loss status counts as 0, which means not invoiced.
		perSubtype.put(37, rows(select + "NVL(UIL.LOSSSTATUS, 0) = 0 and UIL.RETURNEDDATE is null and UIL.LOSSDATE <= ? order by UIL.UNIQUEITEMLOSS_ID",
				rs -> row(rs), customerID, toDate));
		// A loss with no returned date never matches here.
		perSubtype.put(38, rows(select + "UIL.LOSSSTATUS = 1 and UIL.RETURNEDDATE <= ? order by UIL.UNIQUEITEMLOSS_ID", rs -> row(rs), customerID, toDate));
		return perSubtype;
	}

	private UniqueItemLoss row(ResultSet rs) throws SQLException {
		UniqueItemLoss loss = new UniqueItemLoss();
		readDataIntoObject(rs, loss, 1);
		return loss;
	}

	/**
	 * The losses of pool items of the customer (of its cost centres) up to the date, each with the product and size of
	 * its item: with lossForPool the losses not invoiced yet, else the credits of invoiced losses whose item came back.
	 */
	@Override
	public List<DTOUniqueItemPoolLossForDirectInvoice> getUniqueItemLossToDirectInvoice(long customerID, Date invoiceDate, boolean lossForPool, int lossForPoolMethod) throws ServerArchipelException {
		return rows("select UIL." + TABLE_FIELDS.replace(", ", ", UIL.") + ", UI.PRODUCT_ID, UI.SIZEDEFINITION_ID from UNIQUEITEMLOSS UIL, COSTCENTER CC, UNIQUEITEM UI"
				+ " where CC.COSTCENTER_ID = UIL.COSTCENTER_ID and CC.CUSTOMER_ID = ? and UI.UNIQUEITEM_ID = UIL.UNIQUEITEM_ID and "
				+ (lossForPool ? "NVL(UIL.LOSSSTATUS, 0) = 0 and UIL.RETURNEDDATE is null and UIL.LOSSDATE <= ?" : "UIL.LOSSSTATUS = 1 and UIL.RETURNEDDATE <= ?")
				+ " order by UIL.UNIQUEITEMLOSS_ID", rs -> {
					DTOUniqueItemPoolLossForDirectInvoice dto = new DTOUniqueItemPoolLossForDirectInvoice();
					UniqueItemLoss loss = new UniqueItemLoss();
					int i = readDataIntoObject(rs, loss, 1);
					dto.setUniqueItemLoss(loss);
					dto.setProductId(rs.getLong(i++));
					dto.setSizeDefinitionId(rs.getLong(i));
					return dto;
				}, customerID, invoiceDate);
	}

	/** The losses are invoiced (lossForPool: their loss, status 1; else their credit, status 2) on the invoice invoiceHeaderID. */
	@Override
	public void setLinesInvoiced(List uniqueItemLosses, long invoiceHeaderID, boolean lossForPool) throws ServerArchipelException {
		for (Object o : uniqueItemLosses) {
			// Each loss is updated on its own, and an empty list changes nothing.
			execute("update UNIQUEITEMLOSS set LOSSSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEMLOSS_ID = ?", lossForPool ? 1 : 2, getSysUserID(),
					new Timestamp(System.currentTimeMillis()), ((UniqueItemLoss) o).getID());
		}
	}

	@Override
	public List<LostAndFoundDTO> getLostAndFoundInfo(Date paramDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("getLostAndFoundInfo is not written yet");
	}

	@Override
	public List<DTOUniqeItemPoolLossInvoicingInfo> getUniqueItemLossInfoToDirectInvoice(Map<UniqueItemLoss, ProductListPerCustomer> map, boolean taxRate) throws ServerArchipelException {
		// one line a product line and processing business unit: the number of losses and the sum of their loss amounts
		// (taxRate: the loss is charged, invoice line subtype 37) or of their credit amounts
		Map<String, DTOUniqeItemPoolLossInvoicingInfo> lines = new LinkedHashMap<>();
		for (Map.Entry<UniqueItemLoss, ProductListPerCustomer> entry : map.entrySet()) {
			UniqueItemLoss loss = entry.getKey();
			// The key joins the product list id and the business unit id, for example "12/5".
			// Every loss without a business unit falls under 0, and the lines keep the order in
			// which their keys first appear.
			DTOUniqeItemPoolLossInvoicingInfo line = lines.computeIfAbsent(entry.getValue().getID() + "/" + loss.getProcessBuID(), key -> {
				DTOUniqeItemPoolLossInvoicingInfo info = new DTOUniqeItemPoolLossInvoicingInfo();
				info.setPlpc(entry.getValue());
				info.setBusinessUnitId(loss.getProcessBuID());
				return info;
			});
			line.setNumberOfItems(line.getNumberOfItems() + 1);
			line.setTotalAmount(line.getTotalAmount() + (taxRate ? loss.getLossAmount() : loss.getCreditAmount()));
		}
		return new ArrayList<>(lines.values());
	}
}
