/*
 * Maps UniqueItemFixedInfo objects to rows of UNIQUEITEMFIXEDINFO for the PersistenceDelegate base
 * class. The constructor fills the SQL strings the base class runs. bindFields writes the 20
 * non-key columns into an insert or an update statement, and readDataIntoObject reads a row back
 * by position. All three depend on one column order: TABLE_FIELDS, the SET list of STORE, the bind
 * order and the read order must stay aligned, so a column added to one has to be added at the same
 * position in all of them. References to other objects are stored as ids and come back as objects
 * holding only that id.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.Currency;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.product.Supplier;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

/**
 * Persists the fixed information of the unique items (UNIQUEITEMFIXEDINFO): purchase, issue and rent dates, grade,
 * supplier and prices, one row an item (UNIQUEITEM.UNIQUEITEMFIXEDINFO_ID; the row keeps the item in UNIQUEITEM_ID).
 */
@Repository
@Scope("prototype")
public class PDUniqueItemFixedInfo extends PersistenceDelegate<UniqueItemFixedInfo> implements IPDUniqueItemFixedInfo {

	/**
	 * Sets the inherited SQL templates; nothing here touches the database.
	 */
	public PDUniqueItemFixedInfo() {
		// The id comes first, then the 20 columns in the order bindFields writes them. LOAD
		// selects these columns, so readDataIntoObject reads them in this order too.
		TABLE_FIELDS = "UNIQUEITEMFIXEDINFO_ID, HISTREPLACEMENTPRICEFIRSTUSE, HISTREPLACEMENTPRICELASTUSE, LASTISSUEDATE, QUALITYGRADE_ID, CURRENCY_ID,"
				+ " DAYSINCIRCPREVISSUE, DAYSINSTOCKPREVIOUS, ENDDATEFULLRENT, FIRSTISSUEDATE, NUMBEROFISSUES, PURCHASEDATE, PURCHASEPRICE, REASONCODE_ID,"
				+ " SUPPLIER_ID, LASTONSTOCKDATE, STOCKROOMLOCATION_ID, ISSUEDBYWORKORDER_ID, REMARK, SYSTEMUSER_ID, TIMESTAMP";
		ID_TABLE = "UNIQUEITEMFIXEDINFO";
		// There are 21 placeholders, one per column of TABLE_FIELDS. The id takes parameter 1, so
		// bindFields must start at index 2 for this statement, and it then returns 22.
		CREATE = "insert into UNIQUEITEMFIXEDINFO (" + TABLE_FIELDS + ") values (" + getParams(21) + ")";
		// Holds the same 20 columns as CREATE without the id, in the bind order, with the id moved
		// to the where clause. bindFields started at 1 fills parameters 1 to 20 and returns 21,
		// which is the index of the id.
		STORE = "update UNIQUEITEMFIXEDINFO set HISTREPLACEMENTPRICEFIRSTUSE = ?, HISTREPLACEMENTPRICELASTUSE = ?, LASTISSUEDATE = ?, QUALITYGRADE_ID = ?,"
				+ " CURRENCY_ID = ?, DAYSINCIRCPREVISSUE = ?, DAYSINSTOCKPREVIOUS = ?, ENDDATEFULLRENT = ?, FIRSTISSUEDATE = ?, NUMBEROFISSUES = ?,"
				+ " PURCHASEDATE = ?, PURCHASEPRICE = ?, REASONCODE_ID = ?, SUPPLIER_ID = ?, LASTONSTOCKDATE = ?, STOCKROOMLOCATION_ID = ?,"
				+ " ISSUEDBYWORKORDER_ID = ?, REMARK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEMFIXEDINFO_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from UNIQUEITEMFIXEDINFO where UNIQUEITEMFIXEDINFO_ID = ?";
		REMOVE = "delete from UNIQUEITEMFIXEDINFO where UNIQUEITEMFIXEDINFO_ID = ?";
		// The for update clause locks the row until the transaction ends while the last writer's
		// user id and timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UNIQUEITEMFIXEDINFO where UNIQUEITEMFIXEDINFO_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, UniqueItemFixedInfo po, long sysUserID, int i) throws SQLException {
		stmt.setDouble(i++, po.getHistReplacementPriceFirstUse());
		stmt.setDouble(i++, po.getHistReplacementPriceLastUse());
		stmt.setDate(i++, po.getLastIssueDate());
		// Reference columns go through setRef; readDataIntoObject turns a stored id of 0 or less
		// back into a null reference.
		setRef(stmt, i++, po.getQualityGrade());
		setRef(stmt, i++, po.getCurrency());
		stmt.setInt(i++, po.getDaysInCircPrevIssue());
		stmt.setInt(i++, po.getDaysInStockPrevious());
		stmt.setDate(i++, po.getEndDateFullRent());
		stmt.setDate(i++, po.getFirstIssueDate());
		stmt.setInt(i++, po.getNumberOfIssues());
		stmt.setDate(i++, po.getPurchaseDate());
		stmt.setDouble(i++, po.getPurchasePrice());
		setRef(stmt, i++, po.getReasonCode());
		setRef(stmt, i++, po.getSupplier());
		stmt.setDate(i++, po.getLastOnStockDate());
		setRef(stmt, i++, po.getStockRoomLocation());
		setRef(stmt, i++, po.getIssuedByWorkOrder());
		stmt.setString(i++, po.getRemark());
		stmt.setLong(i++, sysUserID);
		// A fresh Timestamp is made on each call, so the stored TIMESTAMP is the moment the
		// statement was bound.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, UniqueItemFixedInfo po, int startIndex) throws SQLException {
		// Reads the 21 columns of LOAD from startIndex in TABLE_FIELDS order and returns the index
		// after the last one, so a caller with more joined columns can read on from there. Started
		// at 1, it returns 22.
		int i = startIndex;
		po.setID(rs.getLong(i++));
		po.setHistReplacementPriceFirstUse(rs.getDouble(i++));
		po.setHistReplacementPriceLastUse(rs.getDouble(i++));
		po.setLastIssueDate(rs.getDate(i++));
		// getLong gives 0 for SQL NULL, so only a positive id makes a reference. The object built
		// carries the id alone and none of the referenced row's other data.
		long id = rs.getLong(i++);
		po.setQualityGrade(id > 0 ? new QualityGrade(id) : null);
		id = rs.getLong(i++);
		po.setCurrency(id > 0 ? new Currency(id) : null);
		// getInt and getDouble also give 0 for NULL, so a missing count or price reads as zero,
		// not as absent.
		po.setDaysInCircPrevIssue(rs.getInt(i++));
		po.setDaysInStockPrevious(rs.getInt(i++));
		po.setEndDateFullRent(rs.getDate(i++));
		po.setFirstIssueDate(rs.getDate(i++));
		po.setNumberOfIssues(rs.getInt(i++));
		po.setPurchaseDate(rs.getDate(i++));
		po.setPurchasePrice(rs.getDouble(i++));
		id = rs.getLong(i++);
		po.setReasonCode(id > 0 ? new ReasonCode(id) : null);
		id = rs.getLong(i++);
		po.setSupplier(id > 0 ? new Supplier(id) : null);
		po.setLastOnStockDate(rs.getDate(i++));
		id = rs.getLong(i++);
		po.setStockRoomLocation(id > 0 ? new StockRoomLocation(id) : null);
		id = rs.getLong(i++);
		po.setIssuedByWorkOrder(id > 0 ? new WorkOrder(id) : null);
		po.setRemark(rs.getString(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	public void updateLastIssueDate(long paramLong, Date lastIssueDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateLastIssueDate is not written yet");
	}

	@Override
	public void updateLossChargeDate(long paramLong, Date lossChargeDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateLossChargeDate is not written yet");
	}

	@Override
	public void updateStockRoomLocation(long paramLong1, long paramLong2) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateStockRoomLocation is not written yet");
	}

	@Override
	public PersistentObject getUniqueItemForLossCharge(long paramLong) throws ServerArchipelException {
		throw new UnsupportedOperationException("getUniqueItemForLossCharge is not written yet");
	}

	@Override
	public void updateRewashEmployeeID(long paramLong1, long paramLong2) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateRewashEmployeeID is not written yet");
	}

	@Override
	public void updateLossInvoiceLine(List<WearerInventory> wearerInventories, boolean paramBoolean) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateLossInvoiceLine is not written yet");
	}

	@Override
	public void updateLossInvoiceLine(List<WearerInventory> wearerInventories, Date paramDate, boolean paramBoolean) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateLossInvoiceLine is not written yet");
	}

	@Override
	public void updateLossInvoiceLine(List<WearerInventory> wearerInventories, Date paramDate, boolean paramBoolean1, boolean paramBoolean2) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateLossInvoiceLine is not written yet");
	}

	@Override
	public boolean checkOutOfService(long paramLong) throws ServerArchipelException {
		throw new UnsupportedOperationException("checkOutOfService is not written yet");
	}

	@Override
	public void getFIFOPurchaseInfoViaWO(UniqueItemFixedInfo uniqueItemFixedInfo, long paramLong1, long paramLong2, long paramLong3, long paramLong4, long paramLong5, Date paramDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("getFIFOPurchaseInfoViaWO is not written yet");
	}

	@Override
	public void getPurchaseInfoDirectViaWOL(UniqueItemFixedInfo uniqueItemFixedInfo, long workOrderLineID, Date paramDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPurchaseInfoDirectViaWOL is not written yet");
	}

	@Override
	public void getOldestFIFOPurchaseInfo(UniqueItemFixedInfo uniqueItemFixedInfo, long paramLong1, long paramLong2, long paramLong3, long paramLong4, Date paramDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("getOldestFIFOPurchaseInfo is not written yet");
	}

	@Override
	public void getDefaultSupplierPurchaseInfo(UniqueItemFixedInfo uniqueItemFixedInfo, long paramLong1, long paramLong2, long paramLong3, Date paramDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("getDefaultSupplierPurchaseInfo is not written yet");
	}

	@Override
	public void resetToZeroLossInvoiceLineFromSettlement(List<WearerInventory> wearerInventories, double paramDouble) throws ServerArchipelException {
		throw new UnsupportedOperationException("resetToZeroLossInvoiceLineFromSettlement is not written yet");
	}

	@Override
	public void updateRemark(long paramLong, String remark) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateRemark is not written yet");
	}

	@Override
	public void setDamageInvoiceLink(InvoiceLineProduct invoiceLine, List<String> paramList) throws ServerArchipelException {
		throw new UnsupportedOperationException("setDamageInvoiceLink is not written yet");
	}

	@Override
	public void resetToZeroLossInvoiceLineForItemsReturnedFromRA(List<WearerInventory> wearerInventories) throws ServerArchipelException {
		throw new UnsupportedOperationException("resetToZeroLossInvoiceLineForItemsReturnedFromRA is not written yet");
	}

}
