package obvatia.dal.product;

import obvatia.bl.product.WashingProcess;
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
 * Persistence delegate of WashingProcess (table WASHINGPROCESS). All statements keep the column order of TABLE_FIELDS,
 * and the readers read the columns by position.
 */
@Repository
@Scope("prototype")
public class PDWashingProcess extends PersistenceDelegate<WashingProcess> implements IPDWashingProcess {

	private static final String TABLE_FIELDS = "WASHINGPROCESS_ID, CODE, SORTCODE, SYSTEMUSER_ID, TIMESTAMP";

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDWashingProcess(DescriptionObjectPDHelper pdDescriptionObject) {
		pdDescr = pdDescriptionObject;
		CREATE = "insert into WASHINGPROCESS (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update WASHINGPROCESS set CODE = ?, SORTCODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WASHINGPROCESS_ID = ?";
		REMOVE = "delete from WASHINGPROCESS where WASHINGPROCESS_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from WASHINGPROCESS where WASHINGPROCESS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WASHINGPROCESS where WASHINGPROCESS_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		pdDescr.initialize("WASHINGPROCESS_DESC");
	}

	/** The descriptions of the row, one per language (WASHINGPROCESS_DESC). */
	@Override
	public void loadDetails(WashingProcess po) throws ServerArchipelException {
		try {
			po.setAllDescriptions(pdDescr.loadDescriptions(po.getID()));
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	@Override
	public ArrayList<WashingProcess> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select("select " + TABLE_FIELDS + " from WASHINGPROCESS where 0=0", sc);
	}

	/** The rows of the select (whose where clause the criteria extend), in TABLE_FIELDS order. */
	protected ArrayList<WashingProcess> select(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WashingProcess> al = new ArrayList<>();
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
				WashingProcess washingprocess = new WashingProcess(rs.getLong(1));
				read(rs, washingprocess);
				al.add(washingprocess);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** Reads columns 2.. of a TABLE_FIELDS row into the object. */
	private void read(ResultSet rs, WashingProcess washingprocess) throws SQLException {
		washingprocess.setCode(rs.getString(2));
		washingprocess.setSortCode(rs.getString(3));
		washingprocess.setSystemUserID(rs.getLong(4));
		washingprocess.setTimestamp(rs.getTimestamp(5));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WashingProcess po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, WashingProcess washingprocess, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "WASHINGPROCESS");
			washingprocess.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, washingprocess.getCode());
		stmt.setString(index++, washingprocess.getSortCode());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, washingprocess.getID());
		}
		int rows = stmt.executeUpdate();
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(washingprocess.getID(), sysUserID, washingprocess.getAllDescriptions());
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, WashingProcess po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, WashingProcess po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
