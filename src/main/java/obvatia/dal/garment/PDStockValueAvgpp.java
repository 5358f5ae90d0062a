/*
 * Maps StockValueAvgpp objects to STOCKVALUEAVGPP rows of twenty-six columns in TABLE_FIELDS
 * order. bindFields writes the twenty-five columns after the ID. read, used by loadInfo and by
 * list, fills an object from a row in the same order, always starting at column 1. References to
 * other objects are stored as their IDs. They come back as new objects that carry only that ID, or
 * as null when the column holds no positive ID. getCollection filters through getSQLWhere, with
 * column names from getDBColumnByProperty.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.garment.StockValueAvgpp;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

@Repository
@Scope("prototype")
public class PDStockValueAvgpp extends PersistenceDelegate<StockValueAvgpp> implements IPDStockValueAvgpp {

	/**
	 * This is the one column order for CREATE, LOAD, STORE (with the ID moved last), bindFields,
	 * read and getCollection. A new column needs a placeholder counted in getParams, a set in
	 * STORE, a bind, a read and, to be filterable, a case in getDBColumnByProperty.
	 */
	static final String TABLE_FIELDS = "STOCKVALUEAVGPP_ID, ACTUALSTOCKQUANTITY, AVGPURCHASEPRICE, CUSTOMEROWNED, EXCHANGERATE, ORIGIN, PIECEVALUE, PREVAVGPURCHASEPRICE, PREVSTOCKQTY, PURCHASECURRENCY_ID, PURCHASEPRICE, QUANTITY, REMARK, TRANSACTIONDATE, TRANSACTIONTYPE, QUALITYGRADE_ID, CUSTOMER_LINK_ID, STOCKROOM_ID, STOCKVALUECURRENCY_ID, REASONCODE_ID, STOCKTRANSACTION_ID, PURCHASEORDERNUMBER, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDStockValueAvgpp() {
		ID_TABLE = "STOCKVALUEAVGPP";
		// Twenty-six placeholders: the ID plus the twenty-five values bindFields sets.
		CREATE = "insert into STOCKVALUEAVGPP (" + TABLE_FIELDS + ") values (" + getParams(26) + ")";
		LOAD = "select " + TABLE_FIELDS + " from STOCKVALUEAVGPP where STOCKVALUEAVGPP_ID = ?";
		STORE = "update STOCKVALUEAVGPP set ACTUALSTOCKQUANTITY = ?, AVGPURCHASEPRICE = ?, CUSTOMEROWNED = ?, EXCHANGERATE = ?, ORIGIN = ?, PIECEVALUE = ?, PREVAVGPURCHASEPRICE = ?, PREVSTOCKQTY = ?, PURCHASECURRENCY_ID = ?, PURCHASEPRICE = ?, QUANTITY = ?, REMARK = ?, TRANSACTIONDATE = ?, TRANSACTIONTYPE = ?, QUALITYGRADE_ID = ?, CUSTOMER_LINK_ID = ?, STOCKROOM_ID = ?, STOCKVALUECURRENCY_ID = ?, REASONCODE_ID = ?, STOCKTRANSACTION_ID = ?, PURCHASEORDERNUMBER = ?, PRODUCT_LINK_ID = ?, SIZEDEFINITION_LINK_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKVALUEAVGPP_ID = ?";
		REMOVE = "delete from STOCKVALUEAVGPP where STOCKVALUEAVGPP_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STOCKVALUEAVGPP where STOCKVALUEAVGPP_ID = ? for update";
	}


	@Override
	protected int bindFields(PreparedStatement stmt, StockValueAvgpp po, long sysUserID, int col) throws SQLException {
		// Binds twenty-five values in TABLE_FIELDS order, skipping the ID. The returned index is
		// the ID's place in STORE.
		stmt.setLong(col++, po.getActualStockQuantity());
		stmt.setDouble(col++, po.getAvgPurchasePrice());
		// Written as "Y" or "N"; read maps only "Y" back to true.
		stmt.setString(col++, po.isCustomerOwned() ? "Y" : "N");
		stmt.setDouble(col++, po.getExchangeRate());
		stmt.setInt(col++, po.getOrigin());
		stmt.setDouble(col++, po.getPieceValue());
		stmt.setDouble(col++, po.getPrevAvgPurchasePrice());
		stmt.setLong(col++, po.getPrevStockQty());
		// References go through setRef. The ID each one carries is what read later finds in that
		// column.
		setRef(stmt, col++, po.getPurchaseCurrency());
		stmt.setDouble(col++, po.getPurchasePrice());
		stmt.setInt(col++, po.getQuantity());
		stmt.setString(col++, po.getRemark());
		// TRANSACTIONDATE is the object's own value, unlike TIMESTAMP below, which is always the
		// server's current time.
		stmt.setTimestamp(col++, po.getTransactionDate());
		stmt.setInt(col++, po.getTransactionType());
		setRef(stmt, col++, po.getQualityGrade());
		setRef(stmt, col++, po.getCustomerLink());
		setRef(stmt, col++, po.getStockRoom());
		setRef(stmt, col++, po.getStockValueCurrency());
		setRef(stmt, col++, po.getReasonCode());
		setRef(stmt, col++, po.getStockTransaction());
		// Bound as a plain long, so read cannot tell a NULL column from 0.
		stmt.setLong(col++, po.getPurchaseOrderNumber());
		setRef(stmt, col++, po.getProductLink());
		setRef(stmt, col++, po.getSizeDefinitionLink());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	/**
	 * Binds the object's ID into the LOAD statement and reads the single row into that same
	 * object. It closes the result set it opened, even when reading fails. A missing row raises
	 * SQLException with NO_DATA_FOUND as its vendor code, which callers can tell apart from other
	 * SQL errors.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, StockValueAvgpp po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// The reason and SQL state are empty; only the vendor code marks the missing row.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Always starts at column 1, so it fits only result sets whose select list begins with
	 * TABLE_FIELDS, as LOAD's and getCollection's do.
	 */
	static void read(ResultSet rs, StockValueAvgpp po) throws SQLException {
		int col = 1;
		po.setID(rs.getLong(col++));
		po.setActualStockQuantity(rs.getLong(col++));
		po.setAvgPurchasePrice(rs.getDouble(col++));
		po.setCustomerOwned("Y".equals(rs.getString(col++)));
		po.setExchangeRate(rs.getDouble(col++));
		po.setOrigin(rs.getInt(col++));
		po.setPieceValue(rs.getDouble(col++));
		po.setPrevAvgPurchasePrice(rs.getDouble(col++));
		po.setPrevStockQty(rs.getLong(col++));
		// getLong returns 0 for NULL, so the test for an ID above 0 turns both NULL and 0 into a
		// null reference. Every reference read below follows the same rule.
		long purchaseCurrencyID = rs.getLong(col++);
		po.setPurchaseCurrency(purchaseCurrencyID > 0 ? new Currency(purchaseCurrencyID) : null);
		po.setPurchasePrice(rs.getDouble(col++));
		po.setQuantity(rs.getInt(col++));
		po.setRemark(rs.getString(col++));
		po.setTransactionDate(rs.getTimestamp(col++));
		po.setTransactionType(rs.getInt(col++));
		long qualityGradeID = rs.getLong(col++);
		po.setQualityGrade(qualityGradeID > 0 ? new QualityGrade(qualityGradeID) : null);
		long customerLinkID = rs.getLong(col++);
		po.setCustomerLink(customerLinkID > 0 ? new CustomerLink(customerLinkID) : null);
		long stockRoomID = rs.getLong(col++);
		po.setStockRoom(stockRoomID > 0 ? new StockRoom(stockRoomID) : null);
		long stockValueCurrencyID = rs.getLong(col++);
		po.setStockValueCurrency(stockValueCurrencyID > 0 ? new Currency(stockValueCurrencyID) : null);
		long reasonCodeID = rs.getLong(col++);
		po.setReasonCode(reasonCodeID > 0 ? new ReasonCode(reasonCodeID) : null);
		long stockTransactionID = rs.getLong(col++);
		po.setStockTransaction(stockTransactionID > 0 ? new StockTransaction(stockTransactionID) : null);
		// Read with no NULL check, so a NULL number loads as 0.
		po.setPurchaseOrderNumber(rs.getLong(col++));
		long productLinkID = rs.getLong(col++);
		po.setProductLink(productLinkID > 0 ? new ProductLink(productLinkID) : null);
		long sizeDefinitionLinkID = rs.getLong(col++);
		po.setSizeDefinitionLink(sizeDefinitionLinkID > 0 ? new SizeDefinitionLink(sizeDefinitionLinkID) : null);
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
	}

	@Override
	public ArrayList<StockValueAvgpp> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// The WHERE from getSQLWhere is added only when the criteria produce one. sc goes on to
		// rows through list, and the results are ordered by ID.
		return list("select " + TABLE_FIELDS + " from STOCKVALUEAVGPP" + (where != null ? " where " + where : "") + " order by STOCKVALUEAVGPP_ID", sc);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// There is no case for "ID", so criteria on it throw IllegalArgumentException, as any
		// unknown property does. Reference properties map to their _ID columns.
		switch (property) {
		case "actualStockQuantity":
			return "ACTUALSTOCKQUANTITY";
		case "avgPurchasePrice":
			return "AVGPURCHASEPRICE";
		case "customerOwned":
			return "CUSTOMEROWNED";
		case "exchangeRate":
			return "EXCHANGERATE";
		case "origin":
			return "ORIGIN";
		case "pieceValue":
			return "PIECEVALUE";
		case "prevAvgPurchasePrice":
			return "PREVAVGPURCHASEPRICE";
		case "prevStockQty":
			return "PREVSTOCKQTY";
		case "purchaseCurrency":
			return "PURCHASECURRENCY_ID";
		case "purchasePrice":
			return "PURCHASEPRICE";
		case "quantity":
			return "QUANTITY";
		case "remark":
			return "REMARK";
		case "transactionDate":
			return "TRANSACTIONDATE";
		case "transactionType":
			return "TRANSACTIONTYPE";
		case "qualityGrade":
			return "QUALITYGRADE_ID";
		case "customerLink":
			return "CUSTOMER_LINK_ID";
		case "stockRoom":
			return "STOCKROOM_ID";
		case "stockValueCurrency":
			return "STOCKVALUECURRENCY_ID";
		case "reasonCode":
			return "REASONCODE_ID";
		case "stockTransaction":
			return "STOCKTRANSACTION_ID";
		case "purchaseOrderNumber":
			return "PURCHASEORDERNUMBER";
		case "productLink":
			return "PRODUCT_LINK_ID";
		case "sizeDefinitionLink":
			return "SIZEDEFINITION_LINK_ID";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * Runs any query whose select list begins with TABLE_FIELDS and maps each row to a new
	 * StockValueAvgpp through read. params are passed on after the criteria.
	 */
	ArrayList<StockValueAvgpp> list(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		return rows(sql, sc, rs -> {
			StockValueAvgpp po = new StockValueAvgpp();
			read(rs, po);
			return po;
		}, params);
	}
}
