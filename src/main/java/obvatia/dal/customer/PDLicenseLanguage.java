/*
 * Reads and writes LICENSELANGUAGE rows as Language objects and resolves licence-language ids by
 * code. The static IDS map, from upper-cased code to id, is built by refreshLicenseLanguageCache
 * from a full getCollection. It is rebuilt on demand whenever it is found empty, and create and
 * store clear it after writing. getLanguageCode does not use the cache: it loads one row by id on
 * each call through the inherited loadInfo.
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
 * Persistence delegate for LICENSELANGUAGE rows: the languages of the licence and of the dialogs
 * file (LICENSELANGUAGE_ID, CODE, DESCRIPTION), read as Language objects. The ids by code are cached
 * for the whole server; reset() empties the cache.
 */
@Repository
@Scope("prototype")
public class PDLicenseLanguage extends PersistenceDelegate<Language> implements IPDLicenseLanguage {

	/**
	 * read() takes these columns by index 1 to 5. Unlike LANGUAGE, there is no translate flag.
	 */
	private static final String COLUMNS = "LL.LICENSELANGUAGE_ID, LL.CODE, LL.DESCRIPTION, LL.SYSTEMUSER_ID, LL.TIMESTAMP";

	/**
	 * Static, so it is shared by all prototype instances. Emptiness is the signal to reload.
	 */
	private static final Map<String, Long> IDS = new ConcurrentHashMap<String, Long>();

	public PDLicenseLanguage() {
		// Parameter 1 is the new id, and bind fills parameters 2 to 5.
		CREATE = "insert into LICENSELANGUAGE (LICENSELANGUAGE_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
		// bind fills the four set columns and returns 5, the index of the id.
		STORE = "update LICENSELANGUAGE set CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LICENSELANGUAGE_ID = ?";
		REMOVE = "delete from LICENSELANGUAGE where LICENSELANGUAGE_ID = ?";
		LOAD = "select " + COLUMNS + " from LICENSELANGUAGE LL where LL.LICENSELANGUAGE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from LICENSELANGUAGE where LICENSELANGUAGE_ID = ? for update";
	}

	private static void read(ResultSet rs, Language l) throws SQLException {
		l.setID(rs.getLong(1));
		l.setCode(rs.getString(2));
		l.setDescription(rs.getString(3));
		l.setSystemUserID(rs.getLong(4));
		l.setTimestamp(rs.getTimestamp(5));
	}

	/**
	 * Starting at 2 it fills 2 to 5 and returns 6. The timestamp is the current server time.
	 */
	private static int bind(PreparedStatement stmt, Language l, long sysUserID, int i) throws SQLException {
		stmt.setString(i++, l.getCode());
		stmt.setString(i++, l.getDescription());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, Language po, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "LICENSELANGUAGE");
		po.setID(id);
		stmt.setLong(1, id);
		bind(stmt, po, sysUserID, 2);
		stmt.executeUpdate();
		// Cleared after a successful insert, so the new code resolves on the next lookup.
		reset();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Language po, long sysUserID) throws Exception {
		stmt.setLong(bind(stmt, po, sysUserID, 1), po.getID());
		// No updated row raises an SQLException with NO_DATA_FOUND as its vendor code.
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
		String where = sc == null ? null : getSQLWhere(sc);
		// "0=0" lets the optional criteria condition follow with " and ". With null criteria every
		// row is returned, ordered by id.
		return rows("select " + COLUMNS + " from LICENSELANGUAGE LL where 0=0"
				+ (where != null ? " and " + where : "") + " order by LL.LICENSELANGUAGE_ID", sc, rs -> {
			Language l = new Language();
			read(rs, l);
			return l;
		});
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Properties "code" and "description" map to their columns. Any other name passes through
		// unchanged.
		return "code".equals(property) ? "LL.CODE" : ("description".equals(property) ? "LL.DESCRIPTION" : property);
	}

	public ArrayList<Language> loadCollection(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	public void reset() {
		IDS.clear();
	}

	public void refreshLicenseLanguageCache() throws ServerArchipelException {
		IDS.clear();
		// Null codes are skipped. If codes differ only in case, the higher id wins, because rows
		// arrive in id order.
		for (Language l : getCollection(null)) {
			if (l.getCode() != null) {
				IDS.put(l.getCode().toUpperCase(), l.getID());
			}
		}
	}

	public Language getLanguageCode(long languageId) throws ServerArchipelException {
		// Only the id is set here; loadInfo fills in the rest of the fields.
		Language l = new Language(languageId);
		try {
			loadInfo(l);
		} catch (ServerArchipelException e) {
			return null;
		}
		return l;
	}

	/** True when a licence language with the code of the language exists. */
	public boolean existsLicenseLanguage(Language language) throws ServerArchipelException {
		// Only an id greater than 0 counts as found, since 0 means no match.
		return language != null && getLicenseLanguageID(language.getCode()) > 0;
	}

	/** The id of the licence language of the code; 0 when there is none. */
	public long getLicenseLanguageID(String languageCode) throws ServerArchipelException {
		if (languageCode == null) {
			return 0;
		}
		if (IDS.isEmpty()) {
			// While the table is empty, each call reloads it.
			refreshLicenseLanguageCache();
		}
		// The lookup ignores case: "en_us" and "EN_US" give the same id.
		Long id = IDS.get(languageCode.toUpperCase());
		return id == null ? 0 : id;
	}

	/**
	 * Unlike getLicenseLanguageID, a load failure here is only logged, and the shared map is
	 * returned, possibly still empty.
	 */
	public Map<String, Long> getLicenseLanguagesIDs() {
		if (IDS.isEmpty()) {
			try {
				refreshLicenseLanguageCache();
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "Loading the licence languages failed");
			}
		}
		return IDS;
	}
}
