/*
 * Persists per-plant, per-dialog options for a flag in the PLANTFLAGOPTIONS table, keyed by flag,
 * plant and dialog ids and holding five Y/N switches plus the last user id and timestamp. The
 * constructor builds the insert, update, single-row select and delete statements, and
 * createOrStore and loadInfo bind parameters by position in the column order those strings list.
 * getCollection and getPlantFlagOptionsForFlag read rows and drop any whose dialog is absent from
 * the dialog list for the session's current business unit plant. fillTable seeds all-'N' rows for
 * every dialog matching a flag type and skips rows that already exist.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.PlantFlagOptions;
import obvatia.bl.plant.Plant;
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
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/** PDPlantFlagOptions is the persistent delegate class for a plantFlagOptions. */
@Repository
public final class PDPlantFlagOptions extends PersistenceDelegate<PlantFlagOptions> implements IPDPlantFlagOptions {
	
	/**
	 * Fills the inherited statement strings from the static builders below; each string's
	 * placeholder order is what createOrStore and loadInfo bind against, so changing a column list
	 * means changing that binding code too.
	 */
	public PDPlantFlagOptions() {
		super();
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		LOAD = getSQLSelectOneRecord();
		REMOVE = getSQLDelete();
	}
	
	
	/**
	 * Returns an ArrayList of PlantFlagOptions objects matching the selection criteria.
	 * 
	 * @param sc -
	 *            SelectionCriteria defining the query conditions of the
	 *            resultset.
	 * @return ArrayList - ArrayList of PlantFlagOptions.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The connection comes from Transaction and is not closed here; the finally block closes
		// only the result set and statement.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			// DIALOGS and FLAG are joined so criteria mapped by getDBColumnByProperty can name
			// DIALOGS columns, and because the base text already has a where clause, extra
			// criteria are appended with AND.
			String sqlStatement = "select " + "PLANTFLAGOPTIONS.FLAG_ID, PLANTFLAGOPTIONS.PLANT_ID, PLANTFLAGOPTIONS.DIALOG_ID, \n" +
								  "       PLANTFLAGOPTIONS.SHOW, PLANTFLAGOPTIONS.REMOVE, PLANTFLAGOPTIONS.SELECTABLE, \n" +
								  "       PLANTFLAGOPTIONS.CONFIRM, PLANTFLAGOPTIONS.ASKACCEPT, \n" +
								  "       PLANTFLAGOPTIONS.SYSTEMUSER_ID, PLANTFLAGOPTIONS.TIMESTAMP \n" +
								  " from PLANTFLAGOPTIONS, DIALOGS, FLAG \n" + 
								  " where PLANTFLAGOPTIONS.DIALOG_ID = DIALOGS.DIALOG_ID \n" +
								  "       AND PLANTFLAGOPTIONS.FLAG_ID = FLAG.FLAG_ID ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when criteria produced a where fragment, so a statement
			// without extra conditions is left with no placeholders.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			int index = 1;
			// create instance of PO and set its attributes directly coming
			// from ResultSet
			PlantFlagOptions plantflagoptions = null;
			
			/*
			 * Check *for every dialog* if it is licensed 
			 */
			Dialogs d = null;
			// The licensed dialogs are fetched once, before the loop, for the session's current
			// business unit plant rather than for the plant on each row.
			List<Dialogs> licensedDialogs = ServerMgr.getInstance().getDialogsPerPlant(getSession().getCurrentBusinessUnit().getPlant().getID());
			rs = stmt.executeQuery();
			// The fetch size only sets the starting capacity; the list grows as rows are added.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				// Column positions restart at 1 for each row: 1 to 3 are flag, plant and dialog
				// ids, 4 to 8 the switches, 9 the user id, 10 the timestamp.
				index = 1;
				plantflagoptions = new PlantFlagOptions(rs.getLong(index++));
				plantflagoptions.setPlant(new Plant(rs.getLong(index++)));
				plantflagoptions.setDialogs(new Dialogs(rs.getLong(index++)));

				// *** check for licensing
				boolean bIsLicensed = false;
				// Linear search that stops at the first id match; with licensed dialog ids 3 and 7
				// and a row for dialog 7, the second pass sets the flag and the loop ends.
				for (Iterator it = licensedDialogs.iterator(); it.hasNext() && !bIsLicensed;) {
					d = (Dialogs) it.next();
					bIsLicensed = d.getID() == plantflagoptions.getDialogs().getID();
				}
				// An unlicensed row is skipped before its remaining columns are read, so it never
				// reaches the list.
				if (!bIsLicensed)
					continue;
				
				// Dialog details are loaded only for licensed rows.
				genericLoadInfo(plantflagoptions.getDialogs());
				// Only the exact string "Y" gives true; "N", any other value or SQL NULL gives
				// false.
				plantflagoptions.setShow("Y".equals(rs.getString(index++)));
				plantflagoptions.setRemove("Y".equals(rs.getString(index++)));
				plantflagoptions.setSelectable("Y".equals(rs.getString(index++)));
				plantflagoptions.setConfirm("Y".equals(rs.getString(index++)));
				plantflagoptions.setAskAccept("Y".equals(rs.getString(index++)));
				plantflagoptions.setSystemUserID(rs.getLong(index++));
				plantflagoptions.setTimestamp(rs.getTimestamp(index++));
				al.add(plantflagoptions);
			}
		} catch (Exception e) {
			// If the handler returns normally, al is returned as it stood: null when the failure
			// came before the list was created, otherwise the rows added so far.
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	
	/**
	 * Method loadInfo.
	 * 
	 * @param stmt
	 * @param plantflagoptions
	 * @throws java.lang.Exception
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, PlantFlagOptions plantflagoptions) throws Exception {
		// The three keys are bound in the order of the LOAD statement: the object's own id as
		// FLAG_ID, then plant id, then dialog id.
		int index = 1;
		stmt.setLong(index++, plantflagoptions.getID());
		stmt.setLong(index++, plantflagoptions.getPlant().getID());
		stmt.setLong(index++, plantflagoptions.getDialogs().getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException carrying the NO_DATA_FOUND code rather
			// than leaving the object unchanged.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// Columns 1 to 3 are the keys already bound above, so reading starts at SHOW in column
			// 4.
			index = 4;
			plantflagoptions.setShow("Y".equals(rs.getString(index++)));
			plantflagoptions.setRemove("Y".equals(rs.getString(index++)));
			plantflagoptions.setSelectable("Y".equals(rs.getString(index++)));
			plantflagoptions.setConfirm("Y".equals(rs.getString(index++)));
			plantflagoptions.setAskAccept("Y".equals(rs.getString(index++)));
			plantflagoptions.setSystemUserID(rs.getLong(index++));
			plantflagoptions.setTimestamp(rs.getTimestamp(index++));
		} finally {
			DbUtils.close(rs);
		}
	}
	
	
	/**
	 * Method loadDetails.
	 * 
	 * @param plantflagoptions
	 * @throws ServerArchipelException
	 */
	@Override
	public void loadDetails(PlantFlagOptions plantflagoptions) throws ServerArchipelException {
		genericLoadInfo(plantflagoptions.getDialogs());
	}
	
	
	/**
	 * Shared binding for insert and update. For an insert the keys take positions 1 to 3, switches
	 * 4 to 8, user 9 and timestamp 10; for an update switches take 1 to 5, user 6, timestamp 7,
	 * and the keys move to 8 to 10 to fill the where clause.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
	throws Exception {
		long id = 0;
		int index = 1;
		PlantFlagOptions plantflagoptions = (PlantFlagOptions) po;
		if (createOperation) {
			stmt.setLong(index++, plantflagoptions.getID());
			stmt.setLong(index++, plantflagoptions.getPlant().getID());
			stmt.setLong(index++, plantflagoptions.getDialogs().getID());
		}
		stmt.setString(index++, plantflagoptions.isShow() ? "Y" : "N");
		stmt.setString(index++, plantflagoptions.isRemove() ? "Y" : "N");
		stmt.setString(index++, plantflagoptions.isSelectable() ? "Y" : "N");
		stmt.setString(index++, plantflagoptions.isConfirm() ? "Y" : "N");
		stmt.setString(index++, plantflagoptions.isAskAccept() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is the server clock at binding time and the user is the sysUserID
		// argument; neither is taken from the object.
		stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, plantflagoptions.getID());
			stmt.setLong(index++, plantflagoptions.getPlant().getID());
			stmt.setLong(index++, plantflagoptions.getDialogs().getID());
		}
		int rows = stmt.executeUpdate();
		// Only an update that touched no row is an error; an insert that fails surfaces as a
		// driver exception instead.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		// Always returns 0, because the composite key is supplied by the object and no id is
		// generated.
		return id;
	}
	
	
	/**
	 * Method create.
	 * 
	 * @param stmt
	 * @param po
	 * @param sysUserID
	 * @return long
	 * @throws Exception
	 */
	@Override
	public long create(PreparedStatement stmt, PlantFlagOptions po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}
	
	
	/**
	 * Method store.
	 * 
	 * @param stmt
	 * @param po
	 * @param sysUserID
	 * @throws Exception
	 */
	@Override
	public void store(PreparedStatement stmt, PlantFlagOptions po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
	
	
	/**
	 * Column order here matches loadInfo, which reads the switches from position 4 onward.
	 */
	private static String getSQLSelectOneRecord() {
		return "select "
		+ "FLAG_ID, PLANT_ID, DIALOG_ID,       " + "SHOW, REMOVE, SELECTABLE, CONFIRM, ASKACCEPT,       " +
		  "SYSTEMUSER_ID, TIMESTAMP from PLANTFLAGOPTIONS where FLAG_ID = ? AND " + "PLANT_ID = ? AND " + "DIALOG_ID = ? ";
	}
	
	
	/**
	 * getParams(10) must yield one placeholder for each of the ten listed columns.
	 */
	private static String getSQLInsert() {
		return "insert into PLANTFLAGOPTIONS (" + "FLAG_ID, PLANT_ID, DIALOG_ID, " + "SHOW, REMOVE, SELECTABLE, CONFIRM, ASKACCEPT, " +
																					 "SYSTEMUSER_ID, TIMESTAMP" + ") values ( " +
		getParams(10) + " )";
	}
	
	
	private static String getSQLUpdate() {
		return "update PLANTFLAGOPTIONS set " +
			   "SHOW = ?, REMOVE = ?, SELECTABLE = ?,     CONFIRM = ?, ASKACCEPT = ?,     " + "SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
			   "where FLAG_ID = ? AND " + "PLANT_ID = ? AND " + "DIALOG_ID = ? ";
	}
	
	
	/**
	 * The delete is keyed by flag and plant only, so one execution removes the rows for every
	 * dialog of that pair.
	 */
	private static String getSQLDelete() {
		return "delete from PLANTFLAGOPTIONS where FLAG_ID = ? AND " + "PLANT_ID = ? ";
	}
	
	
	/**
	 * Method removeAllPlantFlagOptions.
	 */
	@Override
	public void removeAllPlantFlagOptions(long idFlag, long idPlant) throws ServerArchipelException {
		// Deletes all dialog rows of a flag and plant pair; matching no rows is not treated as an
		// error.
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = Transaction.getConnection();
			String sql = "delete from PLANTFLAGOPTIONS where FLAG_ID = ? AND PLANT_ID = ?";
			stmt = con.prepareStatement(sql);
			int idx = 1;
			stmt.setLong(idx++, idFlag);
			stmt.setLong(idx++, idPlant);
			stmt.execute();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	
	/**
	 * Method fillTable.
	 */
	@Override
	public void fillTable(long idFlag, long idPlant, short flagType) throws ServerArchipelException {
		// Inserts one all-'N' row per dialog selected by flagType for the given flag and plant,
		// stamped with the session's user id and the current time.
		Connection con = null;
		PreparedStatement stmt = null;
		PreparedStatement stmtDialogs = null;
		ResultSet rs = null;
		try {
			con = Transaction.getConnection();
			String sqlFlagOptions = "insert into PLANTFLAGOPTIONS   " +
									" (FLAG_ID, PLANT_ID, DIALOG_ID,     " + " SHOW, REMOVE, SELECTABLE, CONFIRM, ASKACCEPT,     " +
									  " SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, 'N', 'N', 'N', 'N', 'N', ?, ?)";
			// get dialogs
			String sqlDialogs = "select dialog_id from DIALOGS where ";
			// Flag types 1 to 4 each choose the DIALOGS column that marks dialogs for that kind of
			// scan.
			switch (flagType) {
				case 1:
					sqlDialogs += " GARMENTSCAN = 'Y' ";
					break;
				case 2:
					sqlDialogs += " ORPACKSCAN = 'Y' ";
					break;
				case 3:
					sqlDialogs += " CONTAINERSCAN = 'Y' ";
					break;
				case 4:
					sqlDialogs += " RESIDENTIALITEMSCAN = 'Y' ";
					break;
			}
			stmtDialogs = con.prepareStatement(sqlDialogs);
			rs = stmtDialogs.executeQuery();
			ArrayList dialogs = new ArrayList();
			while (rs.next()) dialogs.add(Long.valueOf(rs.getLong(1)));
			// The dialog result set and statement are closed and nulled before inserting, so the
			// finally block does not close them again.
			DbUtils.close(rs); rs = null;
			DbUtils.close(stmtDialogs); stmtDialogs = null;
			int idx = 1;
			stmt = con.prepareStatement(sqlFlagOptions);
			for (int i = 0; i < dialogs.size(); i++) {
				idx = 1;
				stmt.setLong(idx++, idFlag);
				stmt.setLong(idx++, idPlant);
				// The ids were boxed as Long into a raw list, hence the cast and unboxing.
				stmt.setLong(idx++, ((Long) dialogs.get(i)).longValue());
				stmt.setLong(idx++, getSysUserID());
				stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
				// Existing rows are skipped one by one: with dialogs 3, 5 and 8 and a row already
				// present for 5, rows 3 and 8 are inserted; any other SQL error is rethrown, and
				// inserts already done stay in place.
				try {
					stmt.execute();
				} catch (SQLException sqle) {
					// rows that already exist are skipped
					if ((sqle.getErrorCode() != ExceptionHandlerServer.DUP_VAL_ON_INDEX) &&
						sqle.getErrorCode() != ExceptionHandlerServer.PRIMARY_KEY_VIOLATED) throw sqle;
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
			DbUtils.close(stmtDialogs);
		}
	}
	
	
	/**
	 * Method getDBColumnByProperty.
	 * 
	 * @param property
	 * @return String
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		// Maps criteria property names to qualified columns; matching is case-sensitive and the
		// names mix cases, an unknown name throws IllegalArgumentException, and a null name throws
		// NullPointerException from the equals call.
		if (property.equals("PLANT"))
			return "PLANTFLAGOPTIONS.PLANT_ID";
		else if (property.equals("flag_id"))
			return "PLANTFLAGOPTIONS.FLAG_ID";
		else if (property.equals("show"))
			return "PLANTFLAGOPTIONS.SHOW";
		else if (property.equals("selectable"))
			return "PLANTFLAGOPTIONS.SELECTABLE";
		else if (property.equals("GARMENTSCAN"))
			return "DIALOGS.GARMENTSCAN";
		else if (property.equals("ORPACKSCAN"))
			return "DIALOGS.ORPACKSCAN";
		else if (property.equals("CONTAINERSCAN"))
			return "DIALOGS.CONTAINERSCAN";
		else if (property.equals("RESIDENTIALITEMSCAN"))
			return "DIALOGS.RESIDENTIALITEMSCAN";
        else if ("DIALOGCODE".equals(property))
            return "DIALOGS.CODE";
		else
			throw new IllegalArgumentException("Wrong property : " + property + " in class PDPlantFlagOptions");
	}
	

	/**
	 * Removal by a single id always throws, since rows are keyed by flag, plant and dialog
	 * together.
	 */
	@Override
	public void remove(long id) throws ServerArchipelException {
		throw new ServerArchipelException("method remove(long id) in PDPlantFlagOptions not implemented!");
	}
	
	
	/** 
	 * Returns the flag list for plantflagoptions and its description in the current language
	 * @param plantID Plant id
	 * @param flagType Flagtype
	 * @throws ServerArchipelException
	 * @return ArrayList (flag.flag_id, flag.code, flag.flagtype, flag_desc.description, MAX(plantflagoptions.systemuser_id), MAX(plantflagoptions.timestamp))
	 * */
	@Override
	public ArrayList getAllFlagsForPlantFlagOptions(long plantID, short flagType) 
		throws ServerArchipelException {
		// Returns one Flag per flag of the given type that has an option row for the plant, with
		// no licence filter. The description comes from a subquery in the session language and is
		// null when none exists; user id and timestamp are maxima over the flag's dialog rows, so
		// the user id is the largest one, not necessarily the latest editor's.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = "SELECT FLAG.FLAG_ID, FLAG.CODE, FLAG.FLAGTYPE, \n" +
								  "       (SELECT FD.DESCRIPTION FROM FLAG_DESC FD WHERE FD.FLAG_ID = FLAG.FLAG_ID AND FD.LANGUAGE_ID = ?),\n" +
								  "       MAX(PLANTFLAGOPTIONS.SYSTEMUSER_ID), MAX(PLANTFLAGOPTIONS.TIMESTAMP) \n" +
								  "FROM PLANTFLAGOPTIONS, FLAG, DIALOGS \n" +
								  "WHERE PLANTFLAGOPTIONS.FLAG_ID = FLAG.FLAG_ID \n" +
								  "      AND PLANTFLAGOPTIONS.DIALOG_ID = DIALOGS.DIALOG_ID \n" +
								  "      AND PLANTFLAGOPTIONS.PLANT_ID = ? \n" +
								  "      AND FLAG.FLAGTYPE = ? \n" +
								  "GROUP BY FLAG.FLAG_ID, FLAG.CODE, FLAG.FLAGTYPE ";
			stmt = con.prepareStatement(sqlStatement);
			Language lang = getSession().getCurrentLanguage();
			int index = 1;
			// The select-list subquery holds the first placeholder, so the language binds before
			// plant and flag type.
			stmt.setLong(index++, lang.getID());
			stmt.setLong(index++, plantID);
			stmt.setShort(index++, flagType);
			Flag f = null;
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				index = 1;
				f = new Flag(rs.getLong(index++));
				f.setCode(rs.getString(index++));
				f.setFlagType(rs.getShort(index++));
				// The description is attached in the session's language.
				f.addDescription(new DescriptionObject('X', lang, rs.getString(index++)));
				f.setSystemUserID(rs.getLong(index++));
				f.setTimestamp(rs.getTimestamp(index++));
				al.add(f);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} 
		finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	
	/**
	 * Returns an ArrayList of PlantFlagOptions objects associated to a Flag.
	 * 
	 * @param flagID FlagID
	 * @throws ServerArchipelException
	 * @return ArrayList
	 */
	@Override
	public ArrayList<PlantFlagOptions> getPlantFlagOptionsForFlag(long flagID) 
		throws ServerArchipelException {
		// Reads a flag's rows for every plant without joining DIALOGS, yet the licence filter
		// still uses the current session plant, so a row from another plant is kept only when its
		// dialog is in this plant's list.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PlantFlagOptions> al = null;
		try {
			String sqlStatement = "select PLANTFLAGOPTIONS.FLAG_ID, PLANTFLAGOPTIONS.PLANT_ID, PLANTFLAGOPTIONS.DIALOG_ID, \n" +
								  "       PLANTFLAGOPTIONS.SHOW, PLANTFLAGOPTIONS.REMOVE, PLANTFLAGOPTIONS.SELECTABLE, \n" +
								  "       PLANTFLAGOPTIONS.CONFIRM, PLANTFLAGOPTIONS.ASKACCEPT, \n" +
								  "       PLANTFLAGOPTIONS.SYSTEMUSER_ID, PLANTFLAGOPTIONS.TIMESTAMP \n" +
								  " from PLANTFLAGOPTIONS where PLANTFLAGOPTIONS.FLAG_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			// The flag id is the statement's only placeholder.
			stmt.setLong(1, flagID);
			int index = 1;
			// create instance of PO and set its attributes directly coming from ResultSet
			PlantFlagOptions plantflagoptions = null;
			
			/*
			 * Check *for every dialog* if it is licensed
			 */
			Dialogs d = null;
			List<Dialogs> licensedDialogs = ServerMgr.getInstance().getDialogsPerPlant(getSession().getCurrentBusinessUnit().getPlant().getID());
			rs = stmt.executeQuery();
			al = new ArrayList<PlantFlagOptions>(rs.getFetchSize());
			while (rs.next()) {
				index = 1;
				plantflagoptions = new PlantFlagOptions(rs.getLong(index++));
				plantflagoptions.setPlant(new Plant(rs.getLong(index++)));
				plantflagoptions.setDialogs(new Dialogs(rs.getLong(index++)));

				// *** check for licensing
				boolean bIsLicensed = false;
				for (Iterator it = licensedDialogs.iterator(); it.hasNext() && !bIsLicensed;) {
					d = (Dialogs) it.next();
					bIsLicensed = d.getID() == plantflagoptions.getDialogs().getID();
				}
				if (!bIsLicensed)
					continue;
				
				genericLoadInfo(plantflagoptions.getDialogs());
				plantflagoptions.setShow("Y".equals(rs.getString(index++)));
				plantflagoptions.setRemove("Y".equals(rs.getString(index++)));
				plantflagoptions.setSelectable("Y".equals(rs.getString(index++)));
				plantflagoptions.setConfirm("Y".equals(rs.getString(index++)));
				plantflagoptions.setAskAccept("Y".equals(rs.getString(index++)));
				plantflagoptions.setSystemUserID(rs.getLong(index++));
				plantflagoptions.setTimestamp(rs.getTimestamp(index++));
				al.add(plantflagoptions);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		// As in getCollection, the result is null if the failure came before the list was created.
		return al;
	}
}
