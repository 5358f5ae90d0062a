/*
 * Reads and writes the DIALOGS table through the PersistenceDelegate base. The constructor fills
 * the base's CREATE, STORE, REMOVE and LOAD statements, bindFields supplies the editable columns
 * and read maps the six FIELDS columns back onto a Dialogs. Nearly all queries go through the
 * private dialogs helper, which adds an optional SelectionCriteria filter to a fixed WHERE
 * fragment and sorts by code. Batch deactivation and the description sync run on the transaction's
 * current connection, while getDialogDescription uses the connection the caller passes in.
 * loadInfoFromLicense never touches the database and reads the server's cached dialog list
 * instead.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.PredefinedReport;
import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.bl.session.AppServer;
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
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Dialogs (screens) of the client (DIALOGS: code, factory description, flex fields, active,
 * licensed, device), their descriptions per language (DIALOGS_DESC) and predefined reports
 * (PREDEFINEDREPORT).
 */
@Repository
@Scope("prototype")
public class PDDialogs extends PersistenceDelegate<Dialogs> implements IPDDialogs {

	/**
	 * The column order must match the fixed positions read uses (1 id up to 6 timestamp), and the
	 * D alias must match the alias every query here gives DIALOGS.
	 */
	private static final String FIELDS = "D.DIALOG_ID, D.CODE, D.DESCRIPTION, D.FLEXFIELDS, D.SYSTEMUSER_ID, D.TIMESTAMP";
	/** Device of web dialogs: 0 desktop client. */
	private static final int DESKTOP = 0;

	public PDDialogs() {
		ID_TABLE = "DIALOGS";
		// New dialogs are always inserted as active, licensed and device 0 (desktop). bindFields
		// never binds these columns, so STORE leaves them unchanged as well.
		CREATE = "insert into DIALOGS (DIALOG_ID, CODE, DESCRIPTION, FLEXFIELDS, ACTIVE, LICENSED, DEVICE, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (?, ?, ?, ?, 'Y', 'Y', 0, ?, ?)";
		STORE = "update DIALOGS set CODE = ?, DESCRIPTION = ?, FLEXFIELDS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DIALOG_ID = ?";
		REMOVE = "delete from DIALOGS where DIALOG_ID = ?";
		LOAD = "select " + FIELDS + " from DIALOGS D where D.DIALOG_ID = ?";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, Dialogs po, long sysUserID, int index) throws SQLException {
		// Binds five values in the order both CREATE and STORE list them and returns the next free
		// index. For CREATE, where the id takes placeholder 1, a start index of 2 fills
		// placeholders 2 to 6 and returns 7.
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getDescription());
		// The flag is stored as 'Y' or 'N'. read treats any other value, including NULL, as false.
		stmt.setString(index++, po.isFlexFields() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Dialogs po, int startIndex) throws SQLException {
		read(rs, po);
		// read ignores startIndex and reads positions 1 to 6. The return value reports every
		// column of the row as consumed, for example 7 for the six-column LOAD.
		return rs.getMetaData().getColumnCount() + 1;
	}

	private static void read(ResultSet rs, Dialogs po) throws SQLException {
		po.setID(rs.getLong(1));
		po.setCode(rs.getString(2));
		po.setDescription(rs.getString(3));
		po.setFlexFields("Y".equals(rs.getString(4)));
		po.setSystemUserID(rs.getLong(5));
		po.setTimestamp(rs.getTimestamp(6));
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// SelectionCriteria uses this to turn property names into SQL. Only code and description
		// get the aliased column, and any other property is passed through unchanged as a column
		// name.
		switch (property) {
		case "code": return "D.CODE";
		case "description": return "D.DESCRIPTION";
		default: return property;
		}
	}

	private ArrayList<Dialogs> dialogs(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		String scWhere = sc != null ? getSQLWhere(sc) : null;
		// The SQL always contains a WHERE, so callers with no condition pass "1 = 1". The
		// criteria's clause is ANDed after the fragment, which places the fragment's placeholders
		// ahead of the criteria's in the text.
		String sql = "select " + FIELDS + " from DIALOGS D where " + where + (scWhere != null ? " and " + scWhere : "") + " order by D.CODE";
		// params fill the fragment's placeholders. They come first because the fragment precedes
		// the criteria clause in the SQL.
		return rowsParamsFirst(sql, sc, rs -> {
			Dialogs d = new Dialogs();
			read(rs, d);
			return d;
		}, params);
	}

	@Override
	public ArrayList<Dialogs> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return dialogs("1 = 1", sc);
	}

	@Override
	public void setDialogsToInactive(ArrayList<Long> dialogIds) throws ServerArchipelException {
		// With a null or empty list, the method returns before any statement is prepared.
		if (dialogIds == null || dialogIds.isEmpty())
			return;
		PreparedStatement stmt = null;
		try {
			// All ids go through a single prepared statement sent as one batch on the current
			// transaction's connection. No commit is issued here.
			stmt = Transaction.getConnection().prepareStatement("update DIALOGS set ACTIVE = 'N' where DIALOG_ID = ?");
			for (Long id : dialogIds) {
				stmt.setLong(1, id);
				stmt.addBatch();
			}
			stmt.executeBatch();
		} catch (Exception e) {
			// Any failure goes to ExceptionHandlerServer.handle. The finally block closes the
			// statement whether or not the batch ran.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** The active dialogs that the licence holds. */
	@Override
	public List<Dialogs> getCollectionLicensed(SelectionCriteria selection) throws ServerArchipelException {
		return dialogs("D.ACTIVE = 'Y' and D.LICENSED = 'Y'", selection);
	}

	/** As getCollectionLicensed (the licence holds dialogs for all plants alike). */
	@Override
	public List<Dialogs> getCollectionLicensedForPlant(SelectionCriteria selection, long plantID) throws ServerArchipelException {
		return getCollectionLicensed(selection);
	}

	@Override
	public ArrayList<Dialogs> getAllDialogsPredefinedReport() throws ServerArchipelException {
		// Returns dialogs with at least one predefined report, in code order, with no criteria
		// applied.
		return dialogs("exists (select 1 from PREDEFINEDREPORT PR where PR.DIALOG_ID = D.DIALOG_ID)", null);
	}

	@Override
	public ArrayList<PredefinedReport> getAllPredefinedReportForDialog(long dialogId) throws ServerArchipelException {
		return rows("select PREDEFINEDREPORT_ID, CODE, RPTFILENAME from PREDEFINEDREPORT"
				+ " where DIALOG_ID = ? order by CODE", rs -> {
					PredefinedReport pr = new PredefinedReport(rs.getLong(1));
					pr.setCode(rs.getString(2));
					pr.setRptFileName(rs.getString(3));
					return pr;
				}, dialogId);
	}

	@Override
	public ArrayList<Dialogs> getDialogsForComboBox(SelectionCriteria selection) throws ServerArchipelException {
		// DESKTOP is concatenated into the text, so the SQL reads D.DEVICE = 0. Only
		// getWebDialogsForComboBox binds the device as a parameter.
		return dialogs("D.ACTIVE = 'Y' and D.DEVICE = " + DESKTOP, selection);
	}

	/** The active dialogs of a web device (1 web portal, 2 mobile). */
	@Override
	public ArrayList<Dialogs> getWebDialogsForComboBox(int device) throws ServerArchipelException {
		return dialogs("D.ACTIVE = 'Y' and D.DEVICE = ?", null, device);
	}

	@Override
	public ArrayList<WebMenuDialog> getAllWebDialogsForComboBox() throws ServerArchipelException {
		ArrayList<WebMenuDialog> result = new ArrayList<>();
		// Covers every active dialog whose device is not 0. Only the id is carried into each
		// WebMenuDialog.
		for (Dialogs d : dialogs("D.ACTIVE = 'Y' and D.DEVICE <> " + DESKTOP, null))
			result.add(new WebMenuDialog(d.getID()));
		return result;
	}

	/** The description in the language (DIALOGS_DESC), else the factory description. */
	@Override
	public String getDialogDescription(Connection conn, String languageCode, long dialogId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The scalar subquery returns the translated text for the language code. When there is
			// no such row, or its text is NULL, coalesce falls back to D.DESCRIPTION. For example,
			// a code with a DIALOGS_DESC row yields that row's text, and a code without one yields
			// the factory description.
			stmt = conn.prepareStatement("select coalesce((select DD.DESCRIPTION from DIALOGS_DESC DD join LANGUAGE L on L.LANGUAGE_ID = DD.LANGUAGE_ID"
					+ " where DD.DIALOGS_ID = D.DIALOG_ID and L.CODE = ?), D.DESCRIPTION) from DIALOGS D where D.DIALOG_ID = ?");
			stmt.setString(1, languageCode);
			stmt.setLong(2, dialogId);
			rs = stmt.executeQuery();
			// An unknown dialog id produces no row and returns null.
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// This null is reached only if handle returns instead of throwing.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public Dialogs getDialogForCode(String dialogCode) throws ServerArchipelException {
		ArrayList<Dialogs> list = dialogs("D.CODE = ?", null, dialogCode);
		// Returns the first match in code order, or null when no dialog has the code.
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public String getDialogCode(long dialogId) throws ServerArchipelException {
		ArrayList<Dialogs> list = dialogs("D.DIALOG_ID = ?", null, dialogId);
		return list.isEmpty() ? null : list.get(0).getCode();
	}

	/** Fills the dialog (code given) from the dialogs the server read from the licence. */
	@Override
	public void loadInfoFromLicense(Dialogs dialog) {
		try {
			// Scans the cached dialogs linearly. The first dialog with an equal code wins and the
			// loop stops there.
			for (Dialogs d : AppServer.getInstance().getDbCachedDialogs())
				if (d.getCode() != null && d.getCode().equals(dialog.getCode())) {
					dialog.setID(d.getID());
					dialog.setDescription(d.getDescription());
					dialog.setFlexFields(d.isFlexFields());
					return;
				}
		} catch (ServerArchipelException e) {
			// A failure to get the cache is only logged, and the dialog keeps whatever values it
			// already had.
			ExceptionHandlerServer.handleWithLogOnly(e, "loadInfoFromLicense " + dialog.getCode());
		}
	}

	@Override
	public String getLanguageCodeForCurrentBusinessUnit() throws ServerArchipelException {
		// Returns null when there is no session or the session has no current language.
		if (getSession() == null || getSession().getCurrentLanguage() == null)
			return null;
		return getSession().getCurrentLanguage().getCode();
	}

	/** Id, code and factory description of every dialog, for the server's cache. */
	@Override
	public List<Dialogs> getAllDialogsMinimalInfo() throws ServerArchipelException {
		return dialogs("1 = 1", null);
	}

	/**
	 * Stores the descriptions of the dialog per language code (the licence gives them) into
	 * DIALOGS_DESC, replacing the ones stored.
	 */
	@Override
	public void synchronizeDialogDescriptions(Dialogs dialogs, Map<String, Long> codesWithLanguageId) throws ServerArchipelException {
		// Null descriptions end the call at once. An empty list prepares both statements but runs
		// neither.
		if (dialogs.getAllDescriptions() == null)
			return;
		PreparedStatement del = null;
		PreparedStatement ins = null;
		try {
			Connection con = Transaction.getConnection();
			del = con.prepareStatement("delete from DIALOGS_DESC where DIALOGS_ID = ? and LANGUAGE_ID = ?");
			ins = con.prepareStatement("insert into DIALOGS_DESC (DIALOGS_ID, LANGUAGE_ID, DESCRIPTION) values (?, ?, ?)");
			for (DescriptionObject d : dialogs.getAllDescriptions()) {
				// A description with no language, or with a code missing from the map, is skipped,
				// and its stored row stays as it was.
				if (d.getLanguage() == null || !codesWithLanguageId.containsKey(d.getLanguage().getCode()))
					continue;
				long languageID = codesWithLanguageId.get(d.getLanguage().getCode());
				// Deleting before inserting makes each language a replace. If the list holds the
				// same language twice, the later delete removes the earlier insert, so the last
				// description wins.
				del.setLong(1, dialogs.getID());
				del.setLong(2, languageID);
				del.executeUpdate();
				ins.setLong(1, dialogs.getID());
				ins.setLong(2, languageID);
				ins.setString(3, d.getDescription());
				ins.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(del);
			DbUtils.close(ins);
		}
	}
}
