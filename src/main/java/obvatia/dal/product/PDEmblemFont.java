package obvatia.dal.product;

import obvatia.bl.product.EmblemFont;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate of EmblemFont (table EMBLEMFONT). All statements keep the column order of TABLE_FIELDS,
 * and the readers read the columns by position.
 */
@Repository
@Scope("prototype")
public class PDEmblemFont extends PersistenceDelegate<EmblemFont> implements IPDEmblemFont {

	private static final String TABLE_FIELDS = "EMBLEMFONT_ID, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP";

	public PDEmblemFont() {
		CREATE = "insert into EMBLEMFONT (" + TABLE_FIELDS + ") values (" + getParams(4) + ")";
		STORE = "update EMBLEMFONT set DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EMBLEMFONT_ID = ?";
		REMOVE = "delete from EMBLEMFONT where EMBLEMFONT_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from EMBLEMFONT where EMBLEMFONT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from EMBLEMFONT where EMBLEMFONT_ID = ? for update";
	}

	@Override
	public ArrayList<EmblemFont> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select("select " + TABLE_FIELDS + " from EMBLEMFONT where 0=0", sc);
	}

	/** The rows of the select (whose where clause the criteria extend), in TABLE_FIELDS order. */
	protected ArrayList<EmblemFont> select(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<EmblemFont> al = new ArrayList<>();
		try {
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " AND " + sqlWhere;
			}
			stmt = con.prepareStatement(sql);
			int i = 1;
			for (Object p : params) {
				stmt.setObject(i++, p);
			}
			if (sqlWhere != null) {
				doBindVariables(i, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				EmblemFont emblemfont = new EmblemFont(rs.getLong(1));
				read(rs, emblemfont);
				al.add(emblemfont);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** Reads columns 2.. of a TABLE_FIELDS row into the object. */
	private void read(ResultSet rs, EmblemFont emblemfont) throws SQLException {
		emblemfont.setDescription(rs.getString(2));
		emblemfont.setSystemUserID(rs.getLong(3));
		emblemfont.setTimestamp(rs.getTimestamp(4));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, EmblemFont po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, EmblemFont emblemfont, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "EMBLEMFONT");
			emblemfont.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, emblemfont.getDescription());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, emblemfont.getID());
		}
		int rows = stmt.executeUpdate();
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, EmblemFont po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, EmblemFont po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
