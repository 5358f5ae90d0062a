package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.LTXSortingDevice;
import obvatia.bl.pwb.LTXSortingMethod;
import obvatia.bl.pwb.LTXSortingMethodDevice;
import obvatia.bl.pwb.LTXSortingScheme;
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

@Repository
public final class PDLTXSortingMethod extends PersistenceDelegate<LTXSortingMethod> implements IPDLTXSortingMethod {

	private static String getSQLSelectAll() {
		// The join condition ends this statement without a WHERE of its own. getCollection
		// therefore appends any extra criteria with AND, not WHERE.
		String sql = " select M.LTXSORTINGMETHOD_ID, M.CODE, M.DESCRIPTION, M.SORTTYPE, M.LTXSORTINGSCHEME_ID, M.SYSTEMUSER_ID, M.TIMESTAMP, S.CODE, S.DESCRIPTION from LTXSORTINGMETHOD m, ltxsortingscheme s " + " where m.ltxsortingscheme_id=s.ltxsortingscheme_id";
		return sql;
	}

	private static String getSQLSelectOneRecord() {
		// The ID is selected as column 1 but never read back. loadInfo starts reading at index 2
		// because the object already carries its ID.
		String sql = " select LTXSORTINGMETHOD_ID, CODE, DESCRIPTION, SORTTYPE, LTXSORTINGSCHEME_ID, SYSTEMUSER_ID, TIMESTAMP " + " from LTXSORTINGMETHOD " + " where LTXSORTINGMETHOD_ID = ? ";
		return sql;
	}

	private static String getSQLInsert() {
		String sql = " insert into LTXSORTINGMETHOD " + " (LTXSORTINGMETHOD_ID, CODE, DESCRIPTION, SORTTYPE, LTXSORTINGSCHEME_ID, SYSTEMUSER_ID, TIMESTAMP ) " + " values ( " + getParams(7) + " )";
		return sql;
	}

	private static String getSQLUpdate() {
		String sql = " update LTXSORTINGMETHOD " + " set  CODE = ?, DESCRIPTION = ?, SORTTYPE = ?, LTXSORTINGSCHEME_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " + " where LTXSORTINGMETHOD_ID = ? ";
		return sql;
	}

	private static String getSQLDelete() {
		String sql = " delete from LTXSORTINGMETHOD where LTXSORTINGMETHOD_ID = ? ";
		return sql;
	}

	private static String getLockAndGetUpdateInfo() {
		// FOR UPDATE locks the method row until the transaction ends. It returns the last user and
		// timestamp that the base class compares against.
		String sql = " select SYSTEMUSER_ID, TIMESTAMP" + " from LTXSORTINGMETHOD" + " where LTXSORTINGMETHOD_ID = ? for update ";
		return sql;
	}

	// ------------------------------------------------

	public PDLTXSortingMethod() {
		// These templates are handed to the base class, which prepares them for the create, store,
		// remove, load and lock operations.
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only SORTTYPE can be used as a criterion. It is qualified with the M alias because the
		// collection query joins two tables that both have CODE and DESCRIPTION columns.
		if (property.equals("SORTTYPE")) return "M.SORTTYPE";
		else throw new IllegalArgumentException("Wrong column property " + property);

	}

	/**
	 * Searches the DB for the sorting methods that satisfy the given criteria
	 * and returns a collection with objects containing that data.
	 * If an error occurs returns null.
	 * @param sc criteria used on search
	 * @return collection of LTXSortingMethod objects
	 * @throws ServerArchipelException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ArrayList<LTXSortingMethod> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<LTXSortingMethod> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				// Criteria are only added to the statement when getSQLWhere produced a clause.
				sqlStatement += " AND " + sqlWhere;
			}
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				// Variables are bound only when there is a clause, so the placeholders always
				// match the number of bound values.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size is only used as the starting capacity. The list still grows with
			// every row read.
			al = new ArrayList<LTXSortingMethod>(rs.getFetchSize());
			while (rs.next()) {
				// loop thru each detail record and create info object
				int index = 1;
				LTXSortingMethod ltxsortingmethod = new LTXSortingMethod(rs.getLong(index++));
				ltxsortingmethod.setCode(rs.getString(index++));
				ltxsortingmethod.setDescription(rs.getString(index++));
				ltxsortingmethod.setSortType(rs.getInt(index++));
				ltxsortingmethod.setLtxSortingScheme(new LTXSortingScheme(rs.getLong(index++)));
				ltxsortingmethod.setSystemUserID(rs.getLong(index++));
				ltxsortingmethod.setTimestamp(rs.getTimestamp(index++));
				ltxsortingmethod.getLtxSortingScheme().setCode(rs.getString(index++));
				ltxsortingmethod.getLtxSortingScheme().setDescription(rs.getString(index++));
				al.add(ltxsortingmethod);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		// If an error happens before the list is created and the handler returns, al is still null
		// here.
		return al;
	}

	/**
	 * Loads data from DB to the given LTXSortingMethod.
	 * @param stmt prepared statement selecting one sorting method by its ID
	 * @param ltxsortingmethod data is loaded to this object
	 * @throws Exception
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, LTXSortingMethod ltxsortingmethod) throws Exception {
		int index = 1;
		ResultSet rs = null;
		try {
			stmt.setLong(index++, ltxsortingmethod.getID());
			rs = stmt.executeQuery();
			// An empty result is reported as NO_DATA_FOUND instead of leaving the object half
			// filled.
			if (!rs.next()) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// Column 1 is the ID that was just bound, so reading starts at CODE.
			index = 2;
			// reading data
			ltxsortingmethod.setCode(rs.getString(index++));
			ltxsortingmethod.setDescription(rs.getString(index++));
			ltxsortingmethod.setSortType(rs.getInt(index++));
			ltxsortingmethod.setLtxSortingScheme(new LTXSortingScheme(rs.getLong(index++)));
			ltxsortingmethod.setSystemUserID(rs.getLong(index++));
			ltxsortingmethod.setTimestamp(rs.getTimestamp(index++));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Loads the sorting method devices and the sorting scheme into the given PO.
	 * @param ltxsortingmethod the sorting method to complete
	 */
	@Override
	public void loadDetails(LTXSortingMethod ltxsortingmethod) throws ServerArchipelException {
		//loading the method sorting devices
		ltxsortingmethod.setAllLTXSortingMethodDevice(loadAllSortingMethodDevice(ltxsortingmethod.getID()));
		//loading the reference to the corresponding sorting scheme
		genericLoadInfo(ltxsortingmethod.getLtxSortingScheme());
	}

	/**
	 * Writes data from a given LTXSortingMethod to the DB, either inserting or updating it.
	 * @param stmt prepared insert or update statement
	 * @param po data is stored from this object
	 * @param sysUserID ID of the user performing the operation
	 * @param createOperation true to insert, false to update
	 * @return the new id of the created record, 0 on update
	 * @throws Exception
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		LTXSortingMethod ltxsortingmethod = (LTXSortingMethod) po;
		if (createOperation) {
			try {
				// On create, a new ID is taken from the table sequence and written into the object
				// before binding. This way the caller and the detail rows see the same value.
				id = getTableNextID(Transaction.getConnection(), "LTXSORTINGMETHOD");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			ltxsortingmethod.setID(id);
			// The ID is the first insert column, so it is bound ahead of the shared fields.
			stmt.setLong(index++, ltxsortingmethod.getID());
		}
		stmt.setString(index++, ltxsortingmethod.getCode());
		stmt.setString(index++, ltxsortingmethod.getDescription());
		stmt.setInt(index++, ltxsortingmethod.getSortType());
		stmt.setLong(index++, ltxsortingmethod.getLtxSortingScheme().getID());
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is always the server's current time, not the value held by the
		// object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		// On update the ID fills the final WHERE placeholder, after the six SET values.
		if (!createOperation) stmt.setLong(index++, po.getID());
		int rows = stmt.executeUpdate();
		// An update that touches no rows means the record no longer exists, so it is reported as
		// NO_DATA_FOUND. Inserts are not checked.
		if (!createOperation && (rows == 0)) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}

	/**
	 * Inserts the given LTXSortingMethod into the DB.
	 * @param stmt prepared insert statement
	 * @param po data is stored from this object
	 * @param sysUserID ID of the user performing the operation
	 * @return the new id of the created record
	 * @throws Exception
	 */
	@Override
	public long create(PreparedStatement stmt, LTXSortingMethod po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	/**
	 * Updates data of the given LTXSortingMethod in the DB.
	 * @param stmt prepared update statement
	 * @param po data is stored from this object
	 * @param sysUserID ID of the user performing the operation
	 * @throws Exception
	 */
	@Override
	public void store(PreparedStatement stmt, LTXSortingMethod po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	//helper methods to handle the devices of a sorting method,
	//both loading and storing

	@SuppressWarnings("unchecked")
	public ArrayList loadAllSortingMethodDevice(long sortingMethodID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;

		try {
			// Devices are returned sorted by device code. Column 1 is the method ID, and it is
			// what is passed to the LTXSortingMethodDevice constructor.
			stmtLoadAll = con.prepareStatement("SELECT SMD.LTXSORTINGMETHOD_ID, SMD.LTXSORTINGDEVICE_ID, SD.CODE, SD.DESCRIPTION, SMD.SYSTEMUSER_ID, SMD.TIMESTAMP " + " FROM LTXSORTINGMETHODDEVICE SMD, LTXSORTINGDEVICE SD " + " WHERE SD.LTXSORTINGDEVICE_ID = SMD.LTXSORTINGDEVICE_ID " + "\t\tAND SMD.LTXSORTINGMETHOD_ID = ? " + "\tORDER BY SD.CODE");

			stmtLoadAll.setLong(1, sortingMethodID);
			stmtLoadAll.execute();

			// Execute the selection
			rs = stmtLoadAll.getResultSet();

			LTXSortingMethodDevice smd = null;
			//*****************************************
			// Loop for each row in the result set and do the following
			//*****************************************
			ArrayList all = new ArrayList();
			while (rs.next()) {

				smd = new LTXSortingMethodDevice(rs.getLong(1));
				smd.setLtxSortingDevice(new LTXSortingDevice(rs.getLong(2)));
				smd.getLtxSortingDevice().setCode(rs.getString(3));
				smd.getLtxSortingDevice().setDescription(rs.getString(4));
				smd.setSystemUserID(rs.getLong(5));
				smd.setTimestamp(rs.getTimestamp(6));

				all.add(smd);
			}

			return all;

		} catch (Exception sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {

			try {
				if (stmtLoadAll != null) stmtLoadAll.close();
				if (rs != null) rs.close();
			} catch (SQLException sqle) {
				ExceptionHandlerServer.handleWithLogOnly(sqle, "");
			}

		}
		// This is only reached when the handler returns after an error. The caller then receives
		// null instead of a list.
		return null;
	}

	/**
	 * Replaces the LTXSortingMethodDevice records of a LTX Sorting method
	 * with those in the list; called from create or store action.
	 * @param sortingMethodID
	 * @param allSortingMethodDevice a java.util.List of LTXSortingMethodDevice
	 * @throws ServerArchipelException
	 */
	private void storeAllSortingMethodDevice(long sortingMethodID, List allSortingMethodDevice) throws ServerArchipelException {
		// One timestamp is taken up front, so all device rows written in this call share it.
		Timestamp sysDate = new Timestamp(System.currentTimeMillis());
		Connection con = Transaction.getConnection();
		long sysUserID = getSysUserID();

		PreparedStatement stmtCreate = null;
		PreparedStatement stmtRemove = null;

		try {
			// we delete all devices of this sorting method
			stmtRemove = con.prepareStatement("DELETE FROM LTXSORTINGMETHODDEVICE " + " WHERE LTXSORTINGMETHOD_ID = ? ");

			// deletes all ltxSortingmethodDevice from the database for this sorting method
			stmtRemove.setLong(1, sortingMethodID);
			// All existing links are deleted first, and then the list is inserted again. A null or
			// empty list therefore leaves the method with no devices.
			stmtRemove.execute();

			if (allSortingMethodDevice != null && allSortingMethodDevice.size() >= 1) {

				// inserts new ltxSortingMethodDevice into the sorting method
				stmtCreate = con.prepareStatement("INSERT INTO LTXSORTINGMETHODDEVICE  ( LTXSORTINGMETHODDEVICE_ID, LTXSORTINGMETHOD_ID, LTXSORTINGDEVICE_ID, SYSTEMUSER_ID, TIMESTAMP) " + " VALUES (?,?,?,?, ?) ");

				for (Iterator it = allSortingMethodDevice.iterator(); it.hasNext();) {
					LTXSortingMethodDevice smd = (LTXSortingMethodDevice) it.next();

					// Null entries in the list are skipped. Each remaining device gets its own ID
					// from the sequence.
					if (smd != null) {
						long id = 0;
						try {

							id = getTableNextID(Transaction.getConnection(), "LTXSORTINGMETHODDEVICE");

						} catch (Exception ex) {

							// The statements are closed here before the failure is rethrown as an
							// SQLException.
							if (stmtCreate != null) stmtCreate.close();
							if (stmtRemove != null) stmtRemove.close();
							throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
						}
						stmtCreate.setLong(1, id);
						stmtCreate.setLong(2, sortingMethodID);
						stmtCreate.setLong(3, smd.getLtxSortingDevice().getID());
						stmtCreate.setLong(4, sysUserID);
						stmtCreate.setTimestamp(5, sysDate);
						stmtCreate.execute();
					}
				}
			}

		} catch (Exception sqle) {

			ExceptionHandlerServer.handle(sqle);

		} finally {

			try {

				if (stmtCreate != null) stmtCreate.close();
				if (stmtRemove != null) stmtRemove.close();

			} catch (Exception ex) {

				ExceptionHandlerServer.handle(ex);
			}
		}

	}

	/* (non-Javadoc)
	 * @see obvatia.dal.PersistenceDelegate#actionsAfterCreatePO(obvatia.bl.PersistentObject)
	 */
	@Override
	protected void actionsAfterCreatePO(LTXSortingMethod ltxsortingmethod) throws ServerArchipelException {
		// Devices are written after the method row exists, using the ID assigned during create.
		storeAllSortingMethodDevice(ltxsortingmethod.getID(), ltxsortingmethod.getAllLTXSortingMethodDevice());
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.PersistenceDelegate#actionsAfterStorePO(obvatia.bl.PersistentObject)
	 */
	@Override
	protected void actionsAfterStorePO(LTXSortingMethod po) throws ServerArchipelException {
		// Store reuses the create path, because the device save always replaces the whole set
		// instead of merging it.
		actionsAfterCreatePO(po);
	}
}
