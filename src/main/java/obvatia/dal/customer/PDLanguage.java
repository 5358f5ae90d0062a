/*
 * Maps LANGUAGE rows to Language objects and answers lookups by id, code, customer, plant and
 * licence language. Lookups by id and code go through fillCache, which loads every row into BY_ID
 * and BY_CODE whenever BY_ID is empty. create and store call reset after writing, so the next
 * cached lookup reloads the table. Customer and plant lookups query the database on each call
 * through select. BY_LICENSE_ID comes from a join with LICENSELANGUAGE and holds the same Language
 * instances as BY_ID, and it is rebuilt on the next getLicenseLanguageIDToLanguage call after a
 * reset.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Language;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for LANGUAGE rows (LANGUAGE_ID, CODE such as "EN_US", DESCRIPTION,
 * TRANSLATEDESCRIPTION). Languages by id and by code are cached for the whole server (the delegate
 * itself is a prototype); reset() empties the caches, which fill again on the next lookup.
 */
@Repository
@Scope("prototype")
public class PDLanguage extends PersistenceDelegate<Language> implements IPDLanguage {

	/**
	 * read() depends on this order: index 1 is LANGUAGE_ID and index 6 is TIMESTAMP. Adding a
	 * column here means shifting the indexes in read.
	 */
	private static final String COLUMNS = "L.LANGUAGE_ID, L.CODE, L.DESCRIPTION, L.TRANSLATEDESCRIPTION, L.SYSTEMUSER_ID, L.TIMESTAMP";

	/**
	 * The maps are static, so every prototype instance shares them. An empty BY_ID is what tells
	 * fillCache to reload. BY_CODE is keyed by the upper-cased code.
	 */
	private static final Map<Long, Language> BY_ID = new ConcurrentHashMap<Long, Language>();
	private static final Map<String, Language> BY_CODE = new ConcurrentHashMap<String, Language>();
	/**
	 * Keyed by LICENSELANGUAGE_ID. reset clears it but refreshLanguageCache does not.
	 */
	private static final Map<Long, Language> BY_LICENSE_ID = new ConcurrentHashMap<Long, Language>();

	public PDLanguage() {
		// Parameter 1 is the new id. bind fills parameters 2 to 6 in the column order given here.
		CREATE = "insert into LANGUAGE (LANGUAGE_ID, CODE, DESCRIPTION, TRANSLATEDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		// bind fills the five set columns and returns 6, which store then uses for the id in the
		// where clause.
		STORE = "update LANGUAGE set CODE = ?, DESCRIPTION = ?, TRANSLATEDESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LANGUAGE_ID = ?";
		REMOVE = "delete from LANGUAGE where LANGUAGE_ID = ?";
		LOAD = "select " + COLUMNS + " from LANGUAGE L where L.LANGUAGE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from LANGUAGE where LANGUAGE_ID = ? for update";
	}

	static void read(ResultSet rs, Language l) throws SQLException {
		l.setID(rs.getLong(1));
		l.setCode(rs.getString(2));
		l.setDescription(rs.getString(3));
		// The flag is stored as an integer and only 1 reads as true. Because getInt returns 0 for
		// SQL NULL, a null column reads as false.
		l.setTranslateDescription(rs.getInt(4) == 1);
		l.setSystemUserID(rs.getLong(5));
		l.setTimestamp(rs.getTimestamp(6));
	}

	/**
	 * Binds the five value columns starting at i and returns the next free index. For example,
	 * starting at 2 it fills 2 to 6 and returns 7. The timestamp written is the server clock at
	 * bind time, not the object's own timestamp.
	 */
	private static int bind(PreparedStatement stmt, Language l, long sysUserID, int i) throws SQLException {
		stmt.setString(i++, l.getCode());
		stmt.setString(i++, l.getDescription());
		stmt.setInt(i++, l.isTranslateDescription() ? 1 : 0);
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, Language po, long sysUserID) throws Exception {
		// The id is drawn before the insert and set on po, so after create the caller's object
		// carries its new id.
		long id = getTableNextID(Transaction.getConnection(), "LANGUAGE");
		po.setID(id);
		stmt.setLong(1, id);
		bind(stmt, po, sysUserID, 2);
		stmt.executeUpdate();
		// The caches are cleared only after executeUpdate returns. A failing insert therefore
		// leaves them as they were, and a successful one makes the next lookup reload and see the
		// new language.
		reset();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Language po, long sysUserID) throws Exception {
		stmt.setLong(bind(stmt, po, sysUserID, 1), po.getID());
		// No updated row means no language has this id. That case is raised as an SQLException
		// whose vendor code is NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		reset();
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Language po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// An empty result means the id does not exist and raises the same NO_DATA_FOUND
			// SQLException that store uses.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<Language> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// With null criteria the where is null and "0=0" alone selects every row. "0=0" also lets
		// an optional condition be appended after " and ".
		String where = sc == null ? null : getSQLWhere(sc);
		return select("0=0" + (where != null ? " and " + where : ""), sc);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if ("code".equals(property)) {
			return "L.CODE";
		}
		if ("description".equals(property)) {
			return "L.DESCRIPTION";
		}
		// Any other property name is passed through unchanged as the column name.
		return property;
	}

	private ArrayList<Language> select(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		ArrayList<Language> al = new ArrayList<Language>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The where text is concatenated into the SQL. Placeholders in it are filled from
			// params or from the criteria. Rows come back sorted by LANGUAGE_ID.
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from LANGUAGE L where " + where + " order by L.LANGUAGE_ID");
			int i = 1;
			for (Object p : params) {
				stmt.setObject(i++, p);
			}
			// Criteria variables are bound only when the condition has placeholders and no
			// explicit params were given, so the two sources never both start at index 1.
			if (sc != null && where.contains("?") && params.length == 0) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Language l = new Language();
				read(rs, l);
				al.add(l);
			}
		} catch (Exception e) {
			// Any failure goes to ExceptionHandlerServer.handle. If that returns, al is returned
			// with the rows read so far.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	private void fillCache() throws ServerArchipelException {
		// An empty table leaves BY_ID empty, so in that case every lookup queries the database
		// again.
		if (!BY_ID.isEmpty()) {
			return;
		}
		for (Language l : select("0=0", null)) {
			BY_ID.put(l.getID(), l);
			// Languages with a null code are reachable only by id. Codes are upper-cased so
			// lookups ignore case. If two codes differ only in case, the one with the higher id
			// wins, because rows arrive in id order.
			if (l.getCode() != null) {
				BY_CODE.put(l.getCode().toUpperCase(), l);
			}
		}
	}

	public void reset() {
		BY_ID.clear();
		BY_CODE.clear();
		BY_LICENSE_ID.clear();
	}

	/**
	 * Unlike reset, this keeps BY_LICENSE_ID and reloads the id and code maps at once rather than
	 * on the next lookup.
	 */
	public void refreshLanguageCache() throws ServerArchipelException {
		BY_ID.clear();
		BY_CODE.clear();
		fillCache();
	}

	public ArrayList<Language> loadCollection(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	public Language getLanguageForCustomer(long customerId) throws ServerArchipelException {
		// The subselect yields the customer's LANGUAGE_ID. An unknown customer, or one with no
		// language, gives no rows and a null result.
		ArrayList<Language> al = select("L.LANGUAGE_ID = (select C.LANGUAGE_ID from CUSTOMER C where C.CUSTOMER_ID = ?)", null, customerId);
		return al.isEmpty() ? null : al.get(0);
	}

	public Language getLanguageForCode(String languageCode) throws ServerArchipelException {
		if (languageCode == null) {
			return null;
		}
		fillCache();
		return BY_CODE.get(languageCode.toUpperCase());
	}

	/**
	 * Returns the whole cached Language for the id, or null when the id is unknown.
	 */
	public Language getLanguageCode(long languageId) throws ServerArchipelException {
		fillCache();
		return BY_ID.get(languageId);
	}

	/** The language of the code; the first language when that code is unknown. */
	public Language getDefaultLanguageForMenu(String menuCode) throws ServerArchipelException {
		Language l = getLanguageForCode(menuCode);
		if (l == null) {
			fillCache();
			// The fallback is the language with the smallest id, and it is null only when the
			// table is empty. A null menuCode also takes this path, because getLanguageForCode
			// returns null for it.
			l = BY_ID.values().stream().min((a, b) -> Long.compare(a.getID(), b.getID())).orElse(null);
		}
		return l;
	}

	public ArrayList<Language> getAllLanguagesForCode(String languageCode, String secondCode) throws ServerArchipelException {
		ArrayList<Language> al = new ArrayList<Language>();
		Language first = getLanguageForCode(languageCode);
		if (first != null) {
			al.add(first);
		}
		Language second = getLanguageForCode(secondCode);
		// The identity check works because both values come from BY_CODE. For example, ("EN_US",
		// "en_us") resolves to one instance and yields a one-element list.
		if (second != null && second != first) {
			al.add(second);
		}
		return al;
	}

	public String getLanguageCodeForPlantCode(String plantCode) throws ServerArchipelException {
		// Returns the code of the plant's language. It is null when the plant code is unknown or
		// the plant has no language.
		ArrayList<Language> al = select("L.LANGUAGE_ID = (select P.LANGUAGE_ID from PLANT P where P.CODE = ?)", null, plantCode);
		return al.isEmpty() ? null : al.get(0).getCode();
	}

	public Map<Long, Language> getLicenseLanguageIDToLanguage() throws ServerArchipelException {
		// An empty map triggers a rebuild. This also happens on every call while no licence code
		// matches a language.
		if (BY_LICENSE_ID.isEmpty()) {
			refreshLicenseLanguageIDToLanguage();
		}
		// This is the shared static map itself, so callers see later rebuilds and clears.
		return BY_LICENSE_ID;
	}

	/** Maps each LICENSELANGUAGE row to the LANGUAGE row of the same code. */
	public void refreshLicenseLanguageIDToLanguage() throws ServerArchipelException {
		BY_LICENSE_ID.clear();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Codes are matched case-insensitively. The implicit inner join leaves out licence
			// languages that have no LANGUAGE row with the same code.
			stmt = Transaction.getConnection().prepareStatement("select LL.LICENSELANGUAGE_ID, L.LANGUAGE_ID from LICENSELANGUAGE LL, LANGUAGE L"
					+ " where upper(LL.CODE) = upper(L.CODE)");
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Resolving through the id cache makes the map values the same instances as in
				// BY_ID. On the first row it also runs fillCache if BY_ID is empty.
				Language l = getLanguageCode(rs.getLong(2));
				if (l != null) {
					BY_LICENSE_ID.put(rs.getLong(1), l);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
