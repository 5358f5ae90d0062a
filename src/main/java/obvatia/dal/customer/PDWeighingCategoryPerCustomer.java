/*
 * Maps WEIGHINGCATEGPERCUSTOMER rows, joined to the code of their weighing category, to
 * WeighingCategoryPerCustomer objects and back. It also answers two date-bound questions: which
 * categories a customer has active today for the order form, and which are active at an invoice
 * date. ACTIVE_ON holds the activity test that both use, and it needs the date bound twice. Reads
 * go through select or rows, and the order-form path then loads each category's descriptions in
 * all languages through DescriptionObjectPDHelper.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for WEIGHINGCATEGPERCUSTOMER rows: the weighing categories whose weights a
 * customer is billed for, each active from DATEACTIVE until DATEINACTIVE. The category's code is
 * read along.
 */
@Repository
@Scope("prototype")
public class PDWeighingCategoryPerCustomer extends PersistenceDelegate<WeighingCategoryPerCustomer> implements IPDWeighingCategoryPerCustomer {

	/**
	 * readDataIntoObject depends on this order: the seven own columns come first and WC.CODE is
	 * eighth and last.
	 */
	private static final String COLUMNS = "W.WEIGHINGCATEGPERCUSTOMER_ID, W.CUSTOMER_ID, W.WEIGHINGCATEGORY_ID, W.DATEACTIVE, W.DATEINACTIVE, W.SYSTEMUSER_ID,"
			+ " W.TIMESTAMP, WC.CODE";
	/**
	 * The left join keeps a row whose category cannot be found; its code then reads as null.
	 */
	private static final String FROM = " from WEIGHINGCATEGPERCUSTOMER W left join WEIGHINGCATEGORY WC on WC.WEIGHINGCATEGORY_ID = W.WEIGHINGCATEGORY_ID";
	/**
	 * Both bounds are open when null, and the end bound is exclusive. A row active from 1 Jan with
	 * DATEINACTIVE 1 Jun is active on 31 May but not on 1 Jun.
	 */
	private static final String ACTIVE_ON = " and (W.DATEACTIVE is null or W.DATEACTIVE <= ?) and (W.DATEINACTIVE is null or W.DATEINACTIVE > ?)";

	public PDWeighingCategoryPerCustomer() {
		ID_TABLE = "WEIGHINGCATEGPERCUSTOMER";
		CREATE = "insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID, DATEACTIVE, DATEINACTIVE, SYSTEMUSER_ID,"
				+ " TIMESTAMP) values (" + getParams(7) + ")";
		STORE = "update WEIGHINGCATEGPERCUSTOMER set CUSTOMER_ID = ?, WEIGHINGCATEGORY_ID = ?, DATEACTIVE = ?, DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where WEIGHINGCATEGPERCUSTOMER_ID = ?";
		REMOVE = "delete from WEIGHINGCATEGPERCUSTOMER where WEIGHINGCATEGPERCUSTOMER_ID = ?";
		LOAD = "select " + COLUMNS + FROM + " where W.WEIGHINGCATEGPERCUSTOMER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEIGHINGCATEGPERCUSTOMER where WEIGHINGCATEGPERCUSTOMER_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, WeighingCategoryPerCustomer po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setCustomer(new Customer(rs.getLong(i++)));
		// The category object is created here, but its code is set only after the dates, user and
		// timestamp are read, because WC.CODE is the last column.
		WeighingCategory wc = new WeighingCategory(rs.getLong(i++));
		po.setDateActive(rs.getDate(i++));
		po.setDateInactive(rs.getDate(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		wc.setCode(rs.getString(i++));
		po.setWeighingCategory(wc);
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, WeighingCategoryPerCustomer po, long sysUserID, int i) throws SQLException {
		stmt.setLong(i++, po.getCustomer().getID());
		// A row may have no category. That case is written as a NUMERIC null rather than failing
		// on getID.
		if (po.getWeighingCategory() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getWeighingCategory().getID());
		}
		stmt.setDate(i++, po.getDateActive());
		stmt.setDate(i++, po.getDateInactive());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<WeighingCategoryPerCustomer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc == null ? null : getSQLWhere(sc);
		// An empty parameter array is passed because the criteria's own values are passed along as
		// sc.
		return select("0=0" + (where != null ? " and " + where : ""), sc, new Object[0]);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps the property name "customer" to W.CUSTOMER_ID. Any other name is left to the base
		// class.
		if ("customer".equals(property)) {
			return "W.CUSTOMER_ID";
		}
		return super.getDBColumnByProperty(property);
	}

	private ArrayList<WeighingCategoryPerCustomer> select(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		// Sorting by category code first and then by id keeps the list stable when two rows share
		// a code.
		return rows("select " + COLUMNS + FROM + " where " + where + " order by WC.CODE, W.WEIGHINGCATEGPERCUSTOMER_ID", sc, rs -> {
			WeighingCategoryPerCustomer po = new WeighingCategoryPerCustomer();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}

	/** The customer's categories active today, for the order form (in code order). */
	public ArrayList getAllWeighingCategoriesForASCIIOrderForm(long customerID, long languageID) throws ServerArchipelException {
		// The order forms print the customer's categories active today (code, legacy code, descriptions in all languages).
		Date today = new Date(System.currentTimeMillis());
		// This query binds three values: the customer and then today twice, for the two ACTIVE_ON
		// placeholders.
		ArrayList<WeighingCategory> al = rows("select WC.WEIGHINGCATEGORY_ID, WC.CODE, WC.LEGACYWEIGHINGCATEGORYCODE" + FROM + " where W.CUSTOMER_ID = ?" + ACTIVE_ON
				+ " order by WC.CODE", rs -> {
					WeighingCategory wc = new WeighingCategory(rs.getLong(1));
					wc.setCode(rs.getString(2));
					wc.setLegacyWeighingCategoryCode(rs.getString(3));
					return wc;
				}, customerID, today, today);
		// Loads descriptions one category at a time, so the number of queries grows with the
		// number of active categories.
		DescriptionObjectPDHelper descriptions = new DescriptionObjectPDHelper();
		descriptions.initialize("WEIGHINGCATEGORY_DESC");
		try {
			for (WeighingCategory wc : al) {
				wc.setAllDescriptions(descriptions.loadDescriptions(wc.getID()));
			}
		} catch (SQLException e) {
			// An SQLException while loading descriptions goes to ExceptionHandlerServer. If the
			// handler returns, the categories are still returned, and some may be without
			// descriptions.
			ExceptionHandlerServer.handle(e);
		}
		return al;
	}

	/** The customer's categories active at the invoice date. */
	public ArrayList getWCPCToInvoice(Customer customer, Date invoiceDate) throws ServerArchipelException {
		// The invoice date is bound twice for ACTIVE_ON. Passing no criteria means no extra filter
		// is added.
		return select("W.CUSTOMER_ID = ?" + ACTIVE_ON, null, customer.getID(), invoiceDate, invoiceDate);
	}
}
