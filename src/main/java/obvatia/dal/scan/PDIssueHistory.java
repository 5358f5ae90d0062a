/*
 * Maps IssueHistory objects to ISSUEHISTORY rows and runs the invoicing queries and updates over
 * them. The constructor builds the SQL from one column list, and bindFields and readDataIntoObject
 * walk that list in the same order. A column added to COLUMNS must therefore be added at the same
 * place in both. Invoicing first fetches uncharged issues with getLinesToInvoice or
 * getLinesToInvoiceForCharge, then marks them charged with setLinesToInvoiced or the two
 * charge-specific setters. Each of these writes one update per issue, stamped with the session
 * user and the current time.
 */
package obvatia.dal.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.customer.Language;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.DTONumber;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Persists the issues of garments and stock to customers and wearers (ISSUEHISTORY): what was issued, to whom, from
 * which stock room and work order, with the charges of the issue.
 */
@Repository
@Scope("prototype")
public class PDIssueHistory extends PersistenceDelegate<IssueHistory> implements IPDIssueHistory {

	/**
	 * Every column except the id, in bind and read order; there are 25 names, so TABLE_FIELDS has
	 * 26.
	 */
	private static final String COLUMNS = "AMOUNT, ASSIGNDATE, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, EXCHANGECHARGESTATUS, FORBUSINESSUNIT_ID, ISSUESTATUS, PROCESSBUSINESSUNIT_ID, PRODUCT_ID, QUANTITY, REASONCODE_ID, SIZEDEFINITION_ID, SPECIALSIZECHARGESTATUS, WEAREREMPLOYMENT_ID, ORIGINALGRADE_ID, STOCKROOM_ID, WORKORDER_ID, EXCHANGECHARGEPRICE, SPECIALSIZECHARGEPRICE, STOCKROOMLOCATION_ID, FREEOFCHARGE, FROMNONUNIQUESTOCK, INVOICEDBUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDIssueHistory() {
		TABLE_FIELDS = "ISSUEHISTORY_ID, " + COLUMNS;
		ID_TABLE = "ISSUEHISTORY";
		// There are 26 placeholders: the id plus the 25 columns of COLUMNS.
		CREATE = "insert into ISSUEHISTORY (" + TABLE_FIELDS + ") values (" + getParams(26) + ")";
		// Each comma gains ' = ?' before it and the last name gets it appended, giving 'AMOUNT =
		// ?, ASSIGNDATE = ?, ... TIMESTAMP = ? where ISSUEHISTORY_ID = ?', so the id is parameter
		// 26.
		STORE = "update ISSUEHISTORY set " + COLUMNS.replace(",", " = ?,") + " = ? where ISSUEHISTORY_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from ISSUEHISTORY where ISSUEHISTORY_ID = ?";
		REMOVE = "delete from ISSUEHISTORY where ISSUEHISTORY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ISSUEHISTORY where ISSUEHISTORY_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, IssueHistory po, long sysUserID, int i) throws SQLException {
		stmt.setDouble(i++, po.getAmount());
		stmt.setDate(i++, po.getAssignDate());
		setRef(stmt, i++, po.getCustomer());
		setRef(stmt, i++, po.getDistributionPoint());
		stmt.setInt(i++, po.getExchangeChargeStatus());
		setRef(stmt, i++, po.getForBusinessUnit());
		stmt.setInt(i++, po.getIssueStatus());
		setRef(stmt, i++, po.getProcessBusinessUnit());
		setRef(stmt, i++, po.getProduct());
		stmt.setDouble(i++, po.getQuantity());
		setRef(stmt, i++, po.getReasonCode());
		setRef(stmt, i++, po.getSizeDefinition());
		stmt.setInt(i++, po.getSpecialSizeChargeStatus());
		setRef(stmt, i++, po.getWearerEmployment());
		setRef(stmt, i++, (obvatia.bl.PersistentObject) po.getOriginalGrade());
		setRef(stmt, i++, po.getStockRoom());
		setRef(stmt, i++, po.getWorkOrder());
		stmt.setDouble(i++, po.getExchangeChargePrice());
		stmt.setDouble(i++, po.getSpecialSizeChargePrice());
		setRef(stmt, i++, po.getStockRoomLocation());
		// Flags are stored as 'Y' or 'N' text; readDataIntoObject treats anything other than 'Y',
		// null included, as false.
		stmt.setString(i++, po.isFreeOfCharge() ? "Y" : "N");
		stmt.setString(i++, po.isFromNonUniqueStock() ? "Y" : "N");
		setRef(stmt, i++, po.getInvoicedBusinessUnit());
		stmt.setLong(i++, sysUserID);
		// The change time is the server clock at binding; the object's own timestamp is not
		// written.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, IssueHistory po, int startIndex) throws SQLException {
		int i = startIndex;
		long id;
		po.setID(rs.getLong(i++));
		po.setAmount(rs.getDouble(i++));
		po.setAssignDate(rs.getDate(i++));
		// getLong yields 0 for SQL NULL, so each missing reference becomes null; only positive ids
		// become objects holding just the id.
		id = rs.getLong(i++);
		po.setCustomer(id > 0 ? new Customer(id) : null);
		id = rs.getLong(i++);
		po.setDistributionPoint(id > 0 ? new DistributionPoint(id) : null);
		// The two charge statuses are read as bytes, while the issue status is read as an int.
		po.setExchangeChargeStatus(rs.getByte(i++));
		id = rs.getLong(i++);
		po.setForBusinessUnit(id > 0 ? new BusinessUnit(id) : null);
		po.setIssueStatus(rs.getInt(i++));
		id = rs.getLong(i++);
		po.setProcessBusinessUnit(id > 0 ? new BusinessUnit(id) : null);
		id = rs.getLong(i++);
		po.setProduct(id > 0 ? new Product(id) : null);
		po.setQuantity(rs.getDouble(i++));
		id = rs.getLong(i++);
		po.setReasonCode(id > 0 ? new ReasonCode(id) : null);
		id = rs.getLong(i++);
		po.setSizeDefinition(id > 0 ? new SizeDefinition(id) : null);
		po.setSpecialSizeChargeStatus(rs.getByte(i++));
		id = rs.getLong(i++);
		po.setWearerEmployment(id > 0 ? new WearerEmployment(id) : null);
		id = rs.getLong(i++);
		po.setOriginalGrade(id > 0 ? new QualityGrade(id) : null);
		id = rs.getLong(i++);
		po.setStockRoom(id > 0 ? new StockRoom(id) : null);
		id = rs.getLong(i++);
		po.setWorkOrder(id > 0 ? new WorkOrder(id) : null);
		po.setExchangeChargePrice(rs.getDouble(i++));
		po.setSpecialSizeChargePrice(rs.getDouble(i++));
		id = rs.getLong(i++);
		po.setStockRoomLocation(id > 0 ? new StockRoomLocation(id) : null);
		po.setFreeOfCharge("Y".equals(rs.getString(i++)));
		po.setFromNonUniqueStock("Y".equals(rs.getString(i++)));
		id = rs.getLong(i++);
		po.setInvoicedBusinessUnit(id > 0 ? new BusinessUnit(id) : null);
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		// Returns the index after the 26 columns (27 when startIndex is 1), which is where
		// getLinesToInvoiceForCharge reads its joined reason code flags.
		return i;
	}

	@Override
	public void updateInCirculationDate(long issueHistoryId, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateInCirculationDate is not written yet");
	}

	@Override
	public ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date fromDate, Date toDate)throws ServerArchipelException {
		// No exclusions; the range runs from fromDate to toDate.
		return linesToInvoice(businessUnit, customer, fromDate, toDate, null);
	}

	/**
	 * The issues to the customer processed in the business unit that are not charged yet (no invoice header), assigned
	 * from fromDate (null: any) to toDate, without those of excludedIds (ids or issues), by assign date.
	 */
	private ArrayList<IssueHistory> linesToInvoice(BusinessUnit businessUnit, Customer customer, Date fromDate, Date toDate, List<?> excludedIds)
			throws ServerArchipelException {
		// Only issues with no invoice header are picked, so rows marked by setLinesToInvoiced drop
		// out of later runs.
		StringBuilder sql = new StringBuilder("select " + TABLE_FIELDS + " from ISSUEHISTORY where CUSTOMER_ID = ? and PROCESSBUSINESSUNIT_ID = ?"
				+ " and INVOICEHEADER_ID is null and ASSIGNDATE <= ?");
		List<Object> params = new ArrayList<>();
		// Parameters are collected in the order their placeholders appear in the growing SQL.
		// customer and businessUnit must not be null, or their getID calls throw
		// NullPointerException.
		params.add(customer.getID());
		params.add(businessUnit.getID());
		params.add(toDate);
		// A null fromDate drops the lower bound, so every uncharged issue up to toDate qualifies.
		if (fromDate != null) {
			sql.append(" and ASSIGNDATE >= ?");
			params.add(fromDate);
		}
		// Each excluded entry adds one parameter, so the condition is built for excludedIds.size()
		// placeholders. An entry that is a PersistentObject contributes its id, and any other
		// value is bound as given. A null or empty list adds no clause.
		if (excludedIds != null && !excludedIds.isEmpty()) {
			sql.append(" and not ").append(prepareConditionsForSqlInSplitted("ISSUEHISTORY_ID", excludedIds.size()));
			for (Object o : excludedIds)
				params.add(o instanceof obvatia.bl.PersistentObject ? ((obvatia.bl.PersistentObject) o).getID() : o);
		}
		// Sorting by id after the date keeps issues of the same day in a fixed order.
		sql.append(" order by ASSIGNDATE, ISSUEHISTORY_ID");
		return rows(sql.toString(), rs -> {
			IssueHistory ih = new IssueHistory();
			// The select list is TABLE_FIELDS, so reading starts at column 1.
			readDataIntoObject(rs, ih, 1);
			return ih;
		}, params.toArray());
	}

	@Override
	public ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date invoiceDate)throws ServerArchipelException {
		// The invoice date is the upper bound, with no lower bound.
		return linesToInvoice(businessUnit, customer, null, invoiceDate, null);
	}

	@Override
	public ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date fromDate, Date toDate, ArrayList excludedIds, boolean isSalesorder)throws ServerArchipelException {
		// a sales order charges the same issues
		return linesToInvoice(businessUnit, customer, fromDate, toDate, excludedIds);
	}

	@Override
	public void setLinesToInvoiced(List<IssueHistory> lines, InvoiceHeader inv)throws ServerArchipelException {
		// the issues are charged on the invoice: its header and business unit
		if (lines == null)
			return;
		// Null lines leave the database untouched; one timestamp is shared by all rows of the
		// call.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// An invoice without a business unit writes NULL to INVOICEDBUSINESSUNIT_ID.
		Long buID = inv.getInvoiceBusinessUnit() != null ? Long.valueOf(inv.getInvoiceBusinessUnit().getID()) : null;
		for (IssueHistory line : lines) {
			// One statement per issue, matched by its id. The loop does not change the objects in
			// lines, so they keep their earlier field values.
			execute("update ISSUEHISTORY set INVOICEHEADER_ID = ?, INVOICEDBUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ISSUEHISTORY_ID = ?",
					inv.getID(), buID, getSysUserID(), now, line.getID());
		}
	}

	@Override
	public Date getMaxAssignDate(StockReservationPerGrade item) throws ServerArchipelException {
		throw new UnsupportedOperationException("getMaxAssignDate is not written yet");
	}

	@Override
	public ArrayList<IssueHistory> getAllForCloseShipment(long closeShipmentCustomerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllForCloseShipment is not written yet");
	}

	@Override
	public ArrayList getLinesStralforsExport_IssueHistory(long bu,long p, Language lang) throws ServerArchipelException {
		throw new UnsupportedOperationException("getLinesStralforsExport_IssueHistory is not written yet");
	}

	@Override
	public ArrayList<IssueHistory> getCollectionMinimalInfo(SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollectionMinimalInfo is not written yet");
	}

	@Override
	public ArrayList<IssueHistory> getItemsOnShipmentList(ArrayList<DTONumber> secondary) throws ServerArchipelException {
		throw new UnsupportedOperationException("getItemsOnShipmentList is not written yet");
	}

	@Override
	public ArrayList<IssueHistory> getItemsForWOShipmentList(long wearerOffenceID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getItemsForWOShipmentList is not written yet");
	}

	@Override
	public ArrayList<IssueHistory> getIssuedItemsForWorkOrder(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getIssuedItemsForWorkOrder is not written yet");
	}

	@Override
	public DTONumber2 getIssuedSubstituteItemsForWorkOrder(long workOrderId, long substituteProdId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getIssuedSubstituteItemsForWorkOrder is not written yet");
	}

	/**
	 * The special size charges of the issues as the invoice settled them: their price, and their status (an issue to be
	 * charged, status 0, is charged on the invoice: 1; the others keep the status the run gave them).
	 */
	@Override
	public void setLinesToInvoicedForSpecialSizeCharge(List<IssueHistory> lines, InvoiceHeader inv) throws ServerArchipelException {
		// A null list throws NullPointerException here, unlike in setLinesToInvoiced. For example,
		// a line with status 0 and price 7.5 is written as status 1, price 7.5.
		for (IssueHistory line : lines) {
			// Each row gets its own current time, and the status and price come from the line
			// object, so the price must be set on it before the call.
			execute("update ISSUEHISTORY set SPECIALSIZECHARGESTATUS = ?, SPECIALSIZECHARGEPRICE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ISSUEHISTORY_ID = ?",
					line.getSpecialSizeChargeStatus() == 0 ? 1 : line.getSpecialSizeChargeStatus(), line.getSpecialSizeChargePrice(), getSysUserID(),
					new Timestamp(System.currentTimeMillis()), line.getID());
		}
	}

	/** The exchange charges of the issues as the invoice settled them, as for the special size charges. */
	@Override
	public void setLinesToInvoicedForExchangeCharge(List<IssueHistory> lines, InvoiceHeader inv) throws ServerArchipelException {
		// Same flow as for the special size charge: a null list throws NullPointerException,
		// status 0 becomes 1, and other statuses are written unchanged.
		for (IssueHistory line : lines) {
			execute("update ISSUEHISTORY set EXCHANGECHARGESTATUS = ?, EXCHANGECHARGEPRICE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ISSUEHISTORY_ID = ?",
					line.getExchangeChargeStatus() == 0 ? 1 : line.getExchangeChargeStatus(), line.getExchangeChargePrice(), getSysUserID(),
					new Timestamp(System.currentTimeMillis()), line.getID());
		}
	}

	/**
	 * The customer's issues up to the invoice date whose exchange charge (else special size charge) is still to be
	 * charged (status 0) or had no price (5), each with the charge flags of its reason code.
	 */
	@Override
	public ArrayList<IssueHistory> getLinesToInvoiceForCharge(Customer customer, Date invoiceDate, boolean exchangeCharge) throws ServerArchipelException {
		// Adding 'IH.' before the list and after each ', ' qualifies every column, e.g.
		// 'IH.ISSUEHISTORY_ID, IH.AMOUNT, ...'. This keeps REASONCODE_ID unambiguous in the join.
		// The left join keeps issues without a reason code, and NVL counts a NULL status as 0, so
		// those issues are returned too. Only customer and date filter the rows; business unit and
		// invoice header are not checked.
		return rows("select IH." + TABLE_FIELDS.replace(", ", ", IH.") + ", RC.SPECIALSIZECHARGE, RC.CHARGEEXCHANGECHARGE from ISSUEHISTORY IH"
				+ " left join REASONCODE RC on RC.REASONCODE_ID = IH.REASONCODE_ID where IH.CUSTOMER_ID = ? and IH.ASSIGNDATE <= ? and NVL(IH."
				+ (exchangeCharge ? "EXCHANGECHARGESTATUS" : "SPECIALSIZECHARGESTATUS") + ", 0) in (0, 5) order by IH.ASSIGNDATE, IH.ISSUEHISTORY_ID", rs -> {
					IssueHistory ih = new IssueHistory();
					// i comes back as 27, the first column after the 26 issue columns:
					// RC.SPECIALSIZECHARGE, then RC.CHARGEEXCHANGECHARGE.
					int i = readDataIntoObject(rs, ih, 1);
					// Without a reason code id the object has no reason code, and its RC columns,
					// which are null from the left join, are not read.
					if (ih.getReasonCode() != null) {
						ih.getReasonCode().setSpecialSizeCharge("Y".equals(rs.getString(i++)));
						ih.getReasonCode().setChargeExchangeCharge("Y".equals(rs.getString(i)));
					}
					return ih;
				}, customer.getID(), invoiceDate);
	}

}
