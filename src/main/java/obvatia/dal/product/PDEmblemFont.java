package obvatia.dal.product;

import obvatia.bl.product.EmblemFont;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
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
		ID_TABLE = "EMBLEMFONT";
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
				readDataIntoObject(rs, emblemfont, 1);
				al.add(emblemfont);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, EmblemFont emblemfont, int i) throws SQLException {
		emblemfont.setID(rs.getLong(i++));
		emblemfont.setDescription(rs.getString(i++));
		emblemfont.setSystemUserID(rs.getLong(i++));
		emblemfont.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, EmblemFont emblemfont, long sysUserID, int i) throws SQLException {
		stmt.setString(i++, emblemfont.getDescription());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

}
