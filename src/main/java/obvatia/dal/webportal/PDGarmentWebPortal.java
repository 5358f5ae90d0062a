package obvatia.dal.webportal;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.dal.DbUtils;
import obvatia.bl.PersistentObject;
import obvatia.dal.Transaction;
import obvatia.dto.scan.UniqueItemWeb;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.dal.PersistenceDelegate;

/**
 * Reads the garments (unique items) of a customer for the web portal: the items whose related
 * customer is the customer, with product and size codes and the product description in the
 * language asked for. The selection criteria filter on UNIQUEITEM columns (alias UI).
 */
@Repository
@Scope("prototype")
public class PDGarmentWebPortal extends PersistenceDelegate<PersistentObject> {

	/**
	 * FROM ends with the customer placeholder. The customer ID is therefore bound right after any
	 * placeholders in front of FROM, and the criteria follow it.
	 */
	private static final String FROM = " from UNIQUEITEM UI left join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID"
			+ " left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID where UI.RELATEDCUSTOMER_ID = ?";

	/** The number of garments of the customer that match the criteria. */
	public int countGarmentsPerCustomer(long customerID, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String where = where(sc);
			// Nothing comes before FROM here, so the customer is parameter 1 and the criteria
			// start at 2.
			stmt = Transaction.getConnection().prepareStatement("select count(*)" + FROM + (where != null ? " and " + where : ""));
			stmt.setLong(1, customerID);
			if (where != null) {
				doBindVariables(2, stmt, sc);
			}
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The garments of the customer that match the criteria, ordered by barcode. With showParentProduct
	 * the product description is given with the product code in front, as the portal shows it.
	 */
	public List<UniqueItemWeb> getGarmentsPerCustomer(long customerID, long languageID, SelectionCriteria sc, boolean showParentProduct)
			throws ServerArchipelException {
		List<UniqueItemWeb> list = new ArrayList<UniqueItemWeb>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String where = where(sc);
			// The description subselect comes before FROM and holds the language placeholder. So
			// the language is parameter 1, the customer 2, and the criteria start at 3.
			String sql = "select UI.UNIQUEITEM_ID, UI.PRIMARYID, P.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT")
					+ ", SD.CODE, UI.DISTRIBUTIONPOINT_ID" + FROM + (where != null ? " and " + where : "") + " order by UI.PRIMARYID";
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, languageID);
			stmt.setLong(2, customerID);
			if (where != null) {
				doBindVariables(3, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueItemWeb ui = new UniqueItemWeb();
				ui.setID(rs.getLong(1));
				ui.setPrimaryID(rs.getString(2));
				ui.setProductCode(rs.getString(3));
				String description = rs.getString(4);
				// For example, code "P100" and description "Jacket" give "P100 Jacket". A missing
				// description stays null even with showParentProduct.
				ui.setProductDescription(showParentProduct && description != null ? rs.getString(3) + " " + description : description);
				ui.setSizeCode(rs.getString(5));
				// A NULL distribution point reads as 0. The left joins keep items without a
				// product or size, and their codes read as null.
				ui.setDistributionPointID(rs.getLong(6));
				list.add(ui);
			}
		} catch (Exception e) {
			// If the handler returns, the rows read before the error are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	/**
	 * Without criteria, no where part is added and nothing is bound after the customer.
	 */
	private String where(SelectionCriteria sc) {
		return sc == null ? null : getSQLWhere(sc);
	}
}
