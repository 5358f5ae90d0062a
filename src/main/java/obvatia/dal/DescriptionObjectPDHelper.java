package obvatia.dal;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Reads and writes the descriptions in several languages of the rows of one table, kept in its
 * description table X_DESC (key column X_ID, LANGUAGE_ID, DESCRIPTION and, for tables with a code
 * per language, CODE). A PD class gets its own helper and names the table with initialize.
 */
@Component
@Scope("prototype")
public class DescriptionObjectPDHelper {

	private String descTable;
	private String keyColumn;
	/**
	 * Used until initialize runs; initialize(String) resets it to "DESCRIPTION".
	 */
	private String descriptionColumn = "DESCRIPTION";

	/**
	 * @param descTable the description table, e.g. "SEASONTYPE_DESC" (key column SEASONTYPE_ID)
	 */
	public void initialize(String descTable) {
		initialize(descTable, "DESCRIPTION");
	}

	/**
	 * @param descTable         the description table
	 * @param descriptionColumn its text column
	 */
	public void initialize(String descTable, String descriptionColumn) {
		this.descTable = descTable;
		// Strips a trailing _DESC, matched in any case, to get the key column. "SEASONTYPE_DESC"
		// gives SEASONTYPE_ID; "seasontype_desc" gives seasontype_ID; a name without the suffix
		// gets its own name plus "_ID".
		String base = descTable.toUpperCase().endsWith("_DESC") ? descTable.substring(0, descTable.length() - 5) : descTable;
		this.keyColumn = base + "_ID";
		this.descriptionColumn = descriptionColumn;
	}

	/**
	 * The descriptions of row id, one per language.
	 */
	public ArrayList<DescriptionObject> loadDescriptions(long id) throws SQLException {
		// Call initialize first, because the SQL is built from descTable and keyColumn.
		return load(id, descriptionColumn);
	}

	/**
	 * The codes (element 0) and descriptions (element 1) of row id, one per language.
	 */
	public List<ArrayList<DescriptionObject>> loadCodesAndDescriptions(long id) throws SQLException {
		List<ArrayList<DescriptionObject>> result = new ArrayList<ArrayList<DescriptionObject>>(2);
		// Codes are element 0 and descriptions element 1, and each list is sorted by LANGUAGE_ID.
		result.add(load(id, "CODE"));
		result.add(load(id, descriptionColumn));
		return result;
	}

	private ArrayList<DescriptionObject> load(long id, String column) throws SQLException {
		ArrayList<DescriptionObject> list = new ArrayList<DescriptionObject>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Table and column names go into the SQL text; only the row id is bound.
			stmt = Transaction.getConnection().prepareStatement(
					"select LANGUAGE_ID, " + column + " from " + descTable + " where " + keyColumn + " = ? order by LANGUAGE_ID");
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Loaded entries carry the flag ' ', not 'D', so storing them back keeps them.
				list.add(new DescriptionObject(' ', new Language(rs.getLong(1)), rs.getString(2)));
			}
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	public void storeDescriptions(long id, ArrayList<DescriptionObject> descriptions) throws SQLException {
		storeDescriptions(id, 0, descriptions);
	}

	/**
	 * Replaces the descriptions of row id by the given ones (those flagged 'D' are left out).
	 */
	public void storeDescriptions(long id, long sysUserID, ArrayList<DescriptionObject> descriptions) throws SQLException {
		if (descriptions == null) {
			return;
		}
		// A LinkedHashMap inserts in list order. A language listed twice keeps its last
		// description at the place where it first appeared.
		Map<Long, String[]> byLanguage = new LinkedHashMap<Long, String[]>();
		for (DescriptionObject d : descriptions) {
			if (d.getDbFlag() != 'D' && d.getLanguage() != null) {
				// Slot 0 (the code) stays null; replace(..., false) writes no CODE column.
				byLanguage.put(Long.valueOf(d.getLanguage().getID()), new String[] { null, d.getDescription() });
			}
		}
		// All rows of id are deleted and then inserted again, so an empty list leaves id without
		// descriptions. A null list (above) leaves them untouched.
		replace(id, byLanguage, false);
	}

	/**
	 * Replaces the codes and descriptions of row id, matched by language.
	 */
	public void storeDescriptions(long id, long sysUserID, ArrayList<DescriptionObject> codes, ArrayList<DescriptionObject> descriptions)
			throws SQLException {
		Map<Long, String[]> byLanguage = new LinkedHashMap<Long, String[]>();
		// Codes fill slot 0 and descriptions slot 1 of the same language. A language found in only
		// one list gets null in the other slot.
		collect(byLanguage, codes, 0);
		collect(byLanguage, descriptions, 1);
		replace(id, byLanguage, true);
	}

	private static void collect(Map<Long, String[]> byLanguage, List<DescriptionObject> list, int position) {
		if (list == null) {
			return;
		}
		for (DescriptionObject d : list) {
			if (d.getDbFlag() == 'D' || d.getLanguage() == null) {
				continue;
			}
			Long language = Long.valueOf(d.getLanguage().getID());
			String[] values = byLanguage.get(language);
			if (values == null) {
				values = new String[2];
				byLanguage.put(language, values);
			}
			// A later entry for the same language overwrites the earlier one at this position.
			values[position] = d.getDescription();
		}
	}

	private void replace(long id, Map<Long, String[]> byLanguage, boolean withCode) throws SQLException {
		PreparedStatement delete = null;
		PreparedStatement insert = null;
		try {
			// The delete and the inserts run on the current transaction's connection, so they are
			// committed or rolled back together with it.
			delete = Transaction.getConnection().prepareStatement("delete from " + descTable + " where " + keyColumn + " = ?");
			delete.setLong(1, id);
			delete.executeUpdate();
			insert = Transaction.getConnection().prepareStatement("insert into " + descTable + " (" + keyColumn + ", LANGUAGE_ID, "
					+ (withCode ? "CODE, " : "") + descriptionColumn + ") values (?, ?, ?" + (withCode ? ", ?" : "") + ")");
			for (Map.Entry<Long, String[]> e : byLanguage.entrySet()) {
				int index = 1;
				// Without a code there are three markers (key, language, description); with one
				// there are four, and the code comes before the description.
				insert.setLong(index++, id);
				insert.setLong(index++, e.getKey().longValue());
				if (withCode) {
					insert.setString(index++, e.getValue()[0]);
				}
				insert.setString(index++, e.getValue()[1]);
				insert.executeUpdate();
			}
		} finally {
			DbUtils.close(delete);
			DbUtils.close(insert);
		}
	}

	/**
	 * The description of row id of table (from TABLE_DESC) in the language; null when there is
	 * none.
	 */
	public static String getDescription(String table, long id, long languageID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The table name builds TABLE_DESC and TABLE_ID: "SEASONTYPE" reads SEASONTYPE_DESC by
			// SEASONTYPE_ID. Only the DESCRIPTION column is read.
			stmt = Transaction.getConnection().prepareStatement(
					"select DESCRIPTION from " + table + "_DESC where " + table + "_ID = ? and LANGUAGE_ID = ?");
			stmt.setLong(1, id);
			stmt.setLong(2, languageID);
			rs = stmt.executeQuery();
			// Only the first row is read.
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e, table);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
