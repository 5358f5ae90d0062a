/*
 * Maps quality test types to the QUALITYTESTTYPE table through JDBC, with each type's per-language
 * descriptions kept in QUALITYTESTTYPE_DESC through a shared helper. SQL for create, store, remove
 * and load-by-ID is built once in the constructor and handed to the inherited persistence flow,
 * which calls back into create, store and loadInfo with prepared statements. Before-create,
 * before-store and before-remove hooks keep the DEFAULTTEST flag consistent across rows, clearing
 * it on all other rows or handing it to another row. Extra queries count types, count
 * business-unit links and list active types not linked to any business unit.
 */
package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.QualityTestType;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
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

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Spring repository for quality test types; every query runs on the connection returned by
 * Transaction.getConnection().
 */
@Repository
public final class PDQualityTestType extends PersistenceDelegate<QualityTestType> implements IPDQualityTestType {

	/**
	 * Reads and writes description rows keyed by QUALITYTESTTYPE_ID; it only knows its table after
	 * initialize runs.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;

	@Autowired
	public PDQualityTestType(final DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		// The SQL builders are static and read no instance state, so the inherited statement texts
		// can be set here in the constructor.
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
	}

	@PostConstruct
	public void initialize() {
		// Runs after injection, so the helper is bound to the description table before any load or
		// store uses it.
		this.pdDescriptionObject.initialize("QUALITYTESTTYPE_DESC");
	}

	@Override
    public ArrayList<QualityTestType> getCollection(final SelectionCriteria sc) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<QualityTestType> al = null;
        try {
            String sqlStatement = getSQLSelectAll();
            final String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                // The base query ends in "where 0=0", so a criteria clause can always be appended
                // with AND.
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);
            // Placeholders exist only when a where clause was appended, so binding is skipped
            // otherwise.
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            // The fetch size is only a capacity hint here; a value of zero still gives a working
            // list.
            al = new ArrayList<>(rs.getFetchSize());
            while (rs.next()) {
                final long id = rs.getLong(1);
                int index = 1;
                // Column 1 holds the ID, so property columns are read from position 2 onward,
                // following the order in getSQLSelectAll.
                index++;
                final QualityTestType qualitytesttype = new QualityTestType(id);
                qualitytesttype.setCode(rs.getString(index++));
                qualitytesttype.setDefaultTest("Y".equals(rs.getString(index++)));
                qualitytesttype.setActive("Y".equals(rs.getString(index++)));
                qualitytesttype.setLegacyCode(rs.getString(index++));
                qualitytesttype.setSystemUserID(rs.getLong(index++));
                qualitytesttype.setTimestamp(rs.getTimestamp(index++));

                // The helper is called once per row, adding one description load per returned
                // type.
                qualitytesttype.setAllDescriptions(this.pdDescriptionObject.loadDescriptions(id));

                al.add(qualitytesttype);

            }
        } catch (Exception e) {
            // If the handler returns instead of throwing, the method returns null when the failure
            // came before the list existed, or else the rows read so far.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

	@Override
	public void loadInfo(final PreparedStatement stmt, final QualityTestType qualitytesttype) throws Exception {
		int index = 1;
		ResultSet rs = null;
		try {
			// The load statement has one placeholder, the ID in its where clause.
			stmt.setLong(1, qualitytesttype.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Position 1 is the ID already known from the object, so reading starts at 2.
				index = 2;
				qualitytesttype.setCode(rs.getString(index++));
				qualitytesttype.setDefaultTest("Y".equals(rs.getString(index++)));
				qualitytesttype.setActive("Y".equals(rs.getString(index++)));
				qualitytesttype.setLegacyCode(rs.getString(index++));
				qualitytesttype.setSystemUserID(rs.getLong(index++));
				qualitytesttype.setTimestamp(rs.getTimestamp(index++));
				qualitytesttype.setAllDescriptions(this.pdDescriptionObject.loadDescriptions(qualitytesttype.getID()));
			} else {
				// No matching row is reported as an SQLException carrying the NO_DATA_FOUND vendor
				// code.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	public long createOrStore(final PreparedStatement stmt, final PersistentObject po, final long sysUserID, final boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		final QualityTestType qualitytesttype = (QualityTestType) po;
		// The insert lists the ID first while the update puts it last. On create, the ID goes into
		// slot 1 and code into 2, ending with timestamp in 7; on store, code is slot 1, timestamp
		// 6 and the ID 7.
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "QUALITYTESTTYPE");
			} catch (Exception ex) {
				// Any failure to obtain the next ID is rethrown as an SQLException with the
				// localized message.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			qualitytesttype.setID(id);
			stmt.setLong(1, qualitytesttype.getID());
			index++;
		}
        stmt.setString(index++, qualitytesttype.getCode());
        // Booleans are stored as 'Y' or 'N'; readers treat anything other than "Y" as false.
        stmt.setString(index++, qualitytesttype.isDefaultTest() ? "Y" : "N");
        stmt.setString(index++, qualitytesttype.isActive() ? "Y" : "N");
        stmt.setString(index++, qualitytesttype.getLegacyCode());
        stmt.setLong(index++, sysUserID);
        // The timestamp is always the current server time, whatever the object holds.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        final int rows = stmt.executeUpdate();
        // An update that touched no row means the ID does not exist, so descriptions are stored
        // only after a successful write or any insert.
        if (!((!createOperation) && (rows == 0))) {
            this.pdDescriptionObject.storeDescriptions(qualitytesttype.getID(), sysUserID, qualitytesttype.getAllDescriptions());
        } else {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
		// Store callers get 0 here, since id is only assigned on create.
		return id;
	}

	@Override
	public long create(final PreparedStatement stmt, final QualityTestType po, final long sysUserID) throws Exception {
		return createOrStore(stmt, po,sysUserID,  true);
	}

	@Override
    public void store(final PreparedStatement stmt, final QualityTestType po, final long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

	@Override
	protected void actionsBeforeCreatePO(final QualityTestType qualitytesttype) throws ServerArchipelException {
		// A new default clears the flag on every existing row so at most one stays default.
		// Otherwise, when the table is empty (count 0), the first type created is made default.
		if (qualitytesttype.isDefaultTest()) {
			updateQualityTests();
		} else {
			final int res = countQualityTestTypes();
			if (res == 0) {
				qualitytesttype.setDefaultTest(true);
			}
		}
	}

	@Override
    protected void actionsBeforeStorePO(final QualityTestType qualitytesttype) throws ServerArchipelException {
        // The clear touches every row, this one included; this row gets 'Y' back only when the
        // store statement writes its own flag.
        if (qualitytesttype.isDefaultTest()) {
            updateQualityTests();
        }
    }

    @Override
    protected void actionsBeforeRemovePO(final long id) throws ServerArchipelException {
        final QualityTestType qualitytesttype = new QualityTestType(id);
        // The stored row is reloaded so the decision uses the database flag, not the caller's
        // copy.
        loadInfo(qualitytesttype);
        if (qualitytesttype.isDefaultTest()) {
            final int res = countQualityTestTypes();
            if (res > 0) {
                // Hand the default flag over to another quality test type
                PreparedStatement stmt = null;
                Connection conn = null;
                long sysUserID = 0;
                try {
                    sysUserID = getSysUserID();
                    conn = Transaction.getConnection();
                    // ROWNUM = 1 limits the update to one row under Oracle. The row being removed
                    // still holds 'Y', so the filter picks a different row.
                    final String sqlStatement = "update qualitytesttype set defaulttest = 'Y', systemuser_id=?, timestamp=? where rownum = 1 and defaulttest != 'Y' ";
                    stmt = conn.prepareStatement(sqlStatement);
                    stmt.setObject(1, getSysUserID());
                    stmt.setObject(2, new Timestamp(System.currentTimeMillis()));
                    stmt.executeUpdate();
                } catch (Exception ex) {
                    ExceptionHandlerServer.handle(ex);
                } finally {
                    DbUtils.close(stmt);
                }
            }
        }
    }

    @Override
    public String getDBColumnByProperty(final String property) {
        // Only code and legacyCode map to columns; any other property throws, and a null property
        // fails on the equals call.
        if (property.equals("code")) {
            return "QUALITYTESTTYPE.CODE";
        } else if (property.equals("legacyCode")) {
            return "QUALITYTESTTYPE.LEGACYCODE";
        } else {
            throw new IllegalArgumentException("Wrong column property" + property);
        }
    }

	private static String getSQLSelectAll() {
		final StringBuilder sb = new StringBuilder(255);
		sb.append("select ");
		// Column order here fixes the read positions used in getCollection and loadInfo.
		sb.append("QUALITYTESTTYPE_ID, CODE, DEFAULTTEST, ACTIVE, LEGACYCODE, SYSTEMUSER_ID, TIMESTAMP");
		sb.append(" from QUALITYTESTTYPE where 0=0");
		return sb.toString();
	}

	private static String getSQLSelectOneRecord() {
		final StringBuilder sb = new StringBuilder(255);
		sb.append("select ");
		sb.append("QUALITYTESTTYPE_ID, CODE, DEFAULTTEST, ACTIVE, LEGACYCODE, SYSTEMUSER_ID, TIMESTAMP");
		sb.append(" from QUALITYTESTTYPE where QUALITYTESTTYPE_ID = ?");
		return sb.toString();
	}

	private static String getSQLInsert() {
		final StringBuilder sb = new StringBuilder(255);
		sb.append("insert into QUALITYTESTTYPE (");
		sb.append("QUALITYTESTTYPE_ID, CODE, DEFAULTTEST, ACTIVE, LEGACYCODE, SYSTEMUSER_ID, TIMESTAMP");
		// Seven parameters, one per listed column, with the ID first.
		sb.append(" ) values ( ").append(getParams(7)).append(" )");
		return sb.toString();
	}

	private static String getSQLUpdate() {
		final StringBuilder sb = new StringBuilder(255);
		sb.append("update QUALITYTESTTYPE set");
		// The ID is the seventh and last placeholder, after the six property columns.
		sb.append(" CODE = ?, DEFAULTTEST = ?, ACTIVE = ?, LEGACYCODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? ");
		sb.append(" where QUALITYTESTTYPE_ID = ? ");
		return sb.toString();
	}

	private static String getSQLDelete() {
		final StringBuilder sb = new StringBuilder(255);
		sb.append("delete from QUALITYTESTTYPE");
		sb.append(" where QUALITYTESTTYPE_ID = ? ");
		return sb.toString();
	}

	private static String getLockAndGetUpdateInfo() {
		final StringBuilder sb = new StringBuilder(255);
		sb.append("select SYSTEMUSER_ID, TIMESTAMP from QUALITYTESTTYPE");
		sb.append(" where QUALITYTESTTYPE_ID = ? for update ");
		return sb.toString();
	}

	protected void updateQualityTests() throws ServerArchipelException {
		PreparedStatement stmt = null;
		Connection conn = null;
		long sysUserID = 0;
		long id = -1;
		try {
			sysUserID = getSysUserID();
			conn = Transaction.getConnection();
			// No where clause, so every row loses its default flag and gets the current user and
			// time.
			final String sqlStatement = "update qualitytesttype set defaulttest='N', systemuser_id=?, timestamp=? ";
			stmt = conn.prepareStatement(sqlStatement);
			stmt.setObject(1, getSysUserID());
			stmt.setObject(2, new Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public int countQualityTestTypes() throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int result = 0;
		try {
			final String sqlStatement = "select count(1) from qualitytesttype ";
			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			if (rs.next()) {
				result = rs.getInt(1);
				// Zero is also the result when the query returns no row.
				if (rs.wasNull()) {
					result = 0;
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public int countQualityTestTypesPerBU(final long qtt_ID) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int result = 0;
		try {
			// Counts links of one type to business units other than the session's current one; a
			// type linked to units 1 and 2, viewed from unit 1, gives 1.
			final String sqlStatement = "select count(qtt.qualitytesttype_id) from qualitytesttype qtt, qualitytesttypeperbu qttb "
					+ " where qtt.qualitytesttype_id = qttb.qualitytesttype_id "
					+ "      and qtt.qualitytesttype_id = ? "
					+ "      and qttb.businessunit_id <> ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, qtt_ID);
			// The current business unit comes from the session, so the count differs per caller.
			stmt.setLong(2, this.getSession().getCurrentBusinessUnit().getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				result = rs.getInt(1);
				if (rs.wasNull()) {
					result = 0;
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	private String getSQLAllQualityTestTypes(final long languageID) {
		final StringBuilder sb = new StringBuilder(255);
		sb.append("select qtt.qualitytesttype_id, qtt.CODE, qtt.active, qtt.legacycode, qtt.defaulttest, ");
		sb.append("      (select DESCRIPTION ");
		sb.append("          from QUALITYTESTTYPE_DESC "
				+ "             where QUALITYTESTTYPE_DESC.QUALITYTESTTYPE_ID = qtt.qualitytesttype_id");
		// The language ID is a long appended as a numeric literal; the subquery yields null when
		// no description exists in that language.
		sb.append("                    and LANGUAGE_ID = ").append(languageID).append(" ) ");
		// Only active types with no business-unit link at all are returned, sorted by code.
		sb.append("  from QUALITYTESTTYPE qtt where qtt.active = 'Y' and not exists (select (1) from qualitytesttypeperbu qttb where ");
		sb.append("                                        qtt.qualitytesttype_id = qttb.qualitytesttype_id) ");
		sb.append(" order by qtt.code ");
		return sb.toString();
	}

	@Override
    public ArrayList loadAllActiveQualityTestTypesAvailable() throws ServerArchipelException {
        final Connection con = Transaction.getConnection();

        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            final String loadAll = getSQLAllQualityTestTypes(this.getSession().getCurrentLanguage().getID());
            final String sqlStatement = loadAll;
            stmtLoadAll = con.prepareStatement(sqlStatement);
            rs = stmtLoadAll.executeQuery();

            al = new ArrayList();
            int index;
            while (rs.next()) {
                // The column order here differs from getSQLSelectAll: active, then legacy code,
                // then default flag, then the description.
                index = 1;
                final long id = rs.getLong(index++);
                final QualityTestType qtt = new QualityTestType(id);
                qtt.setCode(rs.getString(index++));
                qtt.setActive("Y".equals(rs.getString(index++)));
                qtt.setLegacyCode(rs.getString(index++));
                qtt.setDefaultTest("Y".equals(rs.getString(index++)));
                // Only the description in the session's current language is attached, not the full
                // set.
                qtt.addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), rs.getString(index++)));

                al.add(qtt);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs);
                if (stmtLoadAll != null) {
                    // The statement is closed directly, and a failure while closing goes to the
                    // same handler as query errors.
                    stmtLoadAll.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }

}
