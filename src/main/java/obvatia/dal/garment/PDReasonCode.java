/*
 * Maps REASONCODE rows to ReasonCode objects and back, and finds the reason codes that processes
 * and user screens use. The constructor sets the inherited SQL strings, and bindFields and read
 * move the 16 non-ID columns in TABLE_FIELDS order, with flags stored as 'Y'/'N'. list runs a
 * select and maps each row with read. forPurpose takes the first active row of a PURPOSE, and the
 * ID-returning methods turn its absence into -1 through idOf. update runs bulk flag resets stamped
 * with the current time. PURPOSE, WEBSELECTABLE, PDASELECTABLE and BILLINGADJUSTMENT appear in
 * WHERE clauses but are neither read into ReasonCode nor written.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.ReasonCode;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Reason codes (REASONCODE) of garment and linen movements. A reason's INVENTORYTRIGGER says
 * what it does to the wearer inventory; its PURPOSE names the process that books with it when no
 * user chooses one (LABELING, GARMENT, SDOPUSH, IMPORTSHUTTLE, DELIVERYNOTE, PRINTLABELS,
 * STOCKREPLENISHMENT, STOCKINVENTORY, DRIVERSALES, MOVECLIENTADJUSTRENT, FIXEDDELIVERYADJUSTCIRC,
 * ORS, CANCELORPACKS, CANCELORPACKSLOSS); WEBSELECTABLE, PDASELECTABLE and BILLINGADJUSTMENT say
 * where users may choose it.
 */
@Repository
@Scope("prototype")
public class PDReasonCode extends PersistenceDelegate<ReasonCode> implements IPDReasonCode {

	/**
	 * 17 columns. read takes all of them by position and bindFields writes the 16 after the ID, so
	 * CREATE, STORE, bindFields and read must change together when a column is added.
	 */
	private static final String TABLE_FIELDS = "REASONCODE_ID, CODE, DESCRIPTION, REASONGROUP, INVENTORYTRIGGER, LINENREASON, SAMPLEISSUE, "
			+ "REASONFORMAINORDER, FIRSTISSUE, ADJUSTLOSS, ADJUSTRETURNED, ACTIVE, ALLOWPREPCHARGES, SPECIALSIZECHARGE, CHARGEEXCHANGECHARGE, "
			+ "SYSTEMUSER_ID, TIMESTAMP";

	/** Inventory triggers: moving the wearer to another employment, a unit adjustment. */
	static final int TRIGGER_MOVE_EMPLOYMENT = 7;
	/**
	 * Both constants are concatenated into SQL as number literals, for example " and
	 * INVENTORYTRIGGER <> 7".
	 */
	static final int TRIGGER_UNIT_ADJUSTMENT = 5;

	public PDReasonCode() {
		ID_TABLE = "REASONCODE";
		// getParams gets 17, the column count of TABLE_FIELDS.
		CREATE = "insert into REASONCODE (" + TABLE_FIELDS + ") values (" + getParams(17) + ")";
		LOAD = "select " + TABLE_FIELDS + " from REASONCODE where REASONCODE_ID = ?";
		// Sixteen SET placeholders in bindFields' order, then the ID as the seventeenth.
		STORE = "update REASONCODE set CODE = ?, DESCRIPTION = ?, REASONGROUP = ?, INVENTORYTRIGGER = ?, LINENREASON = ?, SAMPLEISSUE = ?, "
				+ "REASONFORMAINORDER = ?, FIRSTISSUE = ?, ADJUSTLOSS = ?, ADJUSTRETURNED = ?, ACTIVE = ?, ALLOWPREPCHARGES = ?, SPECIALSIZECHARGE = ?, "
				+ "CHARGEEXCHANGECHARGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where REASONCODE_ID = ?";
		REMOVE = "delete from REASONCODE where REASONCODE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from REASONCODE where REASONCODE_ID = ? for update";
	}

	/**
	 * Flag encoding used by bindFields: true is 'Y', false is 'N', so a flag column is never
	 * written as null.
	 */
	private static String yn(boolean b) {
		return b ? "Y" : "N";
	}

	/**
	 * Binds the 16 columns after REASONCODE_ID from col on and returns the next index: 17 when col
	 * is 1, which is STORE's WHERE placeholder. The timestamp comes from the clock at bind time.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, ReasonCode rc, long sysUserID, int col) throws SQLException {
		stmt.setString(col++, rc.getCode());
		stmt.setString(col++, rc.getDescription());
		stmt.setString(col++, rc.getReasonGroup());
		stmt.setInt(col++, rc.getInventoryTrigger());
		stmt.setString(col++, yn(rc.isLinenReason()));
		stmt.setString(col++, yn(rc.isSampleIssue()));
		stmt.setString(col++, yn(rc.isReasonForMainOrder()));
		stmt.setString(col++, yn(rc.isFirstIssue()));
		stmt.setString(col++, yn(rc.isAdjustLoss()));
		stmt.setString(col++, yn(rc.isAdjustReturned()));
		stmt.setString(col++, yn(rc.isActive()));
		stmt.setString(col++, yn(rc.isAllowPrepCharges()));
		stmt.setString(col++, yn(rc.isSpecialSizeCharge()));
		stmt.setString(col++, yn(rc.isChargeExchangeCharge()));
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	/**
	 * Binds the ID to LOAD and fills po from the row. No row raises an SQLException with vendor
	 * code NO_DATA_FOUND. Only the result set is closed here.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, ReasonCode po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Positions follow TABLE_FIELDS. Flags are true only when the column holds 'Y', except ACTIVE
	 * below.
	 */
	private static void read(ResultSet rs, ReasonCode rc) throws SQLException {
		int col = 1;
		rc.setID(rs.getLong(col++));
		rc.setCode(rs.getString(col++));
		rc.setDescription(rs.getString(col++));
		rc.setReasonGroup(rs.getString(col++));
		rc.setInventoryTrigger(rs.getInt(col++));
		rc.setLinenReason("Y".equals(rs.getString(col++)));
		rc.setSampleIssue("Y".equals(rs.getString(col++)));
		rc.setReasonForMainOrder("Y".equals(rs.getString(col++)));
		rc.setFirstIssue("Y".equals(rs.getString(col++)));
		rc.setAdjustLoss("Y".equals(rs.getString(col++)));
		rc.setAdjustReturned("Y".equals(rs.getString(col++)));
		// ACTIVE is true unless it holds 'N', so a null ACTIVE reads as active. The queries in
		// this class that filter ACTIVE = 'Y' return only rows that hold 'Y'.
		rc.setActive(!"N".equals(rs.getString(col++)));
		rc.setAllowPrepCharges("Y".equals(rs.getString(col++)));
		rc.setSpecialSizeCharge("Y".equals(rs.getString(col++)));
		rc.setChargeExchangeCharge("Y".equals(rs.getString(col++)));
		rc.setSystemUserID(rs.getLong(col++));
		rc.setTimestamp(rs.getTimestamp(col++));
	}

	/**
	 * Rows come sorted by CODE; without criteria the whole table is returned.
	 */
	@Override
	public ArrayList<ReasonCode> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		return list("select " + TABLE_FIELDS + " from REASONCODE" + (where != null ? " where " + where : "") + " order by CODE", sc);
	}

	/**
	 * Accepted criteria properties; any other name throws IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "code":
			return "CODE";
		case "reasonGroup":
			return "REASONGROUP";
		case "inventoryTrigger":
			return "INVENTORYTRIGGER";
		case "linenReason":
			return "LINENREASON";
		case "active":
			return "ACTIVE";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * Garment reasons a web user may choose; skipWearerMove leaves out moves to another employment,
	 * excludeUnitAdjustment the unit adjustments.
	 */
	@Override
	public ArrayList<ReasonCode> getGarmReasonCodesForWEB(long customerKey, boolean skipWearerMove, boolean excludeUnitAdjustment)
			throws ServerArchipelException {
		// Both flags may be set together, adding two INVENTORYTRIGGER exclusions. LINENREASON =
		// 'N' and WEBSELECTABLE = 'Y' also leave out rows where those columns are null.
		String sql = "select " + TABLE_FIELDS + " from REASONCODE where ACTIVE = 'Y' and LINENREASON = 'N' and WEBSELECTABLE = 'Y'"
				+ (skipWearerMove ? " and INVENTORYTRIGGER <> " + TRIGGER_MOVE_EMPLOYMENT : "")
				+ (excludeUnitAdjustment ? " and INVENTORYTRIGGER <> " + TRIGGER_UNIT_ADJUSTMENT : "") + " order by CODE";
		return list(sql, null);
	}

	/** The reason of the packing note line's issue: the delivery note reason. */
	@Override
	public ReasonCode getReasonCodeForIssueFromDeliveryNote(long deliveryNoteKey) throws ServerArchipelException {
		return getReasonCodeForDeliveryNote();
	}

	@Override
	public ReasonCode getReasonCodeForDeliveryNote() throws ServerArchipelException {
		return forPurpose("DELIVERYNOTE");
	}

	/** Reason codes that have product list (PLPC) settings of their own: the garment reasons. */
	@Override
	public ArrayList<ReasonCode> getCollectionForPLPCPerReasonCode() throws ServerArchipelException {
		// Same filter as the web list without WEBSELECTABLE: active rows with LINENREASON 'N'.
		return list("select " + TABLE_FIELDS + " from REASONCODE where ACTIVE = 'Y' and LINENREASON = 'N' order by CODE", null);
	}

	@Override
	public ArrayList<String> getReasonGroupsForCombo() throws ServerArchipelException {
		// Rows come sorted by group, so the first appearance of each group fixes the order: groups
		// A, A, B give [A, B]. The SQL drops null groups, and contains drops repeats by scanning
		// the list each time.
		ArrayList<String> groups = new ArrayList<>();
		for (ReasonCode rc : list("select " + TABLE_FIELDS + " from REASONCODE where REASONGROUP is not null order by REASONGROUP", null)) {
			if (!groups.contains(rc.getReasonGroup())) {
				groups.add(rc.getReasonGroup());
			}
		}
		return groups;
	}

	/**
	 * Exact match on CODE through the criteria. With several rows of the same code, the first in
	 * CODE order is returned; null when none matches.
	 */
	@Override
	public ReasonCode getReasonCodeForCode(String code) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("code", SelectionCriteria.EQUAL, code, SelectionCriteria.AND);
		ArrayList<ReasonCode> l = getCollection(sc);
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	public ReasonCode getReasonCodeForImportShuttleProcess() throws ServerArchipelException {
		return forPurpose("IMPORTSHUTTLE");
	}

	@Override
	public long getDefaultReasonForLabeling() throws ServerArchipelException {
		return idOf(forPurpose("LABELING"));
	}

	@Override
	public long getDefaultReasonForGarment() throws ServerArchipelException {
		return idOf(forPurpose("GARMENT"));
	}

	@Override
	public long getDefaultReasonForSDOPush() throws ServerArchipelException {
		return idOf(forPurpose("SDOPUSH"));
	}

	/** The active reason with that code; the customer code type does not change the lookup. */
	@Override
	public ReasonCode getReasonCodeForWebService(String reasonCode, int customerCodeType) throws ServerArchipelException {
		// An inactive reason gives null, the same as an unknown code.
		ReasonCode rc = getReasonCodeForCode(reasonCode);
		return rc != null && rc.isActive() ? rc : null;
	}

	@Override
	public ReasonCode getFixedDeliveryAdjustCircRC() throws ServerArchipelException {
		return forPurpose("FIXEDDELIVERYADJUSTCIRC");
	}

	@Override
	public ArrayList<ReasonCode> getReasonCodesForWebMoveToEmployment(long customerCodeKey) throws ServerArchipelException {
		// Unlike getGarmReasonCodesForWEB this does not filter LINENREASON, so linen reasons with
		// trigger 7 are included.
		return list("select " + TABLE_FIELDS + " from REASONCODE where ACTIVE = 'Y' and WEBSELECTABLE = 'Y' and INVENTORYTRIGGER = "
				+ TRIGGER_MOVE_EMPLOYMENT + " order by CODE", null);
	}

	@Override
	public ReasonCode getFirstReasonCodeForORS() throws ServerArchipelException {
		return forPurpose("ORS");
	}

	@Override
	public ReasonCode getReasonCodeAndDesc(long reasonKey) throws ServerArchipelException {
		// Full row load by key; it fills every TABLE_FIELDS column, not only code and description.
		ReasonCode rc = new ReasonCode(reasonKey);
		loadInfo(rc);
		return rc;
	}

	@Override
	public ReasonCode getReasonCodeForCancelORPacksForDN(boolean lossReasons) throws ServerArchipelException {
		// lossReasons picks CANCELORPACKSLOSS, otherwise CANCELORPACKS. The result is null when
		// that purpose has no active row.
		return forPurpose(lossReasons ? "CANCELORPACKSLOSS" : "CANCELORPACKS");
	}

	@Override
	public long getReasonCodeIDForPrintLabels() throws SQLException {
		// The method is declared to throw SQLException, so a ServerArchipelException from
		// forPurpose is rewrapped with its message and kept as the cause.
		try {
			return idOf(forPurpose("PRINTLABELS"));
		} catch (ServerArchipelException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	@Override
	public long getReasonCodeIDForStockReplenishment() throws ServerArchipelException {
		return idOf(forPurpose("STOCKREPLENISHMENT"));
	}

	/** No reason may be used for lost-garment adjustments any more. */
	@Override
	public void updateReasonsAdjustLossToN() throws ServerArchipelException {
		update("update REASONCODE set ADJUSTLOSS = 'N', TIMESTAMP = ? where ADJUSTLOSS = 'Y'");
	}

	/**
	 * Clears ADJUSTRETURNED on every reason that has it, like the loss flag above. SYSTEMUSER_ID
	 * is left as it was.
	 */
	@Override
	public void updateReasonsAdjustReturnedToN() throws ServerArchipelException {
		update("update REASONCODE set ADJUSTRETURNED = 'N', TIMESTAMP = ? where ADJUSTRETURNED = 'Y'");
	}

	@Override
	public List<ReasonCode> getAllReasonCodesForPDA() throws ServerArchipelException {
		// Garment and linen reasons alike, sorted by CODE.
		return list("select " + TABLE_FIELDS + " from REASONCODE where ACTIVE = 'Y' and PDASELECTABLE = 'Y' order by CODE", null);
	}

	@Override
	public long getReasonCodeIDForStockInventoryTransaction() throws ServerArchipelException {
		return idOf(forPurpose("STOCKINVENTORY"));
	}

	@Override
	public long getReasonCodeIDForDriverSales() throws ServerArchipelException {
		return idOf(forPurpose("DRIVERSALES"));
	}

	@Override
	public long getReasonCodeIDForMoveClientAdjustRent() throws ServerArchipelException {
		return idOf(forPurpose("MOVECLIENTADJUSTRENT"));
	}

	@Override
	public int getInventoryTrigger(long reasonKey) throws ServerArchipelException {
		// Loads the whole reason row just to read INVENTORYTRIGGER.
		return getReasonCodeAndDesc(reasonKey).getInventoryTrigger();
	}

	@Override
	public ArrayList<ReasonCode> getBillingAdjustmentReasonCodes() throws ServerArchipelException {
		// Active reasons flagged BILLINGADJUSTMENT 'Y'; the flag itself is not loaded into
		// ReasonCode.
		return list("select " + TABLE_FIELDS + " from REASONCODE where ACTIVE = 'Y' and BILLINGADJUSTMENT = 'Y' order by CODE", null);
	}

	/** The active garment reasons whose code is in the comma separated list, in the list's order. */
	@Override
	public List<ReasonCode> getSelectableGarmentReasonCodesForDlg(String reasonCodesList) throws ServerArchipelException {
		List<ReasonCode> result = new ArrayList<>();
		// A null list gives an empty list rather than an exception.
		if (reasonCodesList == null) {
			return result;
		}
		// One lookup query per code. Entries are trimmed, so "B2, A1" yields B2 then A1 when both
		// are active garment reasons. A code listed twice appears twice, and unknown, inactive and
		// linen codes are skipped.
		for (String code : Arrays.asList(reasonCodesList.split(","))) {
			ReasonCode rc = getReasonCodeForCode(code.trim());
			if (rc != null && rc.isActive() && !rc.isLinenReason()) {
				result.add(rc);
			}
		}
		return result;
	}

	/**
	 * -1 stands for "no reason" in the ID-returning methods.
	 */
	private static long idOf(ReasonCode rc) {
		return rc != null ? rc.getID() : -1;
	}

	/** The active reason code of the purpose (the lowest code when there are more), or null. */
	private ReasonCode forPurpose(String purpose) throws ServerArchipelException {
		// PURPOSE is bound as a parameter and only the first row is read. If
		// ExceptionHandlerServer.handle returns instead of throwing, the result is null, the same
		// as when no row exists.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select " + TABLE_FIELDS + " from REASONCODE where PURPOSE = ? and ACTIVE = 'Y' order by CODE");
			stmt.setString(1, purpose);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			ReasonCode rc = new ReasonCode();
			read(rs, rc);
			return rc;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Maps each row to a ReasonCode via read; sql must select TABLE_FIELDS in order.
	 */
	private ArrayList<ReasonCode> list(String sql, SelectionCriteria sc) throws ServerArchipelException {
		return rows(sql, sc, rs -> {
			ReasonCode rc = new ReasonCode();
			read(rs, rc);
			return rc;
		});
	}

	/**
	 * sql must contain exactly one placeholder, the TIMESTAMP value, which is bound to the current
	 * time. The number of changed rows is not reported, and failures go to
	 * ExceptionHandlerServer.handle.
	 */
	private void update(String sql) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(sql);
			stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
