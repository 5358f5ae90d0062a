/*
 * Persists flags and answers the flag queries of dialogs, the web application, the route assistant
 * and garment dispensers. Plain loads and saves go through the base class templates with
 * bindFields and read. The query methods share select, which puts the caller's condition on a
 * select of FLAG aliased F and sorts by priority, then code. Each query's condition is built from
 * three SQL fragments for idle, automatic and selectable flags, written against that alias. Some
 * methods then filter the rows in Java or convert them to DTOs.
 */
package obvatia.dal.garment;

import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.dto.id.ItemDispenseFlagDTO;
import obvatia.dto.ra.FlagDTO;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Flags put on garments and wearers: code, type, priority, whether they stop delivery, and where they may be chosen (dialog options, web, automatic flags).
 */
@Repository
@Scope("prototype")
public class PDFlag extends PersistenceDelegate<Flag> implements IPDFlag {

	/**
	 * Nine columns with the ID first; read, the getParams(9) in CREATE and the select in
	 * getCollection all depend on this order.
	 */
	static final String TABLE_FIELDS_FLAG = "FLAG_ID, CODE, DESCRIPTION, FLAGTYPE, PROHIBITDELIVERY, DEFAULTREASONCODE_ID, PRIORITY, SYSTEMUSER_ID, TIMESTAMP";

	public PDFlag() {
		ID_TABLE = "FLAG";
		TABLE_FIELDS = TABLE_FIELDS_FLAG;
		CREATE = "insert into FLAG (" + TABLE_FIELDS_FLAG + ") values (" + getParams(9) + ")";
		LOAD = "select " + TABLE_FIELDS_FLAG + " from FLAG where FLAG_ID = ?";
		STORE = "update FLAG set CODE = ?, DESCRIPTION = ?, FLAGTYPE = ?, PROHIBITDELIVERY = ?, DEFAULTREASONCODE_ID = ?, PRIORITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FLAG_ID = ?";
		REMOVE = "delete from FLAG where FLAG_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from FLAG where FLAG_ID = ? for update";
	}

	/**
	 * Binds from col the eight columns after the ID in STORE's set order. The default reason code
	 * goes through bindValue, the flag type and priority are bound as shorts, and prohibit
	 * delivery is bound as Y or N.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, Flag po, long sysUserID, int col) throws SQLException {
		stmt.setString(col++, po.getCode());
		stmt.setString(col++, po.getDescription());
		stmt.setShort(col++, po.getFlagType());
		stmt.setString(col++, po.isProhibitDelivery() ? "Y" : "N");
		bindValue(stmt, col++, po.getDefaultReasonCode());
		stmt.setShort(col++, po.getPriority());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Flag po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	static int read(ResultSet rs, Flag po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setCode(rs.getString(col++));
		po.setDescription(rs.getString(col++));
		po.setFlagType(rs.getShort(col++));
		po.setProhibitDelivery("Y".equals(rs.getString(col++)));
		long defaultReasonCodeID = rs.getLong(col++);
		// A NULL or 0 reason code column leaves the flag without a default reason code.
		po.setDefaultReasonCode(defaultReasonCodeID > 0 ? new ReasonCode(defaultReasonCodeID) : null);
		po.setPriority(rs.getShort(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	static Flag row(ResultSet rs) throws SQLException {
		Flag po = new Flag();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<Flag> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_FIELDS_FLAG + " from FLAG" + (where != null ? " where " + where : "") + " order by FLAG_ID", sc, PDFlag::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "ID":
			return "FLAG_ID";
		case "code":
			return "CODE";
		case "description":
			return "DESCRIPTION";
		case "flagType":
			return "FLAGTYPE";
		case "prohibitDelivery":
			return "PROHIBITDELIVERY";
		case "defaultReasonCode":
			return "DEFAULTREASONCODE_ID";
		case "priority":
			return "PRIORITY";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * Each fragment refers to FLAG by the alias F, so it only fits queries built by select. NVL
	 * counts a NULL IDLE as not idle.
	 */
	private static final String NOT_IDLE = "NVL(F.IDLE, 'N') = 'N'";
	private static final String NOT_AUTOMATIC = "not exists (select 1 from AUTOMATICFLAG AF where AF.FLAG_ID = F.FLAG_ID)";
	/**
	 * A flag is selectable when one of its option rows has SELECTABLE = 'Y', or when it has no
	 * option rows at all; a flag whose option rows all say otherwise is left out.
	 */
	private static final String SELECTABLE = "(exists (select 1 from FLAGOPTIONS FO where FO.FLAG_ID = F.FLAG_ID and FO.SELECTABLE = 'Y') "
			+ "or not exists (select 1 from FLAGOPTIONS FO where FO.FLAG_ID = F.FLAG_ID))";

	private ArrayList<Flag> select(String where, Object... params) throws ServerArchipelException {
		// getTableFields("F") has to give the columns in TABLE_FIELDS order so that row can read
		// them; flags with equal priority are ordered by code.
		return rows("select " + getTableFields("F") + " from FLAG F where " + where + " order by F.PRIORITY, F.CODE", PDFlag::row, params);
	}

	/**
	 * The flags that may be chosen in a dialog (selectable in their options, or without
	 * options), without the keys already chosen, system flags when asked, and idle flags
	 * unless included.
	 */
	@Override
	public ArrayList<Flag> getAllSelectableFlagsForDialog(short plantID, ArrayList keysToExcludeDoubles, boolean doExcludeSystemFlags, boolean includeIdleFlags)
			throws ServerArchipelException {
		ArrayList<Flag> result = new ArrayList<>();
		for (Flag f : select(SELECTABLE + (doExcludeSystemFlags ? " and NVL(F.SYSTEMFLAG, 'N') = 'N'" : "") + (includeIdleFlags ? "" : " and " + NOT_IDLE))) {
			boolean excluded = false;
			if (keysToExcludeDoubles != null) {
				for (Object key : keysToExcludeDoubles) {
					// A key may be a persistent object or a number, and any other type makes the
					// cast throw ClassCastException. Example: the keys [7L, a flag with ID 9] drop
					// flags 7 and 9.
					long id = key instanceof PersistentObject ? ((PersistentObject) key).getID() : ((Number) key).longValue();
					// The loop keeps going after a match, so each flag is compared with every key.
					excluded |= id == f.getID();
				}
			}
			if (!excluded) {
				result.add(f);
			}
		}
		return result;
	}

	/** The flags that no automatic flag uses, narrowed by the criteria. */
	@Override
	public ArrayList getNoAutomaticFlagCollection(SelectionCriteria sc, long customerID) throws ServerArchipelException {
		ArrayList<Flag> result = new ArrayList<>();
		// Holds the IDs that the criteria allow. The result contains only flags found in both
		// lists and keeps select's order by priority and code. Example: criteria giving 3, 5 and
		// 8, with 5, 8 and 11 not automatic, return 5 and 8.
		java.util.Set<Long> allowed = new java.util.HashSet<>();
		for (Flag f : getCollection(sc)) {
			allowed.add(f.getID());
		}
		for (Flag f : select(NOT_AUTOMATIC)) {
			if (allowed.contains(f.getID())) {
				result.add(f);
			}
		}
		return result;
	}

	@Override
	public ArrayList getAllFlagsNoAutomatic(short plantID, boolean excludeIdle) throws ServerArchipelException {
		return select(NOT_AUTOMATIC + (excludeIdle ? " and " + NOT_IDLE : ""));
	}

	/** The flags used in the web application. */
	@Override
	public ArrayList<Flag> getAllFlagsForWeb(int customerCodeType, long plantID, boolean excludeIdle) throws ServerArchipelException {
		// USEINWEBAPPLICATION has to be exactly 'Y'; NULL counts as not used.
		return select("F.USEINWEBAPPLICATION = 'Y'" + (excludeIdle ? " and " + NOT_IDLE : ""));
	}

	@Override
	public boolean areFlagsForWebAvailable() throws ServerArchipelException {
		// Counts every web flag, idle ones included, unlike getAllFlagsForWeb with excludeIdle
		// set.
		return id("select count(*) from FLAG where USEINWEBAPPLICATION = 'Y'") > 0;
	}

	@Override
	public Flag getFlagForPlantFlagSettings(long plantFlagID) throws ServerArchipelException {
		// The argument is matched directly against FLAG_ID; when no flag has it, the result is
		// null.
		ArrayList<Flag> l = select("F.FLAG_ID = ?", plantFlagID);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The ID of the flag with the code, -1 when none. */
	@Override
	public long getFlagForFlagGarments(String selectFor) throws ServerArchipelException {
		return id("select FLAG_ID from FLAG where CODE = ?", selectFor);
	}

	/** The flag that the automatic flag puts. */
	@Override
	public Flag getFlagForAutomaticFlagID(long id) throws ServerArchipelException {
		// An unknown automatic flag ID leaves the subquery empty, so no flag matches and null is
		// returned.
		ArrayList<Flag> l = select("F.FLAG_ID = (select AF.FLAG_ID from AUTOMATICFLAG AF where AF.AUTOMATICFLAG_ID = ?)", id);
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	public ArrayList<FlagDTO> getAllFlagsForRA() throws ServerArchipelException {
		ArrayList<FlagDTO> result = new ArrayList<>();
		// Only non-idle flags are sent, each with its ID, code and description.
		for (Flag f : select(NOT_IDLE)) {
			FlagDTO dto = new FlagDTO();
			dto.setId(f.getID());
			dto.setCode(f.getCode());
			dto.setDescription(f.getDescription());
			result.add(dto);
		}
		return result;
	}

	/** The flags a garment may get at a dispenser; those that stop delivery are mandatory. */
	@Override
	public List<ItemDispenseFlagDTO> getAllFlagsForGarments(long customerId) throws ServerArchipelException {
		List<ItemDispenseFlagDTO> result = new ArrayList<>();
		// Idle flags are left out and only selectable ones are offered; mandatory follows prohibit
		// delivery.
		for (Flag f : select(NOT_IDLE + " and " + SELECTABLE)) {
			ItemDispenseFlagDTO dto = new ItemDispenseFlagDTO();
			dto.setId(f.getID());
			dto.setCode(f.getCode());
			dto.setDescription(f.getDescription());
			dto.setMandatory(f.isProhibitDelivery());
			result.add(dto);
		}
		return result;
	}

	/** As getFlagForAutomaticFlagID; a database failure is logged and gives null. */
	@Override
	public Flag getAutoFlag(int automaticFlagId) {
		try {
			// The int ID is widened to long for the lookup.
			return getFlagForAutomaticFlagID(automaticFlagId);
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Automatic flag " + automaticFlagId);
			return null;
		}
	}

	@Override
	public ArrayList<Flag> getAllSelectableFlagsForUIService() throws ServerArchipelException {
		// Selectable, non-idle flags, with system flags included.
		return select(SELECTABLE + " and " + NOT_IDLE);
	}
}
