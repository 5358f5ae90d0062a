package obvatia.dal;

import obvatia.bl.Main;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.SequenceNotFound;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.WeakHashMap;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;

/**
 * Base of every PD class: runs the CREATE/STORE/REMOVE/LOAD statements of the subclass with its
 * per-statement hooks (create/store/loadInfo on a prepared statement), checks timestamps through
 * LOCK_AND_GET_UPD_INFO, builds WHERE clauses from a SelectionCriteria and hands out ids, and
 * reaches the PD of another persistent object through the generic* methods.
 */
public abstract class PersistenceDelegate<T extends PersistentObject>
		implements IPersistenceDelegate<T>, IPersistenceCollectionHelper {

	/** Resource bundle of the server messages. */
	public static final String BUNDLE_NAME = "ServerMessages_Res";

	/** Largest number of values Oracle takes in one IN list. */
	private static final int MAX_IN_LIST = 1000;

	/**
	 * Oracle (ORA-02289) and H2 error codes of a missing sequence (H2 reports SEQ.NEXTVAL of a
	 * missing sequence as an unknown column).
	 */
	private static final int ORA_SEQUENCE_NOT_FOUND = 2289;
	private static final int H2_SEQUENCE_NOT_FOUND = 90036;
	/**
	 * getSequenceNextVal treats this code as a missing sequence too, so any unknown-column error
	 * of the NEXTVAL select counts as one.
	 */
	private static final int H2_COLUMN_NOT_FOUND = 42122;

	/** Session variables of the PD classes, per session and name. */
	private static final Map<Object, Map<String, Object>> sessionVariables = new WeakHashMap<Object, Map<String, Object>>();

	/**
	 * Set by the subclass. LOAD and REMOVE are prepared as they are; CREATE and STORE go through
	 * getPrepareStatement.
	 */
	protected String CREATE = null;
	protected String STORE = null;
	protected String REMOVE = null;
	protected String LOAD = null;
	/** Selects (and locks) SYSTEMUSER_ID, TIMESTAMP of the row whose id is bound first. */
	protected String LOCK_AND_GET_UPD_INFO = null;
	/**
	 * The table of the default create and store (its ID column first in CREATE, last in STORE);
	 * null when the delegate writes its own.
	 */
	protected String ID_TABLE = null;
	/**
	 * Whether the default create gives every row the table's next id, as the delegates of tables
	 * with their own sequence do; set by delegates whose rows are created from rows loaded from
	 * another table (a contract's), which carry that table's ids.
	 */
	protected boolean NEXT_ID_ON_CREATE = false;
	/** Comma separated column list of the main table, read by readDataIntoObject. */
	protected String TABLE_FIELDS = null;
	/**
	 * Extra select-list expressions of the dynamic (grid) selects: each row lists the column
	 * indexes that need the expression, followed by the expression (last element).
	 */
	protected Object[][] additionalColumnsByRowNum = null;
	protected PersistenceDelegateHelper persistenceDelegateHelper = new PersistenceDelegateHelper();
	protected Logger logger = Logger.getLogger(getClass());

	/**
	 * Left true, duplicate-key errors go to the central handler; set false, they reach the caller
	 * as UniqueConstrainedException.
	 */
	private boolean logUniqueConstrainedException = true;

	// ------------------------------------------------------------------ statement hooks

	/**
	 * Binds the values of po to the CREATE statement, runs it and returns the new id: by default
	 * through createOrStore.
	 */
	public long create(PreparedStatement stmt, T po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	/**
	 * Binds the values of po to the STORE statement and runs it: by default through createOrStore.
	 */
	public void store(PreparedStatement stmt, T po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * The one hook of delegates that create and store alike. By default (a delegate that names
	 * its ID_TABLE and binds its fields in bindFields): creating binds the id of po, or the table's
	 * next id when po has none or NEXT_ID_ON_CREATE is set, first and then the fields; storing
	 * binds the fields, then the id, and no row stored is NO_DATA_FOUND. Returns the id.
	 */
	@SuppressWarnings("unchecked")
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		if (ID_TABLE == null) {
			// A delegate without ID_TABLE must override create and store, or createOrStore.
			throw new UnsupportedOperationException(getClass().getSimpleName() + ": " + (createOperation ? "create" : "store") + " not supported");
		}
		if (createOperation) {
			// A po with id 42 keeps 42 unless NEXT_ID_ON_CREATE is set. An id of 0 or less takes
			// the next value of SEQ_ID_TABLE. The id is set on po before the fields are bound, so
			// bindFields sees it.
			long id = po.getID() > 0 && !NEXT_ID_ON_CREATE ? po.getID() : getTableNextID(ID_TABLE);
			po.setID(id);
			stmt.setLong(1, id);
			bindFields(stmt, (T) po, sysUserID, 2);
			stmt.executeUpdate();
			return id;
		}
		// bindFields returns the marker after the fields, which is the id marker: five fields
		// bound from 1 return 6, and the id goes to 6.
		stmt.setLong(bindFields(stmt, (T) po, sysUserID, 1), po.getID());
		// No row updated is reported as NO_DATA_FOUND through an SQLException code, so it takes
		// the same handler path as a database error.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return po.getID();
	}

	/**
	 * Binds the fields of po after its id (CREATE) or before it (STORE), from index on, for the
	 * default create and store; returns the next index.
	 */
	protected int bindFields(PreparedStatement stmt, T po, long sysUserID, int index) throws SQLException {
		// Delegates that use the default create and store must override this.
		throw new UnsupportedOperationException(getClass().getSimpleName() + ": bindFields not supported");
	}

	/**
	 * Binds the id of po to the LOAD statement, runs it and fills po: by default with
	 * readDataIntoObject from the first column; no row is NO_DATA_FOUND.
	 */
	public void loadInfo(PreparedStatement stmt, T po) throws Exception {
		// LOAD must have the id as its first and only marker for this default.
		stmt.setLong(1, po.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, po, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	public ArrayList<T> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException(getClass().getSimpleName() + ": getCollection not supported");
	}

	public PreparedStatement prepareCreateStatement(Connection conn) throws SQLException {
		return conn.prepareStatement(CREATE);
	}

	/**
	 * The statement that creates (CREATE) or stores (STORE) obj; a PD whose statement depends on
	 * the object builds it here.
	 */
	protected PreparedStatement getPrepareStatement(Connection conn, PersistentObject obj, boolean createOperation)
			throws ServerArchipelException {
		try {
			// Creation goes through prepareCreateStatement, which subclasses may override; storing
			// always prepares STORE.
			return createOperation ? prepareCreateStatement(conn) : conn.prepareStatement(STORE);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	protected void actionsBeforeCreatePO(T po) throws ServerArchipelException {
	}

	protected void actionsAfterCreatePO(T po) throws ServerArchipelException {
	}

	protected void actionsBeforeStorePO(T po) throws ServerArchipelException {
	}

	protected void actionsAfterStorePO(T po) throws ServerArchipelException {
	}

	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
	}

	/**
	 * Loads the objects that belong to po (children, referenced objects); nothing by default.
	 */
	public void loadDetails(T po) throws ServerArchipelException {
	}

	/**
	 * The column (or SQL expression) that a property of a selection condition stands for; by
	 * default the property itself.
	 */
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/**
	 * The select-list expression of column index of the dynamic (grid) select; "" when none.
	 */
	public String getDBColumnNameByIndex(int index) {
		return "";
	}

	// ------------------------------------------------------------------ create

	@Override
	public long create(T po) throws ServerArchipelException {
		return create(po, true, true);
	}

	@Override
	public long create(T po, boolean updateParentTimestamps) throws ServerArchipelException {
		return create(po, true, true);
	}

	/**
	 * The statement hook decides the id; keepID callers set it on po before.
	 */
	@Override
	public long create(boolean keepID, T po) throws ServerArchipelException {
		return create(po, true, true);
	}

	/**
	 * Creates the row without the before/after actions.
	 */
	@Override
	public long createInfo(T po) throws ServerArchipelException {
		// setID false: the id returned by the hook is not copied onto po here. The default hook
		// has already set it.
		return create(po, false, false);
	}

	private long create(T po, boolean withActions, boolean setID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = getPrepareStatement(con, po, true);
			// Conversion sessions write rows without the before and after actions.
			boolean actions = withActions && !isConversion();
			if (actions) {
				actionsBeforeCreatePO(po);
			}
			long id = create(stmt, po, getSysUserID());
			// A hook that returns 0 or less leaves po's id as it is, and that id is returned.
			if (setID && id > 0) {
				po.setID(id);
			}
			if (actions) {
				actionsAfterCreatePO(po);
			}
			return po.getID();
		} catch (Exception ex) {
			handleWriteException(ex);
			return -1;
		} finally {
			DbUtils.close(stmt);
		}
	}

	// ------------------------------------------------------------------ store

	@Override
	public void store(T po) throws ServerArchipelException {
		store(po, true);
	}

	@Override
	public void store(T po, boolean updateParentTimestamps) throws ServerArchipelException {
		store(po, updateParentTimestamps, true);
	}

	@Override
	public void store(T po, boolean updateParentTimestamps, boolean storeDates) throws ServerArchipelException {
		doStore(po, true);
	}

	/**
	 * Stores the row without the before/after actions.
	 */
	@Override
	public void storeInfo(T po) throws ServerArchipelException {
		doStore(po, false);
	}

	private void doStore(T po, boolean withActions) throws ServerArchipelException {
		// The row is locked and compared before anything is written, so a RecordChangedException
		// leaves the row unchanged.
		if (LOCK_AND_GET_UPD_INFO != null) {
			checkTimestamp(po);
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = getPrepareStatement(con, po, false);
			boolean actions = withActions && !isConversion();
			if (actions) {
				actionsBeforeStorePO(po);
			}
			store(stmt, po, getSysUserID());
			if (actions) {
				actionsAfterStorePO(po);
			}
		} catch (Exception ex) {
			handleWriteException(ex);
		} finally {
			DbUtils.close(stmt);
		}
		// The object now carries the user and timestamp just written, so it can be stored again.
		if (LOCK_AND_GET_UPD_INFO != null) {
			POUpdateInfo info = lockInfo(po.getID(), null, false);
			// null when the row is not found; po then keeps its previous user and timestamp.
			if (info != null) {
				po.setSystemUserID(info.getSystemUserID());
				po.setTimestamp(info.getTimestamp());
			}
		}
	}

	/**
	 * A duplicate key becomes a UniqueConstrainedException when unique-constraint logging is off;
	 * everything else goes to the exception handler.
	 */
	private void handleWriteException(Exception ex) throws ServerArchipelException {
		if (ex instanceof ServerArchipelException) {
			// The delegate's own exceptions, such as RecordChangedException, pass unchanged and
			// are not handled twice.
			throw (ServerArchipelException) ex;
		}
		// The conversion to UniqueConstrainedException applies only after
		// setLogUniqueConstrainedException(false).
		if (!isLogUniqueConstrainedException() && isUniqueViolation(ex)) {
			throw new UniqueConstrainedException(ex.getMessage());
		}
		ExceptionHandlerServer.handle(ex);
	}

	private static boolean isUniqueViolation(Exception ex) {
		// Duplicates are recognized by their error code, either a unique index or a primary key.
		return ex instanceof SQLException
				&& (((SQLException) ex).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX
						|| ((SQLException) ex).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED);
	}

	// ------------------------------------------------------------------ load

	@Override
	public void load(T po) throws ServerArchipelException {
		load(po, true);
	}

	/**
	 * Loads the row and its details. With logNoDataFound false a missing row throws a
	 * NoDataFoundException without being logged.
	 */
	@Override
	public void load(T po, boolean logNoDataFound) throws ServerArchipelException {
		// a reference that is not set (e.g. the fabric of a product without one) has nothing to load
		if (po == null) {
			return;
		}
		executeLoad(po, logNoDataFound);
		// Details are loaded after the row, so they can use the references just read.
		loadDetails(po);
	}

	/**
	 * Loads the row without its details.
	 */
	@Override
	public void loadInfo(T po) throws ServerArchipelException {
		executeLoad(po, true);
	}

	@Override
	public void loadInfo(T po, boolean includeDetails) throws ServerArchipelException {
		loadInfo(po);
		if (includeDetails) {
			loadDetails(po);
		}
	}

	/**
	 * With ignoreErrors a failure is only logged and po keeps what was read.
	 */
	@Override
	public void loadInfo(T po, boolean includeDetails, boolean ignoreErrors) throws ServerArchipelException {
		try {
			loadInfo(po, includeDetails);
		} catch (ServerArchipelException e) {
			if (!ignoreErrors) {
				throw e;
			}
			// po may be partly filled when the error came after some of its fields were read.
			ExceptionHandlerServer.handleWithLogOnly(e, getClass().getSimpleName() + ".loadInfo " + po.getID());
		}
	}

	private void executeLoad(T po, boolean logNoDataFound) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(LOAD);
			loadInfo(stmt, po);
		} catch (Exception ex) {
			// Only NO_DATA_FOUND with logging off becomes a NoDataFoundException that bypasses the
			// handler. Any other error is handled as usual.
			if (!logNoDataFound && ex instanceof SQLException
					&& ((SQLException) ex).getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND) {
				throw new NoDataFoundException(getClass().getSimpleName() + ": no data found for id " + po.getID());
			}
			if (ex instanceof ServerArchipelException) {
				throw (ServerArchipelException) ex;
			}
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public int readDataIntoObject(ResultSet rs, T po, int startIndex) throws SQLException {
		throw new UnsupportedOperationException(getClass().getSimpleName() + ": readDataIntoObject not supported");
	}

	@Override
	public int readDataIntoObject(ResultSet rs, T po, int startIndex, boolean includeDetails) throws SQLException {
		return readDataIntoObject(rs, po, startIndex);
	}

	// ------------------------------------------------------------------ remove

	@Override
	public void remove(long ID) throws ServerArchipelException {
		remove(ID, true, true);
	}

	@Override
	public void remove(long ID, boolean updateParentTimestamps) throws ServerArchipelException {
		remove(ID, true, updateParentTimestamps);
	}

	/**
	 * Runs the REMOVE statement with the id bound first; no deleted row is NO_DATA_FOUND.
	 * References to the row are checked by the database's constraints.
	 */
	@Override
	public void remove(long ID, boolean checkUsedForeignKeys, boolean updateParentTimestamps) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(REMOVE);
			// Conversion sessions delete without the before-remove action; otherwise the action
			// runs before the delete.
			if (!isConversion()) {
				actionsBeforeRemovePO(ID);
			}
			stmt.setLong(1, ID);
			// No deleted row is reported as NO_DATA_FOUND through the handler.
			if (stmt.executeUpdate() < 1) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (Exception ex) {
			if (ex instanceof ServerArchipelException) {
				throw (ServerArchipelException) ex;
			}
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void remove(T po) throws ServerArchipelException {
		remove(po.getID());
	}

	// ------------------------------------------------------------------ timestamps

	@Override
	public POUpdateInfo lockAndGetUpdateInfo(T po) throws ServerArchipelException {
		return lockAndGetUpdateInfo(po, null);
	}

	/**
	 * @param mainTableSelection appended to the lock statement (e.g. "NOWAIT")
	 */
	@Override
	public POUpdateInfo lockAndGetUpdateInfo(T po, String mainTableSelection) throws ServerArchipelException {
		if (LOCK_AND_GET_UPD_INFO == null) {
			return null;
		}
		return lockInfo(po.getID(), mainTableSelection, true);
	}

	/**
	 * Runs LOCK_AND_GET_UPD_INFO (with suffix appended) for row id; a missing row gives null
	 * unless mustExist.
	 */
	private POUpdateInfo lockInfo(long id, String suffix, boolean mustExist) throws ServerArchipelException {
		// The suffix follows after one space: "NOWAIT" makes "... NOWAIT", so the statement must
		// end where that suffix fits.
		String sql = LOCK_AND_GET_UPD_INFO + (suffix == null ? "" : " " + suffix);
		return readUpdateInfo(sql, id, mustExist);
	}

	@Override
	public POUpdateInfo getPOUpdateInfo(long id) throws ServerArchipelException {
		if (LOCK_AND_GET_UPD_INFO == null) {
			return null;
		}
		return lockInfo(id, null, true);
	}

	/**
	 * The user and timestamp of the last change of row id of tableName (key column TABLENAME_ID).
	 */
	public static POUpdateInfo getPOUpdateInfo(String tableName, long id) throws ServerArchipelException {
		return getPOUpdateInfo(tableName, tableName + "_ID", id);
	}

	public static POUpdateInfo getPOUpdateInfo(String tableName, String primaryKey, long id) throws ServerArchipelException {
		// A plain select without a lock. For example, table "SEASONTYPE" is read by SEASONTYPE_ID.
		return readUpdateInfo("select SYSTEMUSER_ID, TIMESTAMP from " + tableName + " where " + primaryKey + " = ?", id, true);
	}

	/**
	 * Reads SYSTEMUSER_ID and TIMESTAMP of the row id (bound when the statement has a marker); a
	 * missing row is NO_DATA_FOUND if mustExist, else null.
	 */
	private static POUpdateInfo readUpdateInfo(String sql, long id, boolean mustExist) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			// A statement with no marker, where the id is already in the text, is run without
			// binding.
			if (stmt.getParameterMetaData().getParameterCount() > 0) {
				stmt.setLong(1, id);
			}
			rs = stmt.executeQuery();
			if (!rs.next()) {
				if (!mustExist) {
					return null;
				}
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// the statement may select more columns; SYSTEMUSER_ID and TIMESTAMP are found by name
			int userIndex = 1;
			int timestampIndex = 2;
			java.sql.ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				if ("SYSTEMUSER_ID".equalsIgnoreCase(md.getColumnLabel(i))) {
					userIndex = i;
				} else if ("TIMESTAMP".equalsIgnoreCase(md.getColumnLabel(i))) {
					timestampIndex = i;
				}
			}
			// Without columns labelled SYSTEMUSER_ID and TIMESTAMP, columns 1 and 2 are taken. A
			// NULL user reads as 0.
			return new POUpdateInfo(rs.getLong(userIndex), rs.getTimestamp(timestampIndex));
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Locks the row and throws RecordChangedException when its user or timestamp differ from
	 * those of po, i.e. someone else changed it after po was read.
	 */
	@Override
	public void checkTimestamp(T po) throws ServerArchipelException {
		checkTimestamp(po, null);
	}

	/**
	 * An object without timestamp (not read from the database) carries no version to compare; its
	 * row is locked all the same.
	 */
	@Override
	public void checkTimestamp(T po, String tableFilter) throws ServerArchipelException {
		if (LOCK_AND_GET_UPD_INFO == null) {
			return;
		}
		POUpdateInfo info = lockInfo(po.getID(), tableFilter, false);
		// A row that is no longer found is not treated as changed, and neither is a po without a
		// timestamp.
		if (info == null || po.getTimestamp() == null) {
			return;
		}
		// Compared by milliseconds, because Timestamp.equals is false against a plain
		// java.util.Date of the same instant. A NULL stored timestamp counts as changed.
		boolean sameTimestamp = info.getTimestamp() != null && info.getTimestamp().getTime() == po.getTimestamp().getTime();
		// A different last user also counts as a change, even with an equal timestamp.
		if (!sameTimestamp || info.getSystemUserID() != po.getSystemUserID()) {
			throw new RecordChangedException(info);
		}
	}

	// ------------------------------------------------------------------ table fields

	@Override
	public String getTableFields() {
		return TABLE_FIELDS;
	}

	@Override
	public int getTableFieldsCount() {
		// Counted by commas: "ID, NAME, STATUS_ID" gives 3.
		return TABLE_FIELDS == null ? 0 : TABLE_FIELDS.split(",").length;
	}

	/**
	 * TABLE_FIELDS with every column prefixed by mainAlias.
	 */
	@Override
	public String getTableFields(String mainAlias) {
		if (TABLE_FIELDS == null || mainAlias == null || mainAlias.isEmpty()) {
			return TABLE_FIELDS;
		}
		StringBuilder sb = new StringBuilder();
		for (String field : TABLE_FIELDS.split(",")) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			// Fields "ID, NAME" with alias "T" give "T.ID, T.NAME".
			sb.append(mainAlias).append('.').append(field.trim());
		}
		return sb.toString();
	}

	@Override
	public String getTableFields(String mainAlias, boolean details) {
		return getTableFields(mainAlias);
	}

	@Override
	public String getTableFields(boolean details) {
		return getTableFields();
	}

	// ------------------------------------------------------------------ generic access to other PDs

	/**
	 * The PD of a persistent object class: the Spring bean named "PD" + its simple name (or that
	 * of a superclass); null when there is none.
	 */
	@SuppressWarnings("unchecked")
	public static <P extends PersistentObject> IPersistenceDelegate<P> getPersistenceDelegateByPO(Class<P> poClass) {
		// Walks up the class chain. An instance of Foo extends Bar tries bean PDFoo, then PDBar,
		// and the first bean that is an IPersistenceDelegate wins.
		for (Class<?> c = poClass; c != null && c != Object.class; c = c.getSuperclass()) {
			String name = "PD" + c.getSimpleName();
			try {
				if (Main.applicationContext.containsBean(name)) {
					Object bean = Main.applicationContext.getBean(name);
					if (bean instanceof IPersistenceDelegate) {
						return (IPersistenceDelegate<P>) bean;
					}
				}
			} catch (BeansException e) {
				// A failing lookup is logged, and the search goes on with the superclass.
				ExceptionHandlerServer.handleWithLogOnly(e, "No persistence delegate " + name);
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <P extends PersistentObject> IPersistenceDelegate<P> pdOf(P po) throws ServerArchipelException {
		// The runtime class is used, so a subclass instance gets its subclass's PD if one exists.
		return pdOf((Class<P>) po.getClass());
	}

	private static <P extends PersistentObject> IPersistenceDelegate<P> pdOf(Class<P> poClass) throws ServerArchipelException {
		IPersistenceDelegate<P> pd = getPersistenceDelegateByPO(poClass);
		if (pd == null) {
			// The generic* methods throw instead of returning null, so callers need no null check.
			throw new ServerArchipelException("No persistence delegate for " + poClass.getName());
		}
		return pd;
	}

	protected <P extends PersistentObject> void genericLoad(P po) throws ServerArchipelException {
		pdOf(po).load(po);
	}

	/**
	 * Loads po through the PD of poClass (e.g. a superclass of po's class).
	 */
	@SuppressWarnings("unchecked")
	protected <P extends PersistentObject> void genericLoad(PersistentObject po, Class<P> poClass) throws ServerArchipelException {
		pdOf(poClass).load((P) po);
	}

	protected <P extends PersistentObject> void genericLoadInfo(P po) throws ServerArchipelException {
		pdOf(po).loadInfo(po);
	}

	protected <P extends PersistentObject> void genericLoadInfo(P po, boolean includeDetails) throws ServerArchipelException {
		pdOf(po).loadInfo(po, includeDetails);
	}

	@SuppressWarnings("unchecked")
	protected <P extends PersistentObject> void genericLoadInfo(PersistentObject po, Class<P> poClass) throws ServerArchipelException {
		pdOf(poClass).loadInfo((P) po);
	}

	protected <P extends PersistentObject> long genericCreate(P po) throws ServerArchipelException {
		return pdOf(po).create(po);
	}

	protected <P extends PersistentObject> void genericStore(P po) throws ServerArchipelException {
		pdOf(po).store(po);
	}

	protected <P extends PersistentObject> void genericRemove(long id, Class<P> poClass) throws ServerArchipelException {
		pdOf(poClass).remove(id);
	}

	protected <P extends PersistentObject> ArrayList<P> genericGetAll(SelectionCriteria sc, Class<P> poClass) throws ServerArchipelException {
		return pdOf(poClass).getCollection(sc);
	}

	/**
	 * The children of parentID, read by the PD of poClass.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected <P extends PersistentObject, C extends P> ArrayList<C> genericLoadAll(long parentID, Class<P> poClass) throws ServerArchipelException {
		return ((IPDPOChild) pdOf(poClass)).loadAll(parentID);
	}

	/**
	 * Stores the changed children of parentID (by their db flag) through the PD of their class;
	 * an empty list does nothing.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void genericStoreAll(long parentID, Collection<? extends PersistentObject> children) throws ServerArchipelException {
		if (children == null || children.isEmpty()) {
			return;
		}
		// The PD is chosen by the class of the first element, and the whole list goes to it. A
		// collection that is not a List is copied into one first.
		List<? extends PersistentObject> list = children instanceof List ? (List<? extends PersistentObject>) children
				: new ArrayList<PersistentObject>(children);
		((IPDPOChild) pdOf(list.get(0).getClass())).storeAll(parentID, list);
	}

	/**
	 * As genericStoreAll, through the PD of poClass.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected <P extends PersistentObject> void genericStoreAll(long parentID, Collection<? extends PersistentObject> children, Class<P> poClass) throws ServerArchipelException {
		// The given class decides the PD, whatever the classes of the children are.
		if (children == null || children.isEmpty()) {
			return;
		}
		((IPDPOChild) pdOf(poClass)).storeAll(parentID, children instanceof List ? (List) children : new ArrayList(children));
	}

	@SuppressWarnings("rawtypes")
	protected <P extends PersistentObject> void genericRemoveAll(long parentID, boolean throwNoDataFound, Class<P> poClass) throws ServerArchipelException {
		((IPDPOChild) pdOf(poClass)).removeAll(parentID, throwNoDataFound);
	}

	protected <P extends PersistentObject> String getGenericTableFields(Class<P> poClass) throws ServerArchipelException {
		return pdOf(poClass).getTableFields();
	}

	protected <P extends PersistentObject> String getGenericTableFields(String mainAlias, Class<P> poClass) throws ServerArchipelException {
		return pdOf(poClass).getTableFields(mainAlias);
	}

	protected <P extends PersistentObject> int genericReadDataIntoObject(ResultSet rs, P po, int startIndex) throws SQLException, ServerArchipelException {
		return pdOf(po).readDataIntoObject(rs, po, startIndex);
	}

	/**
	 * Reads po from rs through the PD of poClass (e.g. a superclass of po's class).
	 */
	@SuppressWarnings("unchecked")
	protected <P extends PersistentObject> int genericReadDataIntoObject(ResultSet rs, PersistentObject po, int startIndex, Class<P> poClass)
			throws SQLException, ServerArchipelException {
		return pdOf(poClass).readDataIntoObject(rs, (P) po, startIndex);
	}

	// ------------------------------------------------------------------ IPersistenceCollectionHelper

	@Override
	public List getCollectionForSearchField(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	@Override
	public List getCollectionForGrid(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	@Override
	public List dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	// ------------------------------------------------------------------ session, user, bundles

	/**
	 * The session of the running call; null in server work without a session.
	 */
	protected Session getSession() {
		try {
			// AppServer signals a call without a session with NoSuchElementException.
			return AppServer.getCurrentSession();
		} catch (NoSuchElementException e) {
			return null;
		}
	}

	private boolean isConversion() {
		Session session = getSession();
		return session != null && session.isConversion();
	}

	/**
	 * The user of the current transaction.
	 */
	protected long getSysUserID() {
		// Needs a transaction on the current thread.
		return AppServer.getCurrentTransaction().getSysUserID();
	}

	protected ABSResourceBundle getResourceBundle() {
		return getResourceBundle(BUNDLE_NAME);
	}

	protected ABSResourceBundle getResourceBundle(String bundleName) {
		Session session = getSession();
		// Without a session, the messages come in the JVM's default locale.
		return ABSResourceBundle.getBundle(bundleName, session == null ? Locale.getDefault() : session.getLocale());
	}

	public boolean isLogUniqueConstrainedException() {
		return logUniqueConstrainedException;
	}

	public void setLogUniqueConstrainedException(boolean logUniqueConstrainedException) {
		this.logUniqueConstrainedException = logUniqueConstrainedException;
	}

	/**
	 * Keeps a value for the current session, under this PD class and name.
	 */
	protected void setSessionVariable(String name, Object value) {
		synchronized (sessionVariables) {
			// All work without a session shares one key. Because the map is weak, a session's
			// values go once the session itself is no longer referenced.
			Object key = getSession() == null ? PersistenceDelegate.class : getSession();
			Map<String, Object> vars = sessionVariables.get(key);
			if (vars == null) {
				vars = new HashMap<String, Object>();
				sessionVariables.put(key, vars);
			}
			// The name is prefixed with the concrete class name, so two PD classes can use the
			// same name without clashing.
			vars.put(getClass().getName() + "." + name, value);
		}
	}

	protected Object getSessionVariable(String name) {
		synchronized (sessionVariables) {
			Object key = getSession() == null ? PersistenceDelegate.class : getSession();
			Map<String, Object> vars = sessionVariables.get(key);
			return vars == null ? null : vars.get(getClass().getName() + "." + name);
		}
	}

	protected Integer getSessionVariableIntegerType(String name, Integer defaultValue) {
		Object value = getSessionVariable(name);
		// Values that are not numbers, and null, give the default. A Long is cut down to int.
		return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : defaultValue;
	}

	protected long getSessionVariableLongType(String name, long defaultValue) {
		Object value = getSessionVariable(name);
		return value instanceof Number ? ((Number) value).longValue() : defaultValue;
	}

	// ------------------------------------------------------------------ ids and sequences

	/**
	 * "?, ?, ..." with n markers.
	 */
	public static String getParams(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// n = 3 gives "?, ?, ?"; n = 0 gives "".
			sb.append(i == 0 ? "?" : ", ?");
		}
		return sb.toString();
	}

	/**
	 * "(?, ?, ...)" with n markers, for an IN list.
	 */
	protected static String addMarksInSQLStatement(int n) {
		// n = 2 gives "(?, ?) ", with a trailing space so more SQL can follow directly.
		return "(" + getParams(n) + ") ";
	}

	public static long getTableNextID(String tableName) throws ServerArchipelException {
		return getTableNextID(Transaction.getConnection(), tableName);
	}

	/**
	 * The next id of tableName, from its sequence SEQ_tableName. A missing sequence is created
	 * (on its own connection, since DDL commits) starting above the highest TABLENAME_ID.
	 */
	public static long getTableNextID(Connection conn, String tableName) throws ServerArchipelException {
		// Locale.ROOT makes "seasontype" give SEQ_SEASONTYPE whatever the default locale's casing
		// rules are.
		String sequenceName = "SEQ_" + tableName.toUpperCase(Locale.ROOT);
		try {
			return getSequenceNextVal(conn, sequenceName);
		} catch (SequenceNotFound snf) {
			// Only one retry: a second SequenceNotFound goes to the caller.
			createTableSequence(conn, tableName, sequenceName);
			return getSequenceNextVal(conn, sequenceName);
		}
	}

	private static void createTableSequence(Connection conn, String tableName, String sequenceName) throws ServerArchipelException {
		long start = 1;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			// Runs on the caller's connection. An empty table gives MAX = NULL, which getLong
			// reads as 0, so the sequence starts at 1; a highest id of 41 starts it at 42.
			rs = stmt.executeQuery("select max(" + tableName + "_ID) from " + tableName);
			if (rs.next()) {
				start = rs.getLong(1) + 1;
			}
		} catch (SQLException e) {
			// no id column of that name: start at 1
		} finally {
			DbUtils.close(rs, stmt);
		}
		// These labels make the pool hand out a READ COMMITTED connection set apart for sequence
		// DDL.
		Properties label = new Properties();
		label.setProperty("TRANSACTION_ISOLATION", Integer.toString(Connection.TRANSACTION_READ_COMMITTED));
		label.setProperty("scope", "sequence");
		label.setProperty("caller", "PersistenceDelegate.getTableNextID");
		Connection ddl = null;
		Statement create = null;
		try {
			ddl = TransactionManager.getInstance().createConnection(label);
			create = ddl.createStatement();
			create.executeUpdate("create sequence " + sequenceName + " start with " + start);
		} catch (SQLException e) {
			// created meanwhile by another transaction: the next call finds it
			ExceptionHandlerServer.addToLogOnly("Sequence " + sequenceName + ": " + e.getMessage());
		} finally {
			DbUtils.close(create);
			if (ddl != null) {
				try {
					// Closing returns the DDL connection to the pool.
					ddl.close();
				} catch (SQLException e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "Closing sequence connection");
				}
			}
		}
	}

	@Override
	public long getSequenceNextVal(String sequenceName) throws ServerArchipelException {
		return getSequenceNextVal(Transaction.getConnection(), sequenceName);
	}

	/**
	 * The next value of a database sequence; SequenceNotFound when it does not exist.
	 */
	public static long getSequenceNextVal(Connection conn, String sequenceName) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement("select " + sequenceName + ".NEXTVAL from DUAL");
			rs = stmt.executeQuery();
			rs.next();
			return rs.getLong(1);
		} catch (SQLException e) {
			// Oracle's missing-sequence code and both H2 codes mean that the sequence does not
			// exist; getTableNextID then creates it.
			if (e.getErrorCode() == ORA_SEQUENCE_NOT_FOUND || e.getErrorCode() == H2_SEQUENCE_NOT_FOUND
					|| e.getErrorCode() == H2_COLUMN_NOT_FOUND) {
				throw new SequenceNotFound(sequenceName);
			}
			// Any other database error is a SeqNextValFailure that carries the driver message.
			throw new SeqNextValFailure(sequenceName + ": " + e.getMessage());
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getSequenceNextNumber(String sequenceName) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + sequenceName + ".NEXTVAL from DUAL");
			rs = stmt.executeQuery();
			rs.next();
			// The value comes back as text, e.g. "1042", for callers that build numbers from it.
			return rs.getString(1);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public boolean existsSequence(String sequenceName) throws ServerArchipelException {
		// Single quotes in the name are doubled, so the name stays one SQL literal.
		Object count = selectOneColumnGeneric("select count(*) from INFORMATION_SCHEMA.SEQUENCES where upper(SEQUENCE_NAME) = '"
				+ sequenceName.toUpperCase(Locale.ROOT).replace("'", "''") + "'");
		return count instanceof Number && ((Number) count).intValue() > 0;
	}

	@Override
	public long getUnique(T po) throws ServerArchipelException {
		throw new UnsupportedOperationException(getClass().getSimpleName() + ": getUnique not supported");
	}

	// ------------------------------------------------------------------ generic updates

	@Override
	public void updateStatus(String tableName, long id, long valueToSet) throws ServerArchipelException {
		// The table's key column is named TABLE_ID, and the status is written to STATUS_ID.
		executeUpdate("update " + tableName + " set STATUS_ID = ? where " + tableName + "_ID = ?",
				new Object[] { Long.valueOf(valueToSet), Long.valueOf(id) }, null);
	}

	/**
	 * Sets columnName of row id (key TABLENAME_ID) of tableName to value.
	 */
	@Override
	public void updateColumn(String tableName, String columnName, long id, Object value) throws ServerArchipelException {
		// Types.OTHER means no explicit null type, so a null value is bound by bindValue as a
		// VARCHAR NULL.
		updateColumn(tableName, tableName + "_ID", Long.valueOf(id), columnName, value, Types.OTHER);
	}

	@Override
	public void updateColumn(String tableName, String columnName, long id, Object value, int jdbcType) throws ServerArchipelException {
		updateColumn(tableName, tableName + "_ID", Long.valueOf(id), columnName, value, jdbcType);
	}

	/**
	 * Sets columnName to value in the rows of tableName whose keyColumnName equals keyValue; a
	 * null value is bound with jdbcType.
	 */
	@Override
	public void updateColumn(String tableName, String keyColumnName, Object keyValue, String columnName, Object value, int jdbcType) throws ServerArchipelException {
		// The key is bound by its Java type; only the value can be given a JDBC type for null.
		executeUpdate("update " + tableName + " set " + columnName + " = ? where " + keyColumnName + " = ?",
				new Object[] { value, keyValue }, new int[] { jdbcType, Types.OTHER });
	}

	/**
	 * Adds valueToAdd to columnName in the rows whose keyColumnName equals keyValue.
	 */
	@Override
	public void updateByAddingToColumn(String tableName, String keyColumnName, Object keyValue, String columnName, Object valueToAdd) throws ServerArchipelException {
		// NVL counts a NULL column as 0, so adding 5 to NULL gives 5.
		executeUpdate("update " + tableName + " set " + columnName + " = NVL(" + columnName + ", 0) + ? where " + keyColumnName + " = ?",
				new Object[] { valueToAdd, keyValue }, null);
	}

	@Override
	public void removeRecords(String tableName, String fieldName, Object parentArgument) throws ServerArchipelException {
		executeUpdate("delete from " + tableName + " where " + fieldName + " = ?", new Object[] { parentArgument }, null);
	}

	@Override
	public void removeRecords(String tableName, String fieldName, Object parentArgument, String secondColumnName, Object secondParentArgument) throws ServerArchipelException {
		executeUpdate("delete from " + tableName + " where " + fieldName + " = ? and " + secondColumnName + " = ?",
				new Object[] { parentArgument, secondParentArgument }, null);
	}

	@Override
	public void removeRecords(String tableName, ArrayList fieldNames, ArrayList parentArguments) throws ServerArchipelException {
		// "0 = 0" lets every field be appended with " and ". fieldNames and parentArguments must
		// match in size and order, and an empty fieldNames leaves no other condition.
		StringBuilder sql = new StringBuilder("delete from ").append(tableName).append(" where 0 = 0");
		for (Object field : fieldNames) {
			sql.append(" and ").append(field).append(" = ?");
		}
		executeUpdate(sql.toString(), parentArguments.toArray(), null);
	}

	private void executeUpdate(String sql, Object[] values, int[] nullTypes) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				// A null value with a real type is bound with setNull of that type; with OTHER or
				// without types it goes through bindValue.
				int nullType = nullTypes == null ? Types.OTHER : nullTypes[i];
				if (values[i] == null && nullType != Types.OTHER) {
					stmt.setNull(i + 1, nullType);
				} else {
					bindValue(stmt, i + 1, values[i]);
				}
			}
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	// ------------------------------------------------------------------ generic selects

	@Override
	public Object selectOneColumnGeneric(String sqlSelectList) throws ServerArchipelException {
		return selectOneColumnGeneric(sqlSelectList, (SelectionCriteria) null);
	}

	/**
	 * The first column of the first row of sqlSelectList (with the WHERE of the criteria
	 * appended), or null.
	 */
	@Override
	public Object selectOneColumnGeneric(String sqlSelectList, SelectionCriteria selCrit) throws ServerArchipelException {
		return selectOneColumnGeneric(Transaction.getConnection(), sqlSelectList, selCrit);
	}

	protected Object selectOneColumnGeneric(Connection conn, String sql) throws ServerArchipelException {
		return selectOneColumnGeneric(conn, sql, null);
	}

	/**
	 * As selectOneColumnGeneric(String, SelectionCriteria), on the given connection.
	 */
	protected Object selectOneColumnGeneric(Connection conn, String sqlSelectList, SelectionCriteria selCrit) throws ServerArchipelException {
		String where = getSQLWhere(selCrit);
		// The where clause is appended with " AND ", so sqlSelectList must already contain a
		// WHERE, e.g. "select count(*) from T where 0 = 0".
		String sql = where == null ? sqlSelectList : sqlSelectList + " AND " + where;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			if (where != null) {
				// Binding starts at marker 1, so sqlSelectList must have no markers of its own.
				doBindVariables(stmt, selCrit);
			}
			rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public double getSumAmount(String columnName, String viewOrTableName, SelectionCriteria criteria) throws ServerArchipelException {
		Object sum = selectOneColumnGeneric("select sum(" + columnName + ") from " + viewOrTableName + " where 0 = 0", criteria);
		// A sum over no rows is NULL and comes back as 0.
		return sum instanceof Number ? ((Number) sum).doubleValue() : 0d;
	}

	/**
	 * Validity periods are checked by the PD classes whose tables have them.
	 */
	@Override
	public boolean checkLifeSpan(long ID, Date fromDate, Date toDate, ArrayList fields, ArrayList values) throws ServerArchipelException {
		throw new UnsupportedOperationException(getClass().getSimpleName() + ": checkLifeSpan not supported");
	}

	@Override
	public ArrayList loadRelatedChildren(String childTable, long parentId, String columnName) throws ServerArchipelException {
		ArrayList<Long> ids = new ArrayList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The child table is keyed by CHILDTABLE_ID; each value is read as a long, and NULL as
			// 0.
			stmt = Transaction.getConnection().prepareStatement(
					"select " + columnName + " from " + childTable + " where " + childTable + "_ID = ?");
			stmt.setLong(1, parentId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ids.add(Long.valueOf(rs.getLong(1)));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ids;
	}

	@Override
	public void updateRelatedChildren(String childTable, String matchColumnName, long parentId, List elements) throws ServerArchipelException {
		// Replaces all rows of the parent: all are deleted first, and a null list leaves none.
		removeRecords(childTable, childTable + "_ID", Long.valueOf(parentId));
		if (elements == null) {
			return;
		}
		for (Object element : elements) {
			// Persistent objects are written by their id; other elements are bound as they are.
			Object value = element instanceof PersistentObject ? Long.valueOf(((PersistentObject) element).getID()) : element;
			executeUpdate("insert into " + childTable + " (" + childTable + "_ID, " + matchColumnName + ") values (?, ?)",
					new Object[] { Long.valueOf(parentId), value }, null);
		}
	}

	// ------------------------------------------------------------------ selection criteria

	/**
	 * The WHERE conditions of sc (without "WHERE"), with one bind marker per value, or null when
	 * sc has no conditions. Properties are mapped through getDBColumnByProperty; a property it
	 * maps to null is left out.
	 */
	@Override
	public String getSQLWhere(SelectionCriteria sc) {
		if (sc == null || sc.getConditions() == null || sc.getConditions().isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Each condition's boolOperator joins it to the next condition. A(OR) B(AND) C gives "A OR
		// B AND C", which SQL reads as A OR (B AND C). The result is wrapped in parentheses so it
		// can be ANDed onto other conditions.
		int previousBool = 0;
		for (Object o : sc.getConditions()) {
			SelectionCriteria.ConditionObject co = (SelectionCriteria.ConditionObject) o;
			String column = getDBColumnByProperty(co.field);
			if (column == null || column.isEmpty()) {
				// A skipped condition also drops its boolOperator; the previous operator joins the
				// next kept condition.
				continue;
			}
			if (sb.length() > 0) {
				sb.append(previousBool == SelectionCriteria.OR ? " OR " : " AND ");
			}
			sb.append(conditionSql(column, co.relOperator, co.value));
			previousBool = co.boolOperator;
		}
		// When every condition was skipped, there is no WHERE at all.
		return sb.length() == 0 ? null : "(" + sb + ")";
	}

	private static boolean isNullValue(Object value) {
		// The string "null" counts as a null value.
		return value == null || "null".equals(value);
	}

	private static String conditionSql(String column, int operator, Object value) {
		switch (operator) {
			case SelectionCriteria.IS_NULL:
				return column + " IS NULL";
			case SelectionCriteria.IS_NOT_NULL:
				return column + " IS NOT NULL";
			case SelectionCriteria.IN:
			case SelectionCriteria.NOT_IN:
				// A value that is not a collection counts as one marker.
				int n = value instanceof Collection ? ((Collection<?>) value).size() : 1;
				if (n == 0) {
					// An empty list cannot be written as "IN ()", so it becomes a condition that
					// is always false (IN) or always true (NOT IN).
					return operator == SelectionCriteria.IN ? "1 = 0" : "1 = 1";
				}
				return column + (operator == SelectionCriteria.IN ? " IN " : " NOT IN ") + addMarksInSQLStatement(n);
			case SelectionCriteria.NOT_EQUAL:
				// Not equal to null becomes IS NOT NULL, with no marker to bind.
				return isNullValue(value) ? column + " IS NOT NULL" : column + " <> ?";
			case SelectionCriteria.GREATER:
				return column + " > ?";
			case SelectionCriteria.GREATER_OR_EQUAL:
				return column + " >= ?";
			case SelectionCriteria.LESS_OR_EQUAL:
				return column + " <= ?";
			case SelectionCriteria.LESS:
				return column + " < ?";
			case SelectionCriteria.LIKE:
				return column + " LIKE ?";
			case SelectionCriteria.NOT_LIKE:
				return column + " NOT LIKE ?";
			default:
				// Equal, and any other operator: a null value becomes IS NULL without a marker.
				return isNullValue(value) ? column + " IS NULL" : column + " = ?";
		}
	}

	protected int doBindVariables(PreparedStatement stmt, SelectionCriteria sc) throws SQLException {
		return doBindVariables(1, stmt, sc);
	}

	/**
	 * Binds the values of sc's conditions, in the order getSQLWhere placed their markers,
	 * starting at index; returns the next free index.
	 */
	protected int doBindVariables(int index, PreparedStatement stmt, SelectionCriteria sc) throws SQLException {
		// This must skip the same conditions and bind as many values as getSQLWhere placed
		// markers; a change to one needs the same change to the other.
		if (sc == null || sc.getConditions() == null) {
			return index;
		}
		for (Object o : sc.getConditions()) {
			SelectionCriteria.ConditionObject co = (SelectionCriteria.ConditionObject) o;
			String column = getDBColumnByProperty(co.field);
			if (column == null || column.isEmpty()) {
				continue;
			}
			switch (co.relOperator) {
				case SelectionCriteria.IS_NULL:
				case SelectionCriteria.IS_NOT_NULL:
					break;
				case SelectionCriteria.IN:
				case SelectionCriteria.NOT_IN:
					// An empty collection binds nothing, which matches its "1 = 0" or "1 = 1".
					if (co.value instanceof Collection) {
						for (Object v : (Collection<?>) co.value) {
							bindValue(stmt, index++, v);
						}
					} else {
						bindValue(stmt, index++, co.value);
					}
					break;
				default:
					// Null values got no marker, so nothing is bound for them.
					if (!isNullValue(co.value)) {
						bindValue(stmt, index++, co.value);
					}
			}
		}
		return index;
	}

	/**
	 * Binds value by its Java type; booleans as 'Y'/'N'.
	 */
	protected static void bindValue(PreparedStatement stmt, int index, Object value) throws SQLException {
		// The order of the tests matters: java.sql.Date and Timestamp extend java.util.Date and
		// must be tested before it, and Long and the int types before other Numbers.
		if (value == null) {
			stmt.setNull(index, Types.VARCHAR);
		} else if (value instanceof String) {
			stmt.setString(index, (String) value);
		} else if (value instanceof Long) {
			stmt.setLong(index, ((Long) value).longValue());
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			stmt.setInt(index, ((Number) value).intValue());
		} else if (value instanceof BigDecimal) {
			stmt.setBigDecimal(index, (BigDecimal) value);
		} else if (value instanceof Number) {
			// Every other Number, such as Double, Float or BigInteger, is bound as a double.
			stmt.setDouble(index, ((Number) value).doubleValue());
		} else if (value instanceof Boolean) {
			stmt.setString(index, ((Boolean) value).booleanValue() ? "Y" : "N");
		} else if (value instanceof Character) {
			stmt.setString(index, value.toString());
		} else if (value instanceof Date) {
			stmt.setDate(index, (Date) value);
		} else if (value instanceof Timestamp) {
			stmt.setTimestamp(index, (Timestamp) value);
		} else if (value instanceof java.util.Date) {
			// Any other java.util.Date keeps its time of day as a Timestamp.
			stmt.setTimestamp(index, new Timestamp(((java.util.Date) value).getTime()));
		} else if (value instanceof PersistentObject) {
			stmt.setLong(index, ((PersistentObject) value).getID());
		} else {
			stmt.setObject(index, value);
		}
	}

	/** The long of a column, -1 when it is SQL null (an object reference that is not set). */
	protected static long optLong(ResultSet rs, int column) throws SQLException {
		long value = rs.getLong(column);
		// SQL NULL gives -1, while a stored 0 stays 0.
		return rs.wasNull() ? -1 : value;
	}

	/** Binds the ID of po as a reference: SQL null when po is null or has no ID yet. */
	protected static void setRef(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		// An id of 0 or less counts as not set.
		if (po == null || po.getID() <= 0) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, po.getID());
		}
	}

	// ------------------------------------------------------------------ small statements

	/** Reads one row of a result set into an object. */
	public interface RowReader<R> {
		R read(ResultSet rs) throws SQLException, ServerArchipelException;
	}

	/** Binds the values of one statement. */
	private interface Binder {
		void bind(PreparedStatement stmt) throws SQLException;
	}

	/** Every row that sql finds once binder has bound its values, read by reader. */
	private static <R> ArrayList<R> select(String sql, Binder binder, RowReader<R> reader) throws ServerArchipelException {
		ArrayList<R> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			binder.bind(stmt);
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(reader.read(rs));
			}
		} catch (SQLException e) {
			// Only SQL errors are handled here; a ServerArchipelException from the reader goes to
			// the caller.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Every row that sql finds with params (bound in order by bindValue), read by reader, on the
	 * connection of the current transaction; SQL errors go to ExceptionHandlerServer.
	 */
	protected static <R> ArrayList<R> rows(String sql, RowReader<R> reader, Object... params) throws ServerArchipelException {
		// params take markers 1, 2, ... in order.
		return select(sql, stmt -> {
			for (int i = 0; i < params.length; i++) {
				bindValue(stmt, i + 1, params[i]);
			}
		}, reader);
	}

	/**
	 * Every row that sql (with the where clause of sc in it) finds, read by reader: the values of
	 * sc's conditions are bound first, then params.
	 */
	protected <R> ArrayList<R> rows(String sql, SelectionCriteria sc, RowReader<R> reader, Object... params) throws ServerArchipelException {
		return select(sql, stmt -> {
			// sc's markers come first, so the where clause must stand before sql's own markers.
			int index = sc != null && getSQLWhere(sc) != null ? doBindVariables(stmt, sc) : 1;
			for (Object param : params) {
				bindValue(stmt, index++, param);
			}
		}, reader);
	}

	/**
	 * Every row that sql finds, read by reader, for sql whose own markers come before the where
	 * clause of sc: params are bound first, then the values of sc's conditions.
	 */
	protected <R> ArrayList<R> rowsParamsFirst(String sql, SelectionCriteria sc, RowReader<R> reader, Object... params) throws ServerArchipelException {
		return select(sql, stmt -> {
			int index = 1;
			for (Object param : params) {
				bindValue(stmt, index++, param);
			}
			// The index after sc's values is not used; sc's markers must be the last in sql.
			doBindVariables(index, stmt, sc);
		}, reader);
	}

	/** Takes one row of a result set (into a map, several lists...). */
	public interface RowConsumer {
		void accept(ResultSet rs) throws SQLException, ServerArchipelException;
	}

	/** Hands every row that sql finds with params (bound in order by bindValue) to consumer. */
	protected static void forEachRow(String sql, RowConsumer consumer, Object... params) throws ServerArchipelException {
		rows(sql, rs -> {
			consumer.accept(rs);
			return null;
		}, params);
	}

	/** The first row that sql finds with params, read by reader, or null. */
	protected static <R> R firstRow(String sql, RowReader<R> reader, Object... params) throws ServerArchipelException {
		ArrayList<R> result = rows(sql, reader, params);
		// All rows are read and the first one is returned, so sql should limit its own result.
		return result.isEmpty() ? null : result.get(0);
	}

	/** The values of the first column of the rows that sql finds with params. */
	protected static List<Object> column(String sql, Object... params) throws ServerArchipelException {
		return rows(sql, rs -> rs.getObject(1), params);
	}

	/** The ids (first column, as long; SQL nulls left out) that sql finds with params. */
	protected static ArrayList<Long> ids(String sql, Object... params) throws ServerArchipelException {
		ArrayList<Long> result = new ArrayList<>();
		for (Object o : column(sql, params)) {
			if (o != null) {
				// The column must be numeric; any other type throws ClassCastException.
				result.add(((Number) o).longValue());
			}
		}
		return result;
	}

	/** The first id that sql finds with params, or -1. */
	protected static long id(String sql, Object... params) throws ServerArchipelException {
		ArrayList<Long> result = ids(sql, params);
		return result.isEmpty() ? -1 : result.get(0);
	}

	/** Runs the insert, update or delete sql with params; returns the number of rows changed. */
	protected static int execute(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				bindValue(stmt, i + 1, params[i]);
			}
			return stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	// ------------------------------------------------------------------ dynamic (grid) selects

	/**
	 * Which of the nrCols grid columns are shown: those sc lists as visible, or all when it lists
	 * none.
	 */
	protected boolean[] getVisibleColumns(SelectionCriteria sc, int nrCols) {
		boolean[] columns = new boolean[nrCols];
		List<Integer> visible = sc == null ? null : sc.getVisibleColumns();
		for (int i = 0; i < nrCols; i++) {
			// Visible columns are zero-based indexes, unlike ordered columns, which are index + 1.
			columns[i] = visible == null || visible.isEmpty() || visible.contains(Integer.valueOf(i));
		}
		return columns;
	}

	/**
	 * Which of the nrCols grid columns sc orders by (its ordered columns are index + 1, negative
	 * for descending).
	 */
	protected boolean[] getOrdereredColumns(SelectionCriteria sc, int nrCols) {
		boolean[] columns = new boolean[nrCols];
		if (sc != null && sc.getOrderedColumns() != null) {
			for (Integer value : sc.getOrderedColumns()) {
				// 3 orders column 2 ascending, -3 orders it descending, and 0 or out-of-range
				// values are ignored.
				int i = Math.abs(value.intValue()) - 1;
				if (i >= 0 && i < nrCols) {
					columns[i] = true;
				}
			}
		}
		return columns;
	}

	/**
	 * Which rows of additionalColumnsByRowNum are needed: those naming a visible or ordered
	 * column.
	 */
	protected boolean[] getVisibleAdditionalColumns(SelectionCriteria sc) {
		if (additionalColumnsByRowNum == null) {
			return new boolean[0];
		}
		boolean[] rows = new boolean[additionalColumnsByRowNum.length];
		// Both arrays are sized by the largest column index that any row names.
		int maxIndex = 0;
		for (Object[] row : additionalColumnsByRowNum) {
			// The last element of each row is the expression, not an index.
			for (int j = 0; j < row.length - 1; j++) {
				maxIndex = Math.max(maxIndex, ((Number) row[j]).intValue());
			}
		}
		boolean[] visible = getVisibleColumns(sc, maxIndex + 1);
		boolean[] ordered = getOrdereredColumns(sc, maxIndex + 1);
		for (int r = 0; r < additionalColumnsByRowNum.length; r++) {
			Object[] row = additionalColumnsByRowNum[r];
			for (int j = 0; j < row.length - 1; j++) {
				int i = ((Number) row[j]).intValue();
				if (visible[i] || ordered[i]) {
					rows[r] = true;
				}
			}
		}
		return rows;
	}

	/**
	 * Whether sc asks only for the number of matching rows.
	 */
	protected boolean isCountSelect(SelectionCriteria sc) {
		return sc != null && sc.isCountSelect();
	}

	/**
	 * Binds the row range (begin and end row) of a paged dynamic select to its last two markers.
	 */
	protected void doBindRowLoadVariables(PreparedStatement stmt, SelectionCriteria sc) throws SQLException {
		// A beginRow of 0 means no paging, and count selects are never paged.
		if (sc == null || sc.getBeginRow() == 0 || isCountSelect(sc)) {
			return;
		}
		// The row range goes to the last two markers: with 5 markers, begin is bound to 4 and end
		// to 5.
		int count = stmt.getParameterMetaData().getParameterCount();
		stmt.setLong(count - 1, sc.getBeginRow());
		stmt.setLong(count, sc.getEndRow());
	}

	// ------------------------------------------------------------------ SQL helpers

	/**
	 * The description of the row idColumn of tableName in the language bound to the marker.
	 */
	public static String getCFsDescriptionSubSelect(String idColumn, String tableName) {
		return getCFsDescriptionSubSelect(idColumn, tableName, "?");
	}

	/**
	 * The description of the row idColumn of tableName (from TABLENAME_DESC) in language
	 * languageID: a marker that the caller binds, or the language id text that the given SQL
	 * passes (new SQL passes the marker, or calls the form above).
	 */
	public static String getCFsDescriptionSubSelect(String idColumn, String tableName, String languageID) {
		// languageID is put into the text: "?" makes a marker, "2" a literal. idColumn
		// "P.SEASONTYPE_ID" with table "SEASONTYPE" gives "(select D.DESCRIPTION from
		// SEASONTYPE_DESC D where D.SEASONTYPE_ID = P.SEASONTYPE_ID and D.LANGUAGE_ID = ?)".
		return "(select D.DESCRIPTION from " + tableName + "_DESC D where D." + tableName + "_ID = " + idColumn
				+ " and D.LANGUAGE_ID = " + languageID + ")";
	}

	/**
	 * "column in (?, ...)" with count markers, split into OR-ed lists of at most 1000.
	 */
	protected static String prepareConditionsForSqlInSplitted(String column, int count) {
		if (count <= 0) {
			// No values gives a condition that is always false.
			return " 1 = 0 ";
		}
		StringBuilder sb = new StringBuilder("(");
		// A count of 2500 gives "(column in (1000 markers) or column in (1000) or column in (500))
		// ".
		for (int done = 0; done < count; done += MAX_IN_LIST) {
			if (done > 0) {
				sb.append(" or ");
			}
			sb.append(column).append(" in ").append(addMarksInSQLStatement(Math.min(MAX_IN_LIST, count - done)));
		}
		return sb.append(") ").toString();
	}

	/**
	 * "column in (1, 2, ...)" with the first count ids written out, split into lists of at most
	 * 1000.
	 */
	protected static String prepareConditionsForSqlInSplitted(String column, List<Long> ids, int count) {
		// Only the first min(count, ids.size()) ids are written.
		int n = Math.min(count, ids == null ? 0 : ids.size());
		if (n <= 0) {
			return " 1 = 0 ";
		}
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < n; i++) {
			if (i % MAX_IN_LIST == 0) {
				// Every 1000 ids, the list is closed and joined to a new one with ") or column in
				// (".
				sb.append(i == 0 ? "" : ") or ").append(column).append(" in (");
			} else {
				sb.append(", ");
			}
			sb.append(ids.get(i).longValue());
		}
		// Closes the last list and the outer parenthesis.
		return sb.append(")) ").toString();
	}

	/**
	 * "column in (...)" with the ids written out (ids or persistent objects).
	 */
	protected static String prepareConditionsForOptimizedSqlIn(String column, ArrayList<?> ids) {
		List<Long> values = new ArrayList<Long>();
		for (Object o : ids) {
			// Elements must be persistent objects or Numbers; anything else throws
			// ClassCastException.
			values.add(o instanceof PersistentObject ? Long.valueOf(((PersistentObject) o).getID())
					: Long.valueOf(((Number) o).longValue()));
		}
		return prepareConditionsForSqlInSplitted(column, values, values.size());
	}

	/**
	 * "column in (...)" (or "not in") for the values of list, with markers when useBindVariables,
	 * otherwise with the ids written out.
	 */
	protected static String getEquivalentINStatement(String column, List<?> list, boolean useBindVariables, boolean notIn) {
		StringBuilder sb = new StringBuilder(column).append(notIn ? " not in " : " in ");
		if (useBindVariables) {
			return sb.append(addMarksInSQLStatement(list.size())).toString();
		}
		sb.append('(');
		for (int i = 0; i < list.size(); i++) {
			Object o = list.get(i);
			// Without markers, ids are written as literals.
			sb.append(i == 0 ? "" : ", ").append(o instanceof PersistentObject ? ((PersistentObject) o).getID() : ((Number) o).longValue());
		}
		return sb.append(") ").toString();
	}

	/**
	 * Every day from..to (both included) as yyyy-mm-dd.
	 */
	protected static ArrayList<String> calculateAllDatesInPeriodToString(java.util.Date from, java.util.Date to) {
		ArrayList<String> dates = new ArrayList<String>();
		if (from == null || to == null) {
			return dates;
		}
		Calendar cal = Calendar.getInstance();
		// from's time of day is kept, so a to earlier in the day is not reached. From day 1 at
		// 10:00 to day 3 at 09:00 gives day 1 and day 2 only.
		cal.setTime(from);
		Calendar end = Calendar.getInstance();
		end.setTime(to);
		while (!cal.after(end)) {
			// java.sql.Date.toString gives the date as yyyy-mm-dd in the default time zone.
			dates.add(new Date(cal.getTimeInMillis()).toString());
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return dates;
	}

	/**
	 * Reads a CLOB stream into a string; null for a null stream.
	 */
	protected static String saveReader(Reader reader) throws SQLException {
		return getStrFromReader(reader);
	}

	protected static String getStrFromReader(Reader reader) throws SQLException {
		if (reader == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[4096];
		try {
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = reader.read(buffer)) > 0) {
				sb.append(buffer, 0, n);
			}
			reader.close();
		} catch (IOException e) {
			// A read failure reaches the caller as an SQLException that keeps the cause.
			throw new SQLException(e.getMessage(), e);
		}
		return sb.toString();
	}
}
