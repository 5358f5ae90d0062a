/*
 * Persists per-item stock definitions. Each covers one stock room, product and size, with customer
 * ownership, an optional customer and default supplier, and minimum and maximum quantities of new
 * and used items. The base class runs the constructor's SQL for create, load, store and remove,
 * calling bindFields and loadInfo, which uses read. Other methods find one definition by its key
 * values, fill a missing default supplier from the stock room's suppliers, read the latest average
 * purchase price and change only the new minimum.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

@Repository
@Scope("prototype")
public class PDStockDefinitionPerItem extends PersistenceDelegate<StockDefinitionPerItem> implements IPDStockDefinitionPerItem {

	/**
	 * Column order shared by CREATE, LOAD, the key lookup and read.
	 */
	private static final String TABLE_FIELDS = "STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMER_ID, "
			+ "CUSTOMEROWNED, DEFAULTSUPPLIER_ID, MINQTYNEW, MAXQTYNEW, MINQTYUSED, MAXQTYUSED, SYSTEMUSER_ID, TIMESTAMP";

	public PDStockDefinitionPerItem() {
		ID_TABLE = "STOCKDEFINITIONPERITEM";
		CREATE = "insert into STOCKDEFINITIONPERITEM (" + TABLE_FIELDS + ") values (" + getParams(13) + ")";
		LOAD = "select " + TABLE_FIELDS + " from STOCKDEFINITIONPERITEM where STOCKDEFINITIONPERITEM_ID = ?";
		STORE = "update STOCKDEFINITIONPERITEM set STOCKROOM_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, CUSTOMER_ID = ?, "
				+ "CUSTOMEROWNED = ?, DEFAULTSUPPLIER_ID = ?, MINQTYNEW = ?, MAXQTYNEW = ?, MINQTYUSED = ?, MAXQTYUSED = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKDEFINITIONPERITEM_ID = ?";
		REMOVE = "delete from STOCKDEFINITIONPERITEM where STOCKDEFINITIONPERITEM_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STOCKDEFINITIONPERITEM where STOCKDEFINITIONPERITEM_ID = ? for update";
	}

	/**
	 * Binds twelve values in STORE order; the ID, the thirteenth CREATE parameter, is not set
	 * here. Stock room, product and size definition must be present, since their IDs are read
	 * without a null check.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, StockDefinitionPerItem sdi, long sysUserID, int col) throws SQLException {
		stmt.setLong(col++, sdi.getStockRoom().getID());
		stmt.setLong(col++, sdi.getProduct().getID());
		stmt.setLong(col++, sdi.getSizeDefinition().getID());
		// A missing customer, or one with ID 0 or less, is stored as NULL, which the key lookup
		// matches through NVL as -1.
		if (sdi.getCustomer() != null && sdi.getCustomer().getID() > 0) {
			stmt.setLong(col++, sdi.getCustomer().getID());
		} else {
			stmt.setNull(col++, Types.NUMERIC);
		}
		stmt.setString(col++, sdi.isCustomerOwned() ? "Y" : "N");
		if (sdi.getDefaultSupplier() != null && sdi.getDefaultSupplier().getID() > 0) {
			stmt.setLong(col++, sdi.getDefaultSupplier().getID());
		} else {
			stmt.setNull(col++, Types.NUMERIC);
		}
		// The used minimum is bound and read as an int, the other three quantities as longs.
		stmt.setLong(col++, sdi.getMinQtyNew());
		stmt.setLong(col++, sdi.getMaxQtyNew());
		stmt.setInt(col++, sdi.getMinQtyUsed());
		stmt.setLong(col++, sdi.getMaxQtyUsed());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StockDefinitionPerItem po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Always reads from column 1 in TABLE_FIELDS order. Stock room, product and size are wrapped
	 * even for ID 0, while customer and supplier become null when their ID is 0 or less, as after
	 * a SQL NULL.
	 */
	private static void read(ResultSet rs, StockDefinitionPerItem sdi) throws SQLException {
		int col = 1;
		sdi.setID(rs.getLong(col++));
		sdi.setStockRoom(new StockRoom(rs.getLong(col++)));
		sdi.setProduct(new Product(rs.getLong(col++)));
		sdi.setSizeDefinition(new SizeDefinition(rs.getLong(col++)));
		long customerID = rs.getLong(col++);
		sdi.setCustomer(customerID > 0 ? new Customer(customerID) : null);
		// Anything other than Y, including NULL, reads as not customer-owned.
		sdi.setCustomerOwned("Y".equals(rs.getString(col++)));
		long supplierID = rs.getLong(col++);
		sdi.setDefaultSupplier(supplierID > 0 ? new Supplier(supplierID) : null);
		sdi.setMinQtyNew(rs.getLong(col++));
		sdi.setMaxQtyNew(rs.getLong(col++));
		sdi.setMinQtyUsed(rs.getInt(col++));
		sdi.setMaxQtyUsed(rs.getLong(col++));
		sdi.setSystemUserID(rs.getLong(col++));
		sdi.setTimestamp(rs.getTimestamp(col++));
	}

	@Override
	public StockDefinitionPerItem getStockDefinitionPerItem(long stockRoomID, long productID, long sizeDefinitionID, boolean customerOwned,
			long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select " + TABLE_FIELDS + " from STOCKDEFINITIONPERITEM where STOCKROOM_ID = ? and PRODUCT_ID = ? "
					+ "and SIZEDEFINITION_ID = ? and CUSTOMEROWNED = ? and NVL(CUSTOMER_ID, -1) = ?");
			stmt.setLong(1, stockRoomID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeDefinitionID);
			stmt.setString(4, customerOwned ? "Y" : "N");
			// A customer ID of 0 or less is sent as -1 so that it matches rows with no customer
			// through NVL; customer 0 therefore finds the definition whose CUSTOMER_ID is NULL.
			stmt.setLong(5, customerID > 0 ? customerID : -1);
			rs = stmt.executeQuery();
			// No matching row yields null; if several match, only the first is used.
			if (!rs.next()) {
				return null;
			}
			StockDefinitionPerItem sdi = new StockDefinitionPerItem();
			read(rs, sdi);
			return sdi;
		} catch (Exception e) {
			// null is also returned after an error, once the handler returns.
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void putDefaultSupplier(StockDefinitionPerItem sdi) throws ServerArchipelException {
		// Only a definition with no default supplier is changed. The inner query takes the lowest
		// priority value in its stock room, then the smallest supplier ID at that value: with
		// supplier 7 at priority 2 and suppliers 4 and 9 at priority 1, supplier 4 is set. A stock
		// room with no suppliers leaves the column NULL.
		execute("update STOCKDEFINITIONPERITEM set DEFAULTSUPPLIER_ID = (select min(SUPPLIER_ID) from STOCKROOMSUPPLIER SRS "
				+ "where SRS.STOCKROOM_ID = STOCKDEFINITIONPERITEM.STOCKROOM_ID and SRS.PRIORITY = (select min(PRIORITY) "
				+ "from STOCKROOMSUPPLIER where STOCKROOM_ID = STOCKDEFINITIONPERITEM.STOCKROOM_ID)) "
				+ "where STOCKDEFINITIONPERITEM_ID = ? and DEFAULTSUPPLIER_ID is null", sdi.getID());
	}

	@Override
	public double getPieceValue(long stockDefinitionPerItemID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The latest average purchase price for the definition's stock room, product and size
			// wins, ordered by transaction date with the highest ID breaking ties. With no price
			// row, or after a handled error, the result is 0.
			stmt = con.prepareStatement("select AV.AVGPURCHASEPRICE from STOCKVALUEAVGPP AV, STOCKDEFINITIONPERITEM SDI "
					+ "where SDI.STOCKDEFINITIONPERITEM_ID = ? and AV.STOCKROOM_ID = SDI.STOCKROOM_ID "
					+ "and AV.PRODUCT_LINK_ID = SDI.PRODUCT_ID and AV.SIZEDEFINITION_LINK_ID = SDI.SIZEDEFINITION_ID "
					+ "order by AV.TRANSACTIONDATE desc, AV.STOCKVALUEAVGPP_ID desc");
			stmt.setLong(1, stockDefinitionPerItemID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getDouble(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void updateMinQtyNew(long stockDefinitionPerItemID, long minQtyNew) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Touches only MINQTYNEW and the audit columns, leaving the row's other values as they
			// are.
			stmt = con.prepareStatement("update STOCKDEFINITIONPERITEM set MINQTYNEW = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
					+ "where STOCKDEFINITIONPERITEM_ID = ?");
			stmt.setLong(1, minQtyNew);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, stockDefinitionPerItemID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Runs an update whose only parameter is id, passing any error to the handler.
	 */
	private void execute(String sql, long id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, id);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
