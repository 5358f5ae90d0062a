/*
 * Maps one CONTRACTEMBTEMPLINE row onto a ContractEmbTempLine and adds the contract price in force
 * today. The constructor sets the single-row LOAD and REMOVE statements. readDataIntoObject reads
 * the columns in the order of TABLE_FIELDS. loadInfo runs the inherited load first and then
 * queries CONTRACTEMBTEMPLINEPRICE for the latest price whose start date has passed.
 */
package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.contract.ContractEmbTempLine;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.product.Product;
import obvatia.dal.PersistenceDelegate;

/**
 * Reads a line of a contract emblem template (table CONTRACTEMBTEMPLINE, same columns as
 * EMBLEMTEMPLATELINE) with its price valid today (CONTRACTEMBTEMPLINEPRICE), so that it can be copied
 * to a customer's emblem template. Contract lines are kept by the contract screens.
 */
@Repository
@Scope("prototype")
public class PDContractEmbTempLine extends PersistenceDelegate<ContractEmbTempLine> implements IPDContractEmbTempLine {

	/**
	 * readDataIntoObject reads the columns in exactly this order, so adding or moving a column
	 * means changing both.
	 */
	private static final String TABLE_FIELDS = "CONTRACTEMBTEMPLINE_ID, ATTACHMENTBY, EMBLEMTYPE, EMBROIDERYLETTERINGLINE1, EMBROIDERYLETTERINGLINE2, "
			+ "EMBROIDERYLETTERINGLINE3, PLACEMENT, QTYPERGARMENT, EMBROIDERYLETTERING, DESCRIPTION, PRODUCT_ID, DESCRIPTION2, SYSTEMUSER_ID, TIMESTAMP";

	public PDContractEmbTempLine() {
		LOAD = "select " + TABLE_FIELDS + " from CONTRACTEMBTEMPLINE where CONTRACTEMBTEMPLINE_ID = ?";
		REMOVE = "delete from CONTRACTEMBTEMPLINE where CONTRACTEMBTEMPLINE_ID = ?";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ContractEmbTempLine line, int col) throws SQLException {
		line.setID(rs.getLong(col++));
		line.setAttachmentBy(rs.getString(col++));
		line.setEmblemType(rs.getInt(col++));
		line.setEmbroideryLetteringLine1(rs.getString(col++));
		line.setEmbroideryLetteringLine2(rs.getString(col++));
		line.setEmbroideryLetteringLine3(rs.getString(col++));
		line.setPlacement(rs.getString(col++));
		line.setQtyPerGarment(rs.getInt(col++));
		// The flag is stored as text: only "Y" gives true, while "N", any other value or NULL give
		// false.
		line.setEmbroideryLettering("Y".equals(rs.getString(col++)));
		line.setDescription(rs.getString(col++));
		// getLong yields 0 for a NULL PRODUCT_ID, so a missing product and any id of 0 or below
		// both leave the line without a product.
		long productID = rs.getLong(col++);
		line.setProduct(productID > 0 ? new Product(productID) : null);
		line.setDescription2(rs.getString(col++));
		line.setSystemUserID(rs.getLong(col++));
		line.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractEmbTempLine line) throws Exception {
		super.loadInfo(stmt, line);
		// The price of today: the latest one that has started.
		List<Object[]> prices = rows("select STARTDATE, PRICE from CONTRACTEMBTEMPLINEPRICE where CONTRACTEMBTEMPLINE_ID = ? "
				+ "and STARTDATE <= ? order by STARTDATE desc", r -> new Object[] { r.getObject(1), r.getObject(2) }, line.getID(), new java.sql.Date(System.currentTimeMillis()));
		// If no price has started yet, say the only one begins tomorrow, the line gets no price.
		// Of prices that started 10 and 3 days ago, the descending order makes the 3-day-old one
		// current.
		if (prices.isEmpty()) {
			line.setPrice(null);
		} else {
			GenericPrice price = new GenericPrice();
			price.setStartDate(new java.sql.Date(((java.util.Date) prices.get(0)[0]).getTime()));
			price.setPrice(((Number) prices.get(0)[1]).doubleValue());
			line.setPrice(price);
		}
	}
}
