package obvatia.dal.product;

import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.SupplierModel;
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
 * Persistence delegate of AggSupplierProduct (table AGGSUPPLIERPRODUCT). All statements keep the column order of TABLE_FIELDS,
 * and the readers read the columns by position.
 */
@Repository
@Scope("prototype")
public class PDAggSupplierProduct extends PersistenceDelegate<AggSupplierProduct> implements IPDAggSupplierProduct {

	private static final String TABLE_FIELDS = "AGGSUPPLIERPRODUCT_ID, CODE, PRICETERMSLEVEL, SUPPLIERMODEL_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDAggSupplierProduct() {
		CREATE = "insert into AGGSUPPLIERPRODUCT (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update AGGSUPPLIERPRODUCT set CODE = ?, PRICETERMSLEVEL = ?, SUPPLIERMODEL_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where AGGSUPPLIERPRODUCT_ID = ?";
		REMOVE = "delete from AGGSUPPLIERPRODUCT where AGGSUPPLIERPRODUCT_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from AGGSUPPLIERPRODUCT where AGGSUPPLIERPRODUCT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from AGGSUPPLIERPRODUCT where AGGSUPPLIERPRODUCT_ID = ? for update";
	}

	@Override
	public ArrayList<AggSupplierProduct> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select("select " + TABLE_FIELDS + " from AGGSUPPLIERPRODUCT where 0=0", sc);
	}

	/** The rows of the select (whose where clause the criteria extend), in TABLE_FIELDS order. */
	protected ArrayList<AggSupplierProduct> select(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AggSupplierProduct> al = new ArrayList<>();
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
				AggSupplierProduct aggsupplierproduct = new AggSupplierProduct(rs.getLong(1));
				read(rs, aggsupplierproduct);
				al.add(aggsupplierproduct);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** Reads columns 2.. of a TABLE_FIELDS row into the object. */
	private void read(ResultSet rs, AggSupplierProduct aggsupplierproduct) throws SQLException {
		aggsupplierproduct.setCode(rs.getString(2));
		aggsupplierproduct.setPriceTermsLevel(rs.getInt(3));
		long supplierModelID = rs.getLong(4);
		aggsupplierproduct.setSupplierModel(rs.wasNull() ? null : new SupplierModel(supplierModelID));
		aggsupplierproduct.setSystemUserID(rs.getLong(5));
		aggsupplierproduct.setTimestamp(rs.getTimestamp(6));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AggSupplierProduct po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, AggSupplierProduct aggsupplierproduct, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "AGGSUPPLIERPRODUCT");
			aggsupplierproduct.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, aggsupplierproduct.getCode());
		stmt.setInt(index++, aggsupplierproduct.getPriceTermsLevel());
		if (aggsupplierproduct.getSupplierModel() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, aggsupplierproduct.getSupplierModel().getID());
		}
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, aggsupplierproduct.getID());
		}
		int rows = stmt.executeUpdate();
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, AggSupplierProduct po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, AggSupplierProduct po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
