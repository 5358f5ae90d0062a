/*
 * Maps a ContractStdInventory object to and from its CONTRACTSTDINVENTORY row for the inherited
 * PersistenceDelegate machinery. The constructor fills the inherited SQL strings. loadInfo runs
 * LOAD for the object's id and reads columns by their position in TABLE_FIELDS, then runs a second
 * query for the emblem template's code, description and rent flag. bindFields writes the updatable
 * columns in STORE's set order, and loadPrices reads the line's default prices in a separate
 * query. Product and emblem template come back as objects built from their ids, and a zero id
 * means none.
 */
package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.contract.ContractStdInventory;
import obvatia.bl.garment.DefaultWearerInvPrice;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.product.Product;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of ContractStdInventory (table CONTRACTSTDINVENTORY: the standard inventory a
 * contract wearer function gives, a product and its quantity, with the contract emblem template of the
 * line). Its default prices are in CONTRACTDEFWEARINVPRICE. The wearer function is the caller's: a
 * contract line is copied into a customer's wearer function.
 */
@Repository
@Scope("prototype")
public class PDContractStdInventory extends PersistenceDelegate<ContractStdInventory> implements IPDContractStdInventory {

	/**
	 * Column order here fixes the positions loadInfo reads: 1 id, 2 product, 3 quantity, 4 emblem
	 * template, 5 user, 6 timestamp.
	 */
	private static final String TABLE_FIELDS = "CONTRACTSTDINVENTORY_ID, PRODUCT_ID, QUANTITY, CONTRACTEMBTEMP_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDContractStdInventory() {
		ID_TABLE = "CONTRACTSTDINVENTORY";
		LOAD = "select " + TABLE_FIELDS + " from CONTRACTSTDINVENTORY where CONTRACTSTDINVENTORY_ID = ?";
		// The five set columns follow the order in which bindFields binds, which leaves the sixth
		// placeholder for the row id.
		STORE = "update CONTRACTSTDINVENTORY set PRODUCT_ID = ?, QUANTITY = ?, CONTRACTEMBTEMP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where CONTRACTSTDINVENTORY_ID = ?";
		REMOVE = "delete from CONTRACTSTDINVENTORY where CONTRACTSTDINVENTORY_ID = ?";
		// Locks the row and returns the last changer and change time, the two values bindFields
		// stamps on each write.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTSTDINVENTORY where CONTRACTSTDINVENTORY_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractStdInventory csi) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, csi.getID());
			rs = stmt.executeQuery();
			// A missing row raises an SQLException carrying the NO_DATA_FOUND constant as vendor
			// code, so the object is never left half filled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// getLong answers 0 for SQL NULL, so a NULL product id and a 0 product id both give a
			// null product.
			long productID = rs.getLong(2);
			csi.setProduct(productID > 0 ? new Product(productID) : null);
			csi.setQuantity(rs.getInt(3));
			long embTempID = rs.getLong(4);
			if (embTempID > 0) {
				EmblemTemplate contractEmbTemp = new EmblemTemplate(embTempID);
				// The callback fills the template object created above, so the value firstRow
				// returns is not used.
				firstRow("select CODE, DESCRIPTION, RENTEMBLEM from CONTRACTEMBTEMP where CONTRACTEMBTEMP_ID = ?", r -> {
					contractEmbTemp.setCode(r.getString(1));
					contractEmbTemp.setDescription(r.getString(2));
					// Only an exact "Y" marks a rented emblem; null or any other value gives
					// false.
					contractEmbTemp.setRentEmblem("Y".equals(r.getString(3)));
					return contractEmbTemp;
				}, embTempID);
				csi.setContractEmbTemp(contractEmbTemp);
			} else {
				csi.setContractEmbTemp(null);
			}
			csi.setSystemUserID(rs.getLong(5));
			csi.setTimestamp(rs.getTimestamp(6));
		} finally {
			// Only the result set is closed here; the statement belongs to the caller.
			DbUtils.close(rs);
		}
	}

	@Override
	protected int bindFields(PreparedStatement stmt, ContractStdInventory csi, long sysUserID, int col) throws SQLException {
		// A missing product is written as 0, not NULL; loadInfo reads 0 back as no product.
		stmt.setLong(col++, csi.getProduct() == null ? 0 : csi.getProduct().getID());
		stmt.setInt(col++, csi.getQuantity());
		if (csi.getContractEmbTemp() == null) {
			// Unlike the product, a missing emblem template is written as SQL NULL.
			stmt.setNull(col++, Types.NUMERIC);
		} else {
			stmt.setLong(col++, csi.getContractEmbTemp().getID());
		}
		stmt.setLong(col++, sysUserID);
		// The change time comes from the server clock at bind time and is written with the user id
		// above.
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		// Five values are bound, so starting at 1 this returns 6, which is STORE's where
		// placeholder for the id.
		return col;
	}

	/**
	 * Gives the line the contract's default prices (CONTRACTDEFWEARINVPRICE), as new prices (id 0) of a
	 * standard inventory line, ordered by start date.
	 */
	@Override
	public void loadPrices(ContractStdInventory csi) throws ServerArchipelException {
		// Start dates are ascending, so the list runs from the oldest price to the newest.
		ArrayList<DefaultWearerInvPrice> prices = rows("select STARTDATE, PRICE from CONTRACTDEFWEARINVPRICE where CONTRACTSTDINVENTORY_ID = ? order by STARTDATE", rs -> {
			DefaultWearerInvPrice price = new DefaultWearerInvPrice();
			price.setStartDate(rs.getDate(1));
			price.setPrice(rs.getDouble(2));
			// Each price points back to this line.
			price.setStandardInventory(csi);
			return price;
		}, csi.getID());
		// Replaces the line's price list with the prices just read.
		csi.setDefaultPrices(prices);
	}
}
