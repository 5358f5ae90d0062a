/*
 * Maps ProductSize objects to PRODUCTSIZE rows, which are keyed by the pair of product id and size
 * definition id. It also reads the size's code, legacy code and size type from the joined
 * SIZEDEFINITION row. The constructor fills the base class's CREATE, STORE and LOAD statements,
 * and create, store and loadInfo bind their parameters by position in those statements' order. The
 * lookups build their queries on the shared SELECT and turn each row into an object through read.
 * A size billing group is read by id from PRODUCTSIZE and described from SIZEBILLINGGROUP by a
 * static loader that PDSizeDefinition also calls.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;


import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.SelectionCriteria;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeType;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of ProductSize (table PRODUCTSIZE: the sizes a product is offered in, one row per product and size definition). The object's id is the size definition's; its product is the parent.
 */
@Repository
@Scope("prototype")
public class PDProductSize extends PersistenceDelegate<ProductSize> implements IPDProductSize {

	/**
	 * Eleven columns, in the order read consumes them. The aliases PS and SD are the ones
	 * getDBColumnByProperty returns, so a where clause built from selection criteria fits this
	 * query.
	 */
	private static final String SELECT = "select PS.SIZEDEFINITION_ID, PS.PRODUCT_ID, SD.CODE, SD.LEGACYSIZECODE, SD.SIZETYPE_ID, PS.PACKINGAMOUNT, "
			+ "PS.THEORETICALWEIGHT, PS.SQUAREMETERS, PS.SPECIALSIZE, PS.SYSTEMUSER_ID, PS.TIMESTAMP "
			+ "from PRODUCTSIZE PS join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID ";

	public PDProductSize() {
		// PRODUCT_ID comes before SIZEDEFINITION_ID here but after it in STORE's where clause, so
		// create and store each bind in their own statement's order.
		CREATE = "insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, PACKINGAMOUNT, THEORETICALWEIGHT, SQUAREMETERS, SPECIALSIZE, "
				+ "SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
		STORE = "update PRODUCTSIZE set PACKINGAMOUNT = ?, THEORETICALWEIGHT = ?, SQUAREMETERS = ?, SPECIALSIZE = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where PRODUCT_ID = ? and SIZEDEFINITION_ID = ?";
		LOAD = SELECT + "where PS.PRODUCT_ID = ? and PS.SIZEDEFINITION_ID = ?";
	}

	/**
	 * A size with no product binds 0 as its product id, so binding never dereferences null; the
	 * statement then runs with product id 0.
	 */
	private static long productID(ProductSize ps) {
		return ps.getProduct() == null ? 0 : ps.getProduct().getID();
	}

	private static ProductSize read(ResultSet rs) throws SQLException {
		int col = 1;
		// col steps through SELECT's columns 1 to 11. The product is rebuilt holding only its id.
		ProductSize ps = new ProductSize(rs.getLong(col++));
		ps.setProduct(new Product(rs.getLong(col++)));
		ps.setCode(rs.getString(col++));
		ps.setLegacySizeCode(rs.getString(col++));
		long sizeTypeID = rs.getLong(col++);
		// getLong yields 0 for SQL NULL, and any id not above 0 becomes no size type.
		ps.setSizeType(sizeTypeID > 0 ? new SizeType(sizeTypeID) : null);
		ps.setPackingAmount(rs.getInt(col++));
		ps.setTheoreticalWeight(rs.getDouble(col++));
		ps.setSquareMeters(rs.getFloat(col++));
		// Only the exact string Y counts as special; N, null or anything else reads as false.
		ps.setSpecialSize("Y".equals(rs.getString(col++)));
		ps.setSystemUserID(rs.getLong(col++));
		ps.setTimestamp(rs.getTimestamp(col++));
		return ps;
	}

	@Override
	public long create(PreparedStatement stmt, ProductSize ps, long sysUserID) throws Exception {
		// Binds the eight CREATE values in insert order. It returns the size definition id it was
		// given, since no generated key is read.
		int col = 1;
		stmt.setLong(col++, productID(ps));
		stmt.setLong(col++, ps.getID());
		stmt.setInt(col++, ps.getPackingAmount());
		stmt.setDouble(col++, ps.getTheoreticalWeight());
		stmt.setFloat(col++, ps.getSquareMeters());
		stmt.setString(col++, ps.isSpecialSize() ? "Y" : "N");
		stmt.setLong(col++, sysUserID);
		// The stored timestamp is the server clock at bind time, not the object's own timestamp.
		stmt.setTimestamp(col, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return ps.getID();
	}

	@Override
	public void store(PreparedStatement stmt, ProductSize ps, long sysUserID) throws Exception {
		int col = 1;
		stmt.setInt(col++, ps.getPackingAmount());
		stmt.setDouble(col++, ps.getTheoreticalWeight());
		stmt.setFloat(col++, ps.getSquareMeters());
		stmt.setString(col++, ps.isSpecialSize() ? "Y" : "N");
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		// The key columns come last, after the six set values, to match the where clause.
		stmt.setLong(col++, productID(ps));
		stmt.setLong(col, ps.getID());
		// Zero updated rows means the pair does not exist, and it is reported as an SQLException
		// carrying NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductSize ps) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, productID(ps));
			stmt.setLong(2, ps.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// The row is read into a fresh object and its fields are then copied over, so the
			// caller's id and product stay as they were.
			ProductSize read = read(rs);
			ps.setCode(read.getCode());
			ps.setLegacySizeCode(read.getLegacySizeCode());
			ps.setSizeType(read.getSizeType());
			ps.setPackingAmount(read.getPackingAmount());
			ps.setTheoreticalWeight(read.getTheoreticalWeight());
			ps.setSquareMeters(read.getSquareMeters());
			ps.setSpecialSize(read.isSpecialSize());
			ps.setSystemUserID(read.getSystemUserID());
			ps.setTimestamp(read.getTimestamp());
		} finally {
			// Closes the result set even when the lookup throws.
			DbUtils.close(rs);
		}
	}

	/** Removes the size from its product (the size definition itself stays). */
	@Override
	public void remove(ProductSize ps) throws ServerArchipelException {
		execute("delete from PRODUCTSIZE where PRODUCT_ID = ? and SIZEDEFINITION_ID = ?", productID(ps), ps.getID());
	}

	@Override
	public ArrayList<ProductSize> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// When the criteria give no clause, the query runs unfiltered. Rows come back ordered by
		// product, then by size code.
		String where = getSQLWhere(sc);
		return rows(SELECT + (where != null ? "where " + where : "") + " order by PS.PRODUCT_ID, SD.CODE", sc, PDProductSize::read);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps property names from selection criteria to the aliased columns of SELECT. "product"
		// and "productID" give one key column, "sizeDefinition" and "ID" give the other, and an
		// unknown name throws IllegalArgumentException.
		switch (property) {
		case "product":
		case "productID":
			return "PS.PRODUCT_ID";
		case "sizeDefinition":
		case "ID":
			return "PS.SIZEDEFINITION_ID";
		case "code":
			return "SD.CODE";
		default:
			throw new IllegalArgumentException("Wrong column property " + property);
		}
	}

	@Override
	public boolean existsProductSize(long productID, long sizeDefinitionID) throws ServerArchipelException {
		// True as soon as at least one row exists for the pair.
		return !column("select 1 from PRODUCTSIZE where PRODUCT_ID = ? and SIZEDEFINITION_ID = ?", productID, sizeDefinitionID).isEmpty();
	}

	/** The product's size; null when the product does not offer that size. */
	@Override
	public ProductSize getProductSize(long productID, long sizeDefinitionID) throws ServerArchipelException {
		ArrayList<ProductSize> al = rows(SELECT + "where PS.PRODUCT_ID = ? and PS.SIZEDEFINITION_ID = ?", PDProductSize::read, productID, sizeDefinitionID);
		// Only the first matching row is returned.
		return al.isEmpty() ? null : al.get(0);
	}

	/** The sizes of the product, ordered by size code. */
	@Override
	public ArrayList<ProductSize> loadAll(long productID) throws ServerArchipelException {
		return rows(SELECT + "where PS.PRODUCT_ID = ? order by SD.CODE", PDProductSize::read, productID);
	}

	/**
	 * The sizes of the product, ordered by size code. With excludeSpecialSizes the special sizes
	 * (made to measure) are left out; the other arguments narrow nothing here.
	 */
	@Override
	public ArrayList loadAll(long productID, int plantID, int branchID, boolean onlyDefined, boolean activeOnly, boolean excludeSpecialSizes) throws ServerArchipelException {
		ArrayList<ProductSize> all = loadAll(productID);
		if (excludeSpecialSizes) {
			// Special sizes are dropped in memory after the full load, and the code order is kept.
			all.removeIf(ProductSize::isSpecialSize);
		}
		return all;
	}

	/** The sequence number of the size within the product, looked up by codes; 0 when none. */
	@Override
	public int getSequenceNumberForProductSizeWC(String productCode, String sizeCode) throws ServerArchipelException {
		// Product and size are matched by their codes through the two joins, and a negative lookup
		// result is clamped to 0.
		return (int) Math.max(0, id("select PS.SEQUENCENUMBER from PRODUCTSIZE PS join PRODUCT P on P.PRODUCT_ID = PS.PRODUCT_ID "
				+ "join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID where P.CODE = ? and SD.CODE = ?", productCode, sizeCode));
	}

	/** The size billing group set on the product's size; null when none. */
	@Override
	public SizeBillingGroup loadSizeBillingGroupForProductSize(long productID, long sizeDefinitionID) throws ServerArchipelException {
		// With the same clamp, a group id of 0 or below leads to null without a second query.
		long groupID = Math.max(0, id("select SIZEBILLINGGROUP_ID from PRODUCTSIZE where PRODUCT_ID = ? and SIZEDEFINITION_ID = ?",
				productID, sizeDefinitionID));
		return groupID > 0 ? loadSizeBillingGroup(groupID) : null;
	}

	/** The size billing group with its description (table SIZEBILLINGGROUP). */
	static SizeBillingGroup loadSizeBillingGroup(long groupID) throws ServerArchipelException {
		SizeBillingGroup group = new SizeBillingGroup(groupID);
		// The group carries only its id and the description from the first matching row.
		group.setDescription(firstRow("select DESCRIPTION from SIZEBILLINGGROUP where SIZEBILLINGGROUP_ID = ?", rs -> rs.getString(1), groupID));
		return group;
	}

}
