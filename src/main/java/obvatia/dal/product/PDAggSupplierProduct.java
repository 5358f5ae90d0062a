/*
 * Maps AggSupplierProduct objects to AGGSUPPLIERPRODUCT rows. The constructor sets the inherited
 * SQL fields, getCollection turns each matching row into a new object through readDataIntoObject,
 * and bindFields writes the five non-key values for inserts and updates. The supplier model link
 * is kept as a nullable id on both sides. Spring's prototype scope gives each injection point its
 * own instance.
 */
package obvatia.dal.product;

import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.SupplierModel;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.dal.PersistenceDelegate;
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
		ID_TABLE = "AGGSUPPLIERPRODUCT";
		// Six placeholders: the id first, then the five values bindFields writes starting at
		// position 2.
		CREATE = "insert into AGGSUPPLIERPRODUCT (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		// Here the five values come first, so bindFields starting at 1 returns 6, the position of
		// the id in the where clause.
		STORE = "update AGGSUPPLIERPRODUCT set CODE = ?, PRICETERMSLEVEL = ?, SUPPLIERMODEL_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where AGGSUPPLIERPRODUCT_ID = ?";
		REMOVE = "delete from AGGSUPPLIERPRODUCT where AGGSUPPLIERPRODUCT_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from AGGSUPPLIERPRODUCT where AGGSUPPLIERPRODUCT_ID = ?";
		// The for update clause locks the row until the transaction ends while its user and
		// timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from AGGSUPPLIERPRODUCT where AGGSUPPLIERPRODUCT_ID = ? for update";
	}

	@Override
	public ArrayList<AggSupplierProduct> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// The 0=0 lets an optional clause be appended with AND whether or not one exists.
		return rows("select " + TABLE_FIELDS + " from AGGSUPPLIERPRODUCT where 0=0" + (sqlWhere != null ? " AND " + sqlWhere : ""), sc, rs -> {
			AggSupplierProduct aggsupplierproduct = new AggSupplierProduct();
			readDataIntoObject(rs, aggsupplierproduct, 1);
			return aggsupplierproduct;
		});
	}

	@Override
	public int readDataIntoObject(ResultSet rs, AggSupplierProduct aggsupplierproduct, int i) throws SQLException {
		aggsupplierproduct.setID(rs.getLong(i++));
		aggsupplierproduct.setCode(rs.getString(i++));
		aggsupplierproduct.setPriceTermsLevel(rs.getInt(i++));
		// getLong gives 0 for SQL NULL, so wasNull is checked to tell an unlinked row from id 0.
		long supplierModelID = rs.getLong(i++);
		aggsupplierproduct.setSupplierModel(rs.wasNull() ? null : new SupplierModel(supplierModelID));
		aggsupplierproduct.setSystemUserID(rs.getLong(i++));
		aggsupplierproduct.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, AggSupplierProduct aggsupplierproduct, long sysUserID, int i) throws SQLException {
		stmt.setString(i++, aggsupplierproduct.getCode());
		stmt.setInt(i++, aggsupplierproduct.getPriceTermsLevel());
		if (aggsupplierproduct.getSupplierModel() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, aggsupplierproduct.getSupplierModel().getID());
		}
		stmt.setLong(i++, sysUserID);
		// Each write stamps the current time, not the object's own timestamp.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

}
