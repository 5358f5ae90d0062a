/*
 * Maps AggSupplierProductSize objects to AGGSUPPLIERPRODUCTSIZE rows. The constructor sets the
 * inherited SQL fields, bindFields and readDataIntoObject handle the five non-key columns in
 * TABLE_FIELDS order, and loadDetails fills the linked supplier product through the
 * AggSupplierProduct delegate.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of AggSupplierProductSize (table AGGSUPPLIERPRODUCTSIZE): a size of a
 * supplier product, with the level its price terms are kept at (3 = this size). Its details are
 * the supplier product (with its supplier model), which the price finders read.
 */
@Repository
@Scope("prototype")
public class PDAggSupplierProductSize extends PersistenceDelegate<AggSupplierProductSize> implements IPDAggSupplierProductSize {

	/**
	 * Delegate that loadDetails uses to fill the linked supplier product.
	 */
	private IPDAggSupplierProduct pdAggSupplierProduct;

	public PDAggSupplierProductSize() {
		// Assigns the inherited column list; CREATE, LOAD and the reader all depend on this order.
		TABLE_FIELDS = "AGGSUPPLIERPRODUCTSIZE_ID, AGGSUPPLIERPRODUCT_ID, SIZEDEFINITION_ID, PRICETERMSLEVEL, SYSTEMUSER_ID, TIMESTAMP";
		ID_TABLE = "AGGSUPPLIERPRODUCTSIZE";
		CREATE = "insert into AGGSUPPLIERPRODUCTSIZE (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		// Five set values then the id, so bindFields started at 1 ends at 6, the where
		// placeholder.
		STORE = "update AGGSUPPLIERPRODUCTSIZE set AGGSUPPLIERPRODUCT_ID = ?, SIZEDEFINITION_ID = ?, PRICETERMSLEVEL = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where AGGSUPPLIERPRODUCTSIZE_ID = ?";
		REMOVE = "delete from AGGSUPPLIERPRODUCTSIZE where AGGSUPPLIERPRODUCTSIZE_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from AGGSUPPLIERPRODUCTSIZE where AGGSUPPLIERPRODUCTSIZE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from AGGSUPPLIERPRODUCTSIZE where AGGSUPPLIERPRODUCTSIZE_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, AggSupplierProductSize po, long sysUserID, int i) throws SQLException {
		// The two references go in the order STORE lists them: supplier product, then size
		// definition.
		setRef(stmt, i++, po.getAggSupplierProduct());
		setRef(stmt, i++, po.getSize());
		stmt.setInt(i++, po.getPriceTermsLevel());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, AggSupplierProductSize po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		// Any id of 0 or below, including SQL NULL which getLong returns as 0, leaves the
		// reference null; a positive id becomes an object built from it.
		long id = rs.getLong(i++);
		po.setAggSupplierProduct(id > 0 ? new AggSupplierProduct(id) : null);
		id = rs.getLong(i++);
		po.setSize(id > 0 ? new SizeDefinition(id) : null);
		po.setPriceTermsLevel(rs.getInt(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	public void loadDetails(AggSupplierProductSize po) throws ServerArchipelException {
		// A size with no supplier product loads no details.
		if (po.getAggSupplierProduct() != null) {
			pdAggSupplierProduct.loadInfo(po.getAggSupplierProduct());
		}
	}
}
