/*
 * Reads and writes rows of the AUTOMATICFLAG table, which link an event to a flag, optionally per
 * plant and flag type, and answers lookups that join it to flags, flag options and item flag
 * tables. Every method works on the connection from Transaction.getConnection() and closes only
 * its own statements and result sets, never the connection. The constructor fills the CREATE,
 * STORE, LOAD and REMOVE strings that the base class prepares and hands to create, store and
 * loadInfo, so their column order must match the binding order in those methods. A store may first
 * insert a plant-specific copy, and actionsAfterStorePO then adjusts the linked flag and its
 * options. Most lookups hand failures to ExceptionHandlerServer and then return a default such as
 * null, -1, false or an empty array.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.FlagOptions;
import obvatia.bl.garment.PlantFlagOptions;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDFlag;
import obvatia.dal.garment.IPDFlagOptions;
import obvatia.dal.garment.IPDPlantFlagOptions;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSStringUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDAutomaticFlag extends PersistenceDelegate<AutomaticFlag> implements IPDAutomaticFlag {
	
	/**
	 * Used only by actionsAfterStorePO to load, store and update the linked flag; it must be set
	 * before a store reaches that hook.
	 */
	private IPDFlag pdFlag;
	/**
	 * Used by actionsAfterStorePO to read and rewrite the general flag options of the linked flag.
	 */
	private IPDFlagOptions pdFlagOptions;
	/**
	 * Used by actionsAfterStorePO to read and rewrite the plant flag options of the linked flag.
	 */
	private IPDPlantFlagOptions pdPlantFlagOptions;

	
	public PDAutomaticFlag() {
		// Ten placeholders in this exact column order; create binds them in the same order, with
		// the new id first and flagtype last.
		CREATE = "INSERT INTO automaticflag(automaticflag_id, event, flag_id, systemuser_id, timestamp, selectable, plant_id, deletable, transferable, flagtype) VALUES("
				+ getParams(10) + ")";

		// The id is the ninth and last parameter, which createOrStore binds only when it is not
		// creating.
		STORE = "update AUTOMATICFLAG set event = ?, flag_id = ?, systemuser_id = ?, timestamp = ?, deletable = ?, transferable = ?, plant_id = ?, flagtype = ? "
				+ "  where automaticflag_id = ?";

		// Column positions here are the ones loadInfo reads: event is 2, flag_id is 3, and so on
		// up to flagtype at 9.
		LOAD = "select automaticflag_id, event, flag_id, systemuser_id, timestamp, deletable, transferable, plant_id, flagtype from AUTOMATICFLAG where automaticflag_id = ? ";

		REMOVE = "delete from AUTOMATICFLAG where automaticflag_id = ?";
	}
	
	
	@Override
	public void unlinkFlag_idFromAutomaticFlags(long flagId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = "";

		try {
			sqlStatement = "update AUTOMATICFLAG set flag_id = ? where flag_id = ? and selectable = 'Y'";

			stmt = con.prepareStatement(sqlStatement);
			// Writes SQL NULL into flag_id, which the readers in this class turn back into a null
			// flag through wasNull.
			stmt.setNull(1, Types.NUMERIC);
			stmt.setLong(2, flagId);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e1) {
				ExceptionHandlerServer.handle(e1);
			}
		}
	}

	@Override
	public ArrayList<AutomaticFlag> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AutomaticFlag> al = null;

		try {

			// The fixed 0=0 condition lets the optional criteria be appended with AND and no check
			// for an existing WHERE.
			String sqlStatement = "SELECT automaticflag_id ,event ,flag_id ,systemuser_id ,timestamp , selectable, deletable, transferable, plant_id FROM AUTOMATICFLAG WHERE 0=0 ";

			String sqlWhere = getSQLWhere(sc);

			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);

			// Placeholders exist only when getSQLWhere produced a clause, so binding is skipped
			// when it returned null.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();

			// The fetch size serves only as the initial capacity of the list, not as a row count.
			al = new ArrayList<>(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);

				AutomaticFlag automaticFlag = new AutomaticFlag(id);

				automaticFlag.setEvent(rs.getString(2));
				long flagId = rs.getLong(3);

				// wasNull refers to the last column read, so it has to come straight after
				// getLong(3) to tell a NULL flag_id from a real value.
				if (rs.wasNull()) {
					automaticFlag.setFlag(null);
				} else {
					automaticFlag.setFlag(new Flag(flagId));
				}

				if (automaticFlag.getFlag() != null) {
					// Costs one extra load per row for the flag's own details.
					genericLoadInfo(automaticFlag.getFlag());
				}

				automaticFlag.setSystemUserID(rs.getLong(4));
				automaticFlag.setTimestamp(rs.getTimestamp(5));
				// Selectable accepts only an upper-case 'Y', while deletable and transferable
				// accept either case.
				automaticFlag.setSelectable("Y".equals(rs.getString(6)));
				automaticFlag.setDeletable("Y".equalsIgnoreCase(rs.getString(7)));
				automaticFlag.setTransferable("Y".equalsIgnoreCase(rs.getString(8)));
				
				if (rs.wasNull()) {
					automaticFlag.setPlantID(-1L);
				} else {
					automaticFlag.setPlantID( rs.getLong(9) > 0 ? rs.getLong(9) : -1L);
				}

				al.add(automaticFlag);
			}

		} catch (Exception e) {

			ExceptionHandlerServer.handle(e);

		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AutomaticFlag automaticflag) throws Exception {
		ResultSet rs = null;
		try {

			stmt.setLong(1, automaticflag.getID());
			rs = stmt.executeQuery();

			if (rs.next()) {
				automaticflag.setEvent(rs.getString(2));

				long flagId = rs.getLong(3);

				if (rs.wasNull()) {
					automaticflag.setFlag(null);
				} else {
					automaticflag.setFlag(new Flag(flagId));
				}

				automaticflag.setSystemUserID(rs.getLong(4));
				automaticflag.setTimestamp(rs.getTimestamp(5));
				automaticflag.setDeletable("Y".equalsIgnoreCase(rs.getString(6)));
				automaticflag.setTransferable("Y".equalsIgnoreCase(rs.getString(7)));
				automaticflag.setPlantID(rs.getLong(8));
				automaticflag.setFlagType(rs.getInt(9));

			} else {
				// A missing row is reported as an SQLException carrying the NO_DATA_FOUND code, so
				// callers can tell it apart from other failures.
				throw new SQLException("","", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(AutomaticFlag automaticflag) throws ServerArchipelException {

		if (automaticflag.getFlag() != null) {
			genericLoadInfo(automaticflag.getFlag());
		}
	}

	/**
	 * Binds the STORE parameters in their SQL order. When createOperation is true the trailing id
	 * is left out, and the method always returns 0.
	 */
	public long createOrStore(PreparedStatement stmt, AutomaticFlag automaticflag, long sysUserID, boolean createOperation)
			throws Exception {
		long id = 0L;

		int index = 1;
		stmt.setString(index++, automaticflag.getEvent());
		if (automaticflag.getFlag() != null) {
			stmt.setLong(index++, automaticflag.getFlag().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}

		stmt.setLong(index++, sysUserID);
		// The stored timestamp is the server clock at the moment of writing, not any value held on
		// the object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setString(index++, automaticflag.isDeletable() ? "Y" : "N");
		stmt.setString(index++, automaticflag.isTransferable() ? "Y" : "N");
		
		if (automaticflag.getPlantID() != null) {
			stmt.setLong(index++, automaticflag.getPlantID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		stmt.setInt(index++, automaticflag.getFlagType());
		
		// Only the update form has the ninth parameter, which is the WHERE automaticflag_id.
		if (!createOperation) {
			stmt.setLong(index++, automaticflag.getID());
		}

		int rows = stmt.executeUpdate();

		if (!createOperation) {
			// An update that matches no row counts as a missing record rather than silently doing
			// nothing.
			if (rows == 0) {
				throw new SQLException("","", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}

		return id;
	}

	@Override
	public long create(PreparedStatement stmt, AutomaticFlag automaticFlag, long sysUserID) throws Exception {


		long id = 0;

		id = getTableNextID(Transaction.getConnection(), "AUTOMATICFLAG");

		int col = 1;
		stmt.setLong(col++, id);
		// Setting the id here means that after the call the object refers to the new row, which
		// store relies on.
		automaticFlag.setID(id);
		stmt.setString(col++, automaticFlag.getEvent());
		stmt.setLong(col++, automaticFlag.getFlag().getID());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		stmt.setString(col++, automaticFlag.isSelectable() ? "Y" : "N");
		if (automaticFlag.getPlantID() != null) {
			stmt.setLong(col++, automaticFlag.getPlantID());
		} else {
			stmt.setNull(col++, Types.NUMERIC);
		}
		stmt.setString(col++, automaticFlag.isDeletable() ? "Y" : "N");
		stmt.setString(col++, automaticFlag.isTransferable() ? "Y" : "N");
		stmt.setInt(col++, automaticFlag.getFlagType());

		stmt.execute();

		return id;
	}

	@Override
	public void store(PreparedStatement stmt, AutomaticFlag automaticFlag, long sysUserID) throws Exception {
		
		// Example: an object with id 12 and plant 5, whose event has no plant-5 row yet, is first
		// inserted as a new row. create gives the object that new id, so the update below writes
		// to the new plant row and row 12 is left untouched.
		if (automaticFlag.getPlantID() != null && shouldCreate(Transaction.getConnection(), automaticFlag)) {
			create(Transaction.getConnection().prepareStatement(CREATE), automaticFlag, sysUserID);
		}
		// Runs in every case: it updates the row matching the object's current id, or throws
		// NO_DATA_FOUND when no such row exists.
		createOrStore(stmt, automaticFlag, sysUserID, false);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if ("id".equals(property)) {
			return "AUTOMATICFLAG_ID";
		}

		if ("plant".equals(property)) {
			return "PLANT_ID";
		}
		
		if ("flagtype".equals(property)) {
			return "FLAGTYPE";
		}

		throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public long getFlagID_LinkedToAutomaticFlag(long automatFlagID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";
		long result = -1;

		try {
			sqlStatement = "select af.flag_id from automaticflag af \n" + "   where af.automaticflag_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, automatFlagID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				long id = rs.getLong(1);

				if (!rs.wasNull()) {
					result = id;
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}

	@Override
	public boolean existsItemsLinkedToFlag(long flagID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = "";

			sqlStatement = "select count(*) from uniqueitemflag uif where uif.flag_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, flagID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				long cnt = rs.getLong(1);

				if (cnt > 0) {
					return true;
				}
			}

			// The result set and statement are closed before the variables are reused; the finally
			// block then closes only the last pair, including on the early returns.
			DbUtils.close(rs, stmt);

			sqlStatement = "select count(*) from nonuniqueitem nui where nui.flag_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, flagID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				long cnt = rs.getLong(1);

				if (cnt > 0) {
					return true;
				}
			}

			DbUtils.close(rs, stmt);

			sqlStatement = "select count(*) from uniqueresidentialitemflag urif where urif.flag_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, flagID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				long cnt = rs.getLong(1);

				if (cnt > 0) {
					return true;
				}
			}

			return false;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public PersistentObject getAutomaticFlagForFlagID(long flagID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		AutomaticFlag autoFlag = null;

		try {
			String sqlStatement = "select automaticflag_id, event, systemuser_id, timestamp, deletable, transferable from AUTOMATICFLAG where flag_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, flagID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				int index = 1;
				autoFlag = new AutomaticFlag(rs.getLong(index++));

				autoFlag.setEvent(rs.getString(index++));
				autoFlag.setSystemUserID(rs.getLong(index++));
				autoFlag.setTimestamp(rs.getTimestamp(index++));
				autoFlag.setDeletable("Y".equalsIgnoreCase(rs.getString(index++)));
				autoFlag.setTransferable("Y".equalsIgnoreCase(rs.getString(index++)));
				autoFlag.setFlag(new Flag(flagID));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return autoFlag;
	}
	
	@Override
	public List<AutomaticFlag> getGeneralOrPlantSpecificAutomaticFlags(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<AutomaticFlag> al = null;
		
		long plantID = -1;
		// Without a flagType condition the query uses flag type 1.
		long flagType = 1;
		int automaticflagIDToExclude = -1;
		
		SelectionCriteria.ConditionObject co = null;
		if ((co = sc.getConditionForField("plant_id")) != null) {
			plantID = (Long) co.value;
			sc.removeCondition(co);
		}
		if ((co = sc.getConditionForField("flagType")) != null) {
			flagType = ((Long) co.value).intValue();
			sc.removeCondition(co);
		}
		if ((co = sc.getConditionForField("id")) != null) {
			automaticflagIDToExclude = (Integer)co.value;
			sc.removeCondition(co);
		}

		try {

			String sqlStatement = null;
			// With a plant, only the two quit-wearer events are returned, and a general row drops
			// out when the plant has its own row for the same event and flag type. Example for
			// plant 5: if "Quit wearer" has a general row and a plant-5 row, only the plant-5 row
			// comes back; if "Quit Wearer Inventory" has only a general row, that row comes back.
			if (plantID > 0) {
				sqlStatement = "select A.AUTOMATICFLAG_ID, \n"
						+ "       A.EVENT, \n"
						+ "       A.FLAG_ID, \n"
						+ "       A.SYSTEMUSER_ID, \n"
						+ "       A.TIMESTAMP, \n"
						+ "       A.SELECTABLE, \n"
						+ "       A.DELETABLE, \n"
						+ "       A.TRANSFERABLE, \n"
						+ "       A.PLANT_ID, \n"
						+ "       A.FLAGTYPE \n"
						+ "  from AUTOMATICFLAG A \n"
						+ " where (UPPER(A.EVENT) = UPPER('Quit wearer') or \n"
						+ "       UPPER(A.EVENT) = UPPER('Quit Wearer Inventory')) \n"
						+ "   and (A.PLANT_ID = ? or (A.PLANT_ID is null and not exists \n"
						+ "        (select AF.AUTOMATICFLAG_ID \n"
						+ "                              from AUTOMATICFLAG AF \n"
						+ "                             where AF.EVENT = A.EVENT \n"
						+ "                               and AF.FLAGTYPE = A.FLAGTYPE \n"
						+ "                               and AF.PLANT_ID = ?))) \n"
						+ "   and A.FLAGTYPE = ?";
						
			} else {
				// Without a plant, all general rows (PLANT_ID null) of the flag type are returned,
				// whatever their event.
				sqlStatement = "select AUTOMATICFLAG_ID ,EVENT ,FLAG_ID ,SYSTEMUSER_ID ,TIMESTAMP , SELECTABLE, "
						+ "DELETABLE, TRANSFERABLE, PLANT_ID from AUTOMATICFLAG A where A.PLANT_ID is null and A.FLAGTYPE = ?";
			}
			
			if (automaticflagIDToExclude > 0) {
				// The id to exclude is written into the SQL as a number rather than bound, so the
				// placeholder count below depends only on the plant branch.
				sqlStatement = sqlStatement.concat(" and A.AUTOMATICFLAG_ID != " + automaticflagIDToExclude);
			}
			
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// The plant query uses the plant id twice, once for the direct match and once inside
			// NOT EXISTS, so the flag type is parameter 3 there and parameter 1 otherwise.
			if (plantID > 0) {
				stmt.setLong(index++, plantID);
				stmt.setLong(index++, plantID);
			}
			stmt.setLong(index++, flagType);
			rs = stmt.executeQuery();

			al = new ArrayList<>();
			while (rs.next()) {
				long id = rs.getLong(1);

				AutomaticFlag automaticflag = new AutomaticFlag(id);

				automaticflag.setEvent(rs.getString(2));

				long flagId = rs.getLong(3);

				if (rs.wasNull()) {
					automaticflag.setFlag(null);
				} else {
					automaticflag.setFlag(new Flag(flagId));
				}

				if (automaticflag.getFlag() != null) {
					genericLoadInfo(automaticflag.getFlag());
				}

				automaticflag.setSystemUserID(rs.getLong(4));
				automaticflag.setTimestamp(rs.getTimestamp(5));
				automaticflag.setSelectable("Y".equals(rs.getString(6)));
				automaticflag.setDeletable("Y".equalsIgnoreCase(rs.getString(7)));
				automaticflag.setTransferable("Y".equalsIgnoreCase(rs.getString(8)));
				long rsPlantID = rs.getLong(9);
				
				// Unlike getCollection, a NULL plant is kept as null here, so callers can tell
				// general rows from plant rows.
				if (rs.wasNull()) {
					automaticflag.setPlantID(null);
				} else {
					automaticflag.setPlantID(rsPlantID);
				}
				
				// Set from the requested value, because the no-plant query does not select
				// FLAGTYPE.
				automaticflag.setFlagType((int)flagType);
				
				al.add(automaticflag);
			}

		} catch (Exception e) {

			ExceptionHandlerServer.handle(e);

		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
		
	}
	
	/**
	 * Builds a comma-separated list of JDBC placeholders, for example 3 gives "?,?,?", 1 gives "?"
	 * and 0 gives an empty string.
	 */
	public static String getParams(int noParams) {
		if (noParams == 0) {
			return ""; //$NON-NLS-1$
		}
		StringBuilder parameterPlaceholders = new StringBuilder("?"); //$NON-NLS-1$
		for (int i = 1; i < noParams; i++) {
			ABSStringUtils.concatenateStringsToStringBuilder(parameterPlaceholders, ",?"); //$NON-NLS-1$
		}
		return parameterPlaceholders.toString();
	}
	
	/**
	 * Answers whether store must insert a plant copy. It is false only when a row with the same
	 * event, compared without regard to case, already exists for the object's plant. If the lookup
	 * fails, the error goes to ExceptionHandlerServer.handle and, should that return, true is
	 * returned.
	 */
	private boolean shouldCreate(Connection conn, AutomaticFlag automaticFlag) throws ServerArchipelException {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "select automaticflag_id from automaticflag where upper(event)=upper(?) and plant_id=?";
		
		try {
			stmt = conn.prepareStatement(sqlStatement);
			stmt.setString(1, automaticFlag.getEvent());
			// store calls this only when the plant id is non-null, so unboxing it here does not
			// meet a null.
			stmt.setLong(2, automaticFlag.getPlantID());
	
			rs = stmt.executeQuery();
			if (rs.next()) {
				return false;
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return true;
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return true;
	}
	
	@Override
	public boolean hasAutoFlagForCheckpointScan(int automaticFlagID,
			long businessUnitID) throws ServerArchipelException {
		
		Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
		ResultSet rs = null;
		
        // The automatic flag id is written into the SQL text, so only three placeholders remain:
        // the dialog code, the business unit and the dialog code again.
        String sqlStatement = "SELECT FO.SELECTABLE\n" + 
        		"  FROM AUTOMATICFLAG AF, FLAG F, PLANTFLAGOPTIONS FO, DIALOGS D\n" + 
        		" WHERE AF.AUTOMATICFLAG_ID = \n" + automaticFlagID + "" + 
        		"   AND AF.FLAG_ID = F.FLAG_ID\n" + 
        		"   AND F.FLAG_ID = FO.FLAG_ID\n" + 
        		"   AND FO.DIALOG_ID = D.DIALOG_ID\n" + 
        		"   AND D.CODE = ?\n" + 
        		"   AND FO.PLANT_ID = (SELECT BU.PLANT_ID FROM BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID = ?)\n" + 
        		"   UNION\n" + 
        		"   SELECT FO.SELECTABLE\n" + 
        		"  FROM AUTOMATICFLAG AF, FLAG F, FLAGOPTIONS FO, DIALOGS D\n" + 
        		" WHERE AF.AUTOMATICFLAG_ID = \n" + automaticFlagID + "" + 
        		"   AND AF.FLAG_ID = F.FLAG_ID\n" + 
        		"   AND F.FLAG_ID = FO.FLAG_ID\n" + 
        		"   AND FO.DIALOG_ID = D.DIALOG_ID\n" + 
        		"   AND D.CODE = ? ";
		
        try {
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setString(1, "CheckPointScan");
            stmt.setLong(2, businessUnitID);
            stmt.setString(3, "CheckPointScan");
            
            rs = stmt.executeQuery();
            
            // UNION removes duplicate values, so if both branches give 'Y' only one row remains.
            // If they differ, the answer depends on which row the database returns first.
            if (rs.next()) {
            	return "Y".equalsIgnoreCase(rs.getString(1));
            }
            
            return false;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
		
	}
	
	@Override
	public PersistentObject getFlagForAutomaticFlag(String event,
			long plantID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		AutomaticFlag automaticflag = null;

		try {

			String sqlStatement = "select automaticflag_id ,event ,flag_id ,systemuser_id ,timestamp , selectable, "
					+ "deletable, transferable, plant_id from AUTOMATICFLAG a\n"
					+ " where a.event = ? \n"
					+ "and a.plant_id = ? ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setString(1, event);
			stmt.setLong(2, plantID);
			
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				long id = rs.getLong(1);
				automaticflag = new AutomaticFlag(id);

				automaticflag.setEvent(rs.getString(2));

				long flagId = rs.getLong(3);

				if (rs.wasNull()) {
					automaticflag.setFlag(null);
				} else {
					automaticflag.setFlag(new Flag(flagId));
				}

				if (automaticflag.getFlag() != null) {
					genericLoadInfo(automaticflag.getFlag());
				}

				automaticflag.setSystemUserID(rs.getLong(4));
				automaticflag.setTimestamp(rs.getTimestamp(5));
				automaticflag.setSelectable("Y".equals(rs.getString(6)));
				automaticflag.setDeletable("Y".equalsIgnoreCase(rs.getString(7)));
				automaticflag.setTransferable("Y".equalsIgnoreCase(rs.getString(8)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		if (automaticflag != null) {
			return automaticflag.getFlag();
		} else {
			return null;
		}
	}
	
	@Override
	public long getFlagIDForEventType(int eventType) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";
		long result = -1;
		try {
			sqlStatement =  "select af.flag_id from automaticflag af\r\n" + 
					"where af.event = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, AutomaticFlag.getEvent(eventType));
			rs = stmt.executeQuery();

			if (rs.next()) {
				long id = rs.getLong(1);

				if (!rs.wasNull()) {
					result = id;
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}
	
	@Override
	protected void actionsAfterStorePO(AutomaticFlag af) throws ServerArchipelException {
		Flag flag = af.getFlag();
		
		
		if (flag == null) {
			return;
		}

		if (af.getID() == 4 || af.getID() == 7 || af.getID() == 12 || af.getID() == 16) {
			// The flag is reloaded before prohibitDelivery is set, so the store writes the
			// database state plus this one change rather than whatever the object held.
			pdFlag.load(flag);
			flag.setProhibitDelivery(true);
			pdFlag.store(flag);
		}

		if (af.getID() >= 33 && af.getID() <= 40) {
			// Sets the LOSTANDFOUND column to 'Y' on the flag's own row directly, without loading
			// the flag.
			pdFlag.updateColumn("FLAG", "LOSTANDFOUND", flag.getID(), "Y");
		}
		

		//AF associated with Flag cannot have hidden flag options
		ArrayList<FlagOptions> alFlagOptions = pdFlagOptions.getFlagOptionsForFlag(af.getFlag().getID());
		Iterator it = alFlagOptions.iterator();
		while (it.hasNext()) {
			FlagOptions fo = (FlagOptions) it.next();
			Dialogs dialogs = fo.getDialogs();

			if (dialogs == null) {
				continue;
			}
			if ("OutScan".equals(dialogs.getCode()) || "OutScanSortBatch".equals(dialogs.getCode()) || "DeliveryNote".equals(dialogs.getCode())
					|| "OutscanBulkPutUpByRoute".equals(dialogs.getCode()) || "BundleSortScan".equals(dialogs.getCode())
					|| "UniqueBundle".equals(dialogs.getCode()) || "OutscanMultiRead".equals(dialogs.getCode())) {

				// Options are written only when they differ from shown-and-kept, so options
				// already visible cost no update.
				if (!fo.isShow() || fo.isRemove()) {
					fo.setShow(true);
					fo.setRemove(false);
					pdFlagOptions.store(fo);
				}
			}
		}
		
		//AF associated with PlantFlag cannot have hidden plant flag options
		ArrayList<PlantFlagOptions> alPlantFlagOptions = pdPlantFlagOptions.getPlantFlagOptionsForFlag(af.getFlag().getID());
		Iterator itPFO = alPlantFlagOptions.iterator();
		while (itPFO.hasNext()) {
			PlantFlagOptions pfo = (PlantFlagOptions) itPFO.next();
			Dialogs dialogs = pfo.getDialogs();
			
			if (dialogs == null) {
				continue;
			}
			if ("OutScan".equals(dialogs.getCode()) || "OutScanSortBatch".equals(dialogs.getCode()) || "DeliveryNote".equals(dialogs.getCode())
					|| "OutscanBulkPutUpByRoute".equals(dialogs.getCode()) || "BundleSortScan".equals(dialogs.getCode())
					|| "UniqueBundle".equals(dialogs.getCode()) || "OutscanMultiRead".equals(dialogs.getCode())) {

				// Same rule as for the general options, applied to each plant's options of the
				// flag.
				if (!pfo.isShow() || pfo.isRemove()) {
					pfo.setShow(true);
					pfo.setRemove(false);
					pdPlantFlagOptions.store(pfo);
				}
			}
		}
		
	}
	
	@Override
	public boolean existsAutoFlagForRepairWEB() throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
		ResultSet rs = null;
		
        String sqlStatement = "select af.automaticflag_id\r\n" + 
        		"  from AUTOMATICFLAG af, flag f\r\n" + 
        		" where af.automaticflag_id = ?\r\n" + 
        		"   and f.flag_id = af.flag_id\r\n" + 
        		"   and f.useinwebapplication = 'Y' ";
		
        try {
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setInt(1, 29);
            
            rs = stmt.executeQuery();
            
            if (rs.next()) {
            	return true;
            }
            
            return false;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
	}
	
	@Override
	public boolean hasAutoFlagForRepairWEB(long uniqueID) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
		ResultSet rs = null;
		
        String sqlStatement = "select af.automaticflag_id\r\n" + 
        		"  from automaticflag af, flag f, uniqueitemflag unf\r\n" + 
        		" where af.automaticflag_id = ?\r\n" + 
        		"   and f.flag_id = af.flag_id\r\n" + 
        		"   and f.useinwebapplication = 'Y'\r\n" + 
        		"   and unf.flag_id = f.flag_id\r\n" + 
        		"   and unf.uniqueitem_id = ? ";
		
        try {
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setInt(1, 29);
            stmt.setLong(2, uniqueID);
            
            rs = stmt.executeQuery();
            
            if (rs.next()) {
            	return true;
            }
            
            return false;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
	}
	
	@Override
	public void storeAutoFlagForRepairWEB(long uniqueID, String remark) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
		ResultSet rs = null;
		
        String sqlStatement = "insert into uniqueitemflag\r\n" + 
        		"  (uniqueitem_id,\r\n" + 
        		"   flag_id,\r\n" + 
        		"   startdate,\r\n" + 
        		"   TIMESTAMP,\r\n" + 
        		"   systemuser_id,\r\n" + 
        		"   freetextitem)\r\n" + 
        		"  (select ?, f.flag_id, ? , ? , ? , ?\r\n" + 
        		"     from automaticflag af, flag f\r\n" + 
        		"    where af.automaticflag_id = ?\r\n" + 
        		"      and f.flag_id = af.flag_id\r\n" + 
        		"      and f.useinwebapplication = 'Y')";
		
        try {
            stmt = conn.prepareStatement(sqlStatement);
            
            int index = 1;
            
            stmt.setLong(index++, uniqueID);
            // startdate gets today's date and TIMESTAMP the full current time, both from separate
            // readings of the server clock.
            stmt.setDate(index++, new Date(System.currentTimeMillis()));
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            // The acting user comes from the current session, so this needs a session with a user
            // profile.
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setString(index++, remark);
            stmt.setInt(index++, 29);
            
            stmt.executeUpdate();
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(rs, stmt);
        }
		
	}

	@Override
	public long[] getLostItemFlags() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		ResultSet rs = null;
		Statement stmt = null;
		// Exactly eight slots for events 33 to 40, filled from their general rows (a plant's own
		// copy of an event is not taken); slots without a row stay 0. Row order is whatever the
		// database returns.
		long[] lostItemFlagIDs = new long[8];

		// The IN list is built from the event texts of AutomaticFlag.getEvent for 33 through 40,
		// quoted straight into the SQL.
		String sqlStatement = "select AF.FLAG_ID from AUTOMATICFLAG AF where AF.PLANT_ID is null and AF.EVENT IN ('"+AutomaticFlag.getEvent(33)+"', '" +
													AutomaticFlag.getEvent(34)+"', '" +
													AutomaticFlag.getEvent(35)+"', '" +
													AutomaticFlag.getEvent(36)+"', '" +
													AutomaticFlag.getEvent(37) + "', '" +
													AutomaticFlag.getEvent(38) + "', '" +
													AutomaticFlag.getEvent(39)+ "', '" +
													AutomaticFlag.getEvent(40)+ "')";
		
		try {
			stmt = con.createStatement();
			rs = stmt.executeQuery(sqlStatement);
			// Stops after eight rows even if more match, and stops earlier when rows run out,
			// leaving the remaining slots at 0.
			for (int i = 0; i < 8 && rs.next(); i++) {
				lostItemFlagIDs[i] = rs.getLong(1);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lostItemFlagIDs;
	}
}
