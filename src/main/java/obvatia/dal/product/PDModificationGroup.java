package obvatia.dal.product;

import obvatia.bl.product.ModificationGroup;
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
 * Persistence delegate of ModificationGroup (table MODIFICATIONGROUP). All statements keep the column order of TABLE_FIELDS,
 * and the readers read the columns by position.
 */
@Repository
@Scope("prototype")
public class PDModificationGroup extends PersistenceDelegate<ModificationGroup> implements IPDModificationGroup {

	private static final String TABLE_FIELDS = "MODIFICATIONGROUP_ID, CODE, SYSTEMUSER_ID, TIMESTAMP";

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDModificationGroup(DescriptionObjectPDHelper pdDescriptionObject) {
		pdDescr = pdDescriptionObject;
		CREATE = "insert into MODIFICATIONGROUP (" + TABLE_FIELDS + ") values (" + getParams(4) + ")";
		STORE = "update MODIFICATIONGROUP set CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MODIFICATIONGROUP_ID = ?";
		REMOVE = "delete from MODIFICATIONGROUP where MODIFICATIONGROUP_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from MODIFICATIONGROUP where MODIFICATIONGROUP_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MODIFICATIONGROUP where MODIFICATIONGROUP_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		pdDescr.initialize("MODIFICATIONGROUP_DESC");
	}

	/** The descriptions of the row, one per language (MODIFICATIONGROUP_DESC). */
	@Override
	public void loadDetails(ModificationGroup po) throws ServerArchipelException {
		try {
			po.setAllDescriptions(pdDescr.loadDescriptions(po.getID()));
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	@Override
	public ArrayList<ModificationGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select("select " + TABLE_FIELDS + " from MODIFICATIONGROUP where 0=0", sc);
	}

	/** The rows of the select (whose where clause the criteria extend), in TABLE_FIELDS order. */
	protected ArrayList<ModificationGroup> select(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ModificationGroup> al = new ArrayList<>();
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
				ModificationGroup modificationgroup = new ModificationGroup(rs.getLong(1));
				read(rs, modificationgroup);
				al.add(modificationgroup);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** Reads columns 2.. of a TABLE_FIELDS row into the object. */
	private void read(ResultSet rs, ModificationGroup modificationgroup) throws SQLException {
		modificationgroup.setCode(rs.getString(2));
		modificationgroup.setSystemUserID(rs.getLong(3));
		modificationgroup.setTimestamp(rs.getTimestamp(4));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ModificationGroup po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, ModificationGroup modificationgroup, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "MODIFICATIONGROUP");
			modificationgroup.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, modificationgroup.getCode());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, modificationgroup.getID());
		}
		int rows = stmt.executeUpdate();
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(modificationgroup.getID(), sysUserID, modificationgroup.getAllDescriptions());
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, ModificationGroup po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, ModificationGroup po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
