/*
 * Maps SUPPLIERPRODUCT rows to SupplierProduct objects for the persistence base, which runs the
 * SQL templates set in the constructor. Only the id, system user and timestamp are read or
 * written. read fills these three fields from a given column and returns the next one, so row and
 * the price query's lambda can both build on it. getDBColumnByProperty names its columns by the
 * aliases SP and S that both collection queries declare. As a result, criteria work in either
 * query, and the second query also attaches the price in force today.
 */
package obvatia.dal.product;

import obvatia.bl.product.SupplierProduct;
import obvatia.bl.product.SupplierProductPrice;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * The products a supplier delivers per stockroom, product and size (SUPPLIERPRODUCT), with their
 * purchase prices from a start date (SUPPLIERPRODUCTPRICE) and the transport cost percentage added to
 * the stock value of a receipt.
 */
@Repository
@Scope("prototype")
public class PDSupplierProduct extends PersistenceDelegate<SupplierProduct> implements IPDSupplierProduct {

	/**
	 * The three columns in the order LOAD and read use; the 3 passed to getParams in CREATE must
	 * match their count.
	 */
	static final String TABLE_FIELDS_SUPPLIERPRODUCT = "SUPPLIERPRODUCT_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDSupplierProduct() {
		ID_TABLE = "SUPPLIERPRODUCT";
		TABLE_FIELDS = TABLE_FIELDS_SUPPLIERPRODUCT;
		CREATE = "insert into SUPPLIERPRODUCT (" + TABLE_FIELDS_SUPPLIERPRODUCT + ") values (" + getParams(3) + ")";
		LOAD = "select " + TABLE_FIELDS_SUPPLIERPRODUCT + " from SUPPLIERPRODUCT where SUPPLIERPRODUCT_ID = ?";
		// bindFields fills SYSTEMUSER_ID and then TIMESTAMP, and the id placeholder comes after
		// them.
		STORE = "update SUPPLIERPRODUCT set SYSTEMUSER_ID = ?, TIMESTAMP = ? where SUPPLIERPRODUCT_ID = ?";
		REMOVE = "delete from SUPPLIERPRODUCT where SUPPLIERPRODUCT_ID = ?";
		// The "for update" locks the row while user and timestamp are read, and the lock holds
		// until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SUPPLIERPRODUCT where SUPPLIERPRODUCT_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, SupplierProduct po, long sysUserID, int col) throws SQLException {
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, SupplierProduct po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Reads id, user and timestamp at col, col+1 and col+2 and returns col+3. With col 1 the next
	 * column is 4, which in the price query is SUPPLIERPRODUCTPRICE_ID.
	 */
	static int read(ResultSet rs, SupplierProduct po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	/**
	 * Maps a row whose first three columns are id, user and timestamp.
	 */
	static SupplierProduct row(ResultSet rs) throws SQLException {
		SupplierProduct po = new SupplierProduct();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<SupplierProduct> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// When getSQLWhere gives null, the query below gets no where clause at all.
		String where = getSQLWhere(sc);
		// The inner join to SUPPLIER lets criteria on S resolve; supplier products without a
		// matching supplier row are left out.
		return rows("select SP.SUPPLIERPRODUCT_ID, SP.SYSTEMUSER_ID, SP.TIMESTAMP from SUPPLIERPRODUCT SP "
				+ "join SUPPLIER S on S.SUPPLIER_ID = SP.SUPPLIER_ID" + (where != null ? " where " + where : "")
				+ " order by SP.SUPPLIERPRODUCT_ID", sc, PDSupplierProduct::row);
	}

	/**
	 * The criteria of getCollectionForSupplierType: the supplier's type ('Int' internal supplier, type
	 * 1; 'Ext' every other), its stockroom, supplier, product and size.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		// A null property throws NullPointerException from the String switch, and an unknown one
		// throws IllegalArgumentException.
		switch (property) {
		case "ID":
			return "SP.SUPPLIERPRODUCT_ID";
		case "filterOnSupplierType":
			// A SUPPLIERTYPE of 1 gives 'Int'; 2 or NULL falls to the else branch and gives 'Ext'.
			return "case when S.SUPPLIERTYPE = 1 then 'Int' else 'Ext' end";
		case "selectForStockRoomID":
			return "SP.STOCKROOM_ID";
		case "selectForSupplierID":
			return "SP.SUPPLIER_ID";
		case "selectForProductID":
			return "SP.PRODUCT_ID";
		case "selectForSizeDefinitionID":
			return "SP.SIZEDEFINITION_ID";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * The supplier products the criteria select (see getDBColumnByProperty), each with its actual
	 * price: the price with the latest start date up to today (price 0 when none has started).
	 */
	@Override
	public ArrayList<SupplierProduct> getCollectionForSupplierType(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// The left join keeps products with no started price. The date placeholder sits in the
		// join, ahead of any placeholders from the where clause.
		return rowsParamsFirst("select SP.SUPPLIERPRODUCT_ID, SP.SYSTEMUSER_ID, SP.TIMESTAMP, P.SUPPLIERPRODUCTPRICE_ID, P.PRICE "
				+ "from SUPPLIERPRODUCT SP join SUPPLIER S on S.SUPPLIER_ID = SP.SUPPLIER_ID "
				+ "left join SUPPLIERPRODUCTPRICE P on P.SUPPLIERPRODUCT_ID = SP.SUPPLIERPRODUCT_ID and P.STARTDATE = "
				+ "(select max(P2.STARTDATE) from SUPPLIERPRODUCTPRICE P2 where P2.SUPPLIERPRODUCT_ID = SP.SUPPLIERPRODUCT_ID and P2.STARTDATE <= ?)"
				+ (where != null ? " where " + where : "") + " order by SP.SUPPLIERPRODUCT_ID", sc, rs -> {
					SupplierProduct po = new SupplierProduct();
					int col = read(rs, po, 1);
					// With no matched price, JDBC's getLong and getDouble read the NULL columns as
					// 0, so the price has id 0 and price 0.
					SupplierProductPrice price = new SupplierProductPrice(rs.getLong(col++));
					price.setPrice(rs.getDouble(col++));
					po.setActualPrice(price);
					return po;
				}, new Date(System.currentTimeMillis()));
	}

	/** The transport cost percentage of the supplier's product size, 0 when none is defined. */
	@Override
	public int getTransportCostPercentage(long supplierID, long productID, long sizeDefinitionID) throws ServerArchipelException {
		// max yields a single value even when several rows match the three ids. Math.max turns any
		// negative result of id into 0 before the cast to int.
		return (int) Math.max(0, id("select max(TRANSPORTCOSTPERCENTAGE) from SUPPLIERPRODUCT where SUPPLIER_ID = ? and PRODUCT_ID = ? "
				+ "and SIZEDEFINITION_ID = ?", supplierID, productID, sizeDefinitionID));
	}
}
