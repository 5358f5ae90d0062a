package obvatia.dal.product;

import obvatia.bl.product.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import javax.annotation.PostConstruct;
import obvatia.bl.PersistentObject;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate of Color (table COLOR). All statements keep the column order of TABLE_FIELDS,
 * and the readers read the columns by position.
 */
@Repository
@Scope("prototype")
public class PDColor extends PersistenceDelegate<Color> implements IPDColor {

	private static final String TABLE_FIELDS = "COLOR_ID, CODE, SYSTEMUSER_ID, TIMESTAMP";

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDColor(DescriptionObjectPDHelper pdDescriptionObject) {
		pdDescr = pdDescriptionObject;
		CREATE = "insert into COLOR (" + TABLE_FIELDS + ") values (" + getParams(4) + ")";
		STORE = "update COLOR set CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where COLOR_ID = ?";
		REMOVE = "delete from COLOR where COLOR_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from COLOR where COLOR_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from COLOR where COLOR_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		pdDescr.initialize("COLOR_DESC");
	}

	/** The descriptions of the row, one per language (COLOR_DESC). */
	@Override
	public void loadDetails(Color po) throws ServerArchipelException {
		try {
			po.setAllDescriptions(pdDescr.loadDescriptions(po.getID()));
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	@Override
	public ArrayList<Color> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select("select " + TABLE_FIELDS + " from COLOR where 0=0", sc);
	}

	/** The rows of the select (whose where clause the criteria extend), in TABLE_FIELDS order. */
	protected ArrayList<Color> select(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Color> al = new ArrayList<>();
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
				Color color = new Color(rs.getLong(1));
				read(rs, color);
				al.add(color);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** Reads columns 2.. of a TABLE_FIELDS row into the object. */
	private void read(ResultSet rs, Color color) throws SQLException {
		color.setCode(rs.getString(2));
		color.setSystemUserID(rs.getLong(3));
		color.setTimestamp(rs.getTimestamp(4));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Color po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, Color color, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "COLOR");
			color.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, color.getCode());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, color.getID());
		}
		int rows = stmt.executeUpdate();
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(color.getID(), sysUserID, color.getAllDescriptions());
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, Color po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Color po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
