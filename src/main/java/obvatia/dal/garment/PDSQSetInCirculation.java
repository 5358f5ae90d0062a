/*
 * Maps rows of the SQSETINCIRCULATION table to SQSetInCirculation objects and back, and runs
 * invoice and validation queries that join those rows with STATUSQUOHEADER and related tables. The
 * constructor fills the inherited CREATE, STORE, LOAD and REMOVE statements. loadInfo and
 * createOrStore read and bind the parameters of those statements by position, so all of them must
 * keep one column order. Every method takes its connection from Transaction.getConnection() and
 * closes only the statements and result sets it opens. Linked rows come back as objects that carry
 * only an ID, and most failures are passed to ExceptionHandlerServer.handle.
 */
package obvatia.dal.garment;

import obvatia.bl.ABSModules;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.SQSetInCirculation;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for SQSetInCirculation. Its statements and readers share one 28-column
 * layout, which starts with the row ID and ends with WEAREREMPLOYMENT_LINK_ID.
 */
@Repository
public final class PDSQSetInCirculation extends PersistenceDelegate<SQSetInCirculation> implements IPDSQSetInCirculation {

	/**
	 * Supplies the special size ID that is bound in getLinesToInvoiceForCustomer. It is
	 * dereferenced only when hasTextileControlling() is true.
	 */
	private IPDSizeDefinition pdSizeDefinition;

	/**
	 * Fixes the column order used by every positional read and bind in this class. Adding a column
	 * means changing all four strings, getCollection, loadInfo and createOrStore together.
	 */
	public PDSQSetInCirculation() {
		// The 28 placeholders match the 28 listed columns. The row ID is first, so createOrStore
		// binds the generated ID at position 1.
		CREATE = "insert into SQSETINCIRCULATION (sqsetincirculation_id, statusquoheader_id, customer_link_id, department_link_id, distributionpoint_link_id, product_link_id \t, sizedefinition_link_id, finishingmethod_id, changesperweek, numberemploymentscharge, numberemploymentsfree, maxinv \t, totalcircinv, freemaxinv, freecircinv, variationemploymentscharge, variationemploymentsfree, variationmaxinv \t, variationtotalcircinv, variationfreemaxinv, variationfreecircinv, systemuser_id, timestamp, numberemplcustrentstop \t, variationemplcustrentstop, numberemploymentsrentstop, variationemploymentsrentstop, weareremployment_link_id) values ("
				+ getParams(28) + ")";
		// The row ID is left out of the SET list and appears as the 28th placeholder in the WHERE
		// clause. createOrStore binds it last when it is not creating.
		STORE = "update SQSETINCIRCULATION set statusquoheader_id = ?, customer_link_id = ?, department_link_id = ?, distributionpoint_link_id = ?, \tproduct_link_id = ?, sizedefinition_link_id = ?, finishingmethod_id = ?, changesperweek = ?, numberemploymentscharge = ?, numberemploymentsfree = ?,  \tmaxinv = ?, totalcircinv = ?, freemaxinv = ?, freecircinv = ?, variationemploymentscharge = ?, variationemploymentsfree = ?,  \tvariationmaxinv = ?, variationtotalcircinv = ?, variationfreemaxinv = ?, variationfreecircinv = ?, systemuser_id = ?, timestamp = ?,  \tnumberemplcustrentstop = ?, variationemplcustrentstop = ?, numberemploymentsrentstop = ?, variationemploymentsrentstop = ?, weareremployment_link_id = ? where sqsetincirculation_id = ? ";
		// Selects the same 28 columns in the same order as CREATE. loadInfo reads them by position
		// from 2 to 28 and skips the ID already held by the object.
		LOAD = "select sqsetincirculation_id, statusquoheader_id, customer_link_id, department_link_id, distributionpoint_link_id, product_link_id \t, sizedefinition_link_id, finishingmethod_id, changesperweek, numberemploymentscharge, numberemploymentsfree, maxinv \t, totalcircinv, freemaxinv, freecircinv, variationemploymentscharge, variationemploymentsfree, variationmaxinv \t, variationtotalcircinv, variationfreemaxinv, variationfreecircinv, systemuser_id, timestamp, numberemplcustrentstop \t, variationemplcustrentstop, numberemploymentsrentstop, variationemploymentsrentstop, weareremployment_link_id from SQSETINCIRCULATION where sqsetincirculation_id = ? ";
		REMOVE = "delete from SQSETINCIRCULATION where sqsetincirculation_id = ?";
	}

	/**
	 * Returns every row that matches the selection criteria. Each row becomes an
	 * SQSetInCirculation, and each non-null foreign key becomes a linked object that holds only
	 * that ID.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			// The 0=0 predicate lets an optional filter be appended with " AND " without checking
			// whether a WHERE clause already exists.
			String sqlStatement =
					"SELECT SQSETINCIRCULATION_ID," + "STATUSQUOHEADER_ID," + "CUSTOMER_LINK_ID, "
							+ "DEPARTMENT_LINK_ID, "
							+ "DISTRIBUTIONPOINT_LINK_ID," + "PRODUCT_LINK_ID," + "SIZEDEFINITION_LINK_ID,"
							+ "FINISHINGMETHOD_ID," + "CHANGESPERWEEK," + "NUMBEREMPLOYMENTSCHARGE,"
							+ "NUMBEREMPLOYMENTSFREE," + "MAXINV," + "TOTALCIRCINV," + "FREEMAXINV,"
							+ "FREECIRCINV," + "VARIATIONEMPLOYMENTSCHARGE,"
							+ "VARIATIONEMPLOYMENTSFREE,VARIATIONMAXINV,VARIATIONTOTALCIRCINV, VARIATIONFREEMAXINV,"
							+ "VARIATIONFREECIRCINV," + "SYSTEMUSER_ID," + "TIMESTAMP, "
							+ "NUMBEREMPLCUSTRENTSTOP, VARIATIONEMPLCUSTRENTSTOP, NUMBEREMPLOYMENTSRENTSTOP, VARIATIONEMPLOYMENTSRENTSTOP, WEAREREMPLOYMENT_LINK_ID"
							+ " FROM SQSETINCIRCULATION WHERE 0=0 ";
			// A null result means no filter. The statement then has no placeholders, so nothing is
			// bound.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size is used only as the initial capacity. The list grows as rows are
			// added.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				long sqSetInCirculationID = rs.getLong(1);
				SQSetInCirculation sqsetincirculation = new SQSetInCirculation(
						sqSetInCirculationID);
				long statusQuoHeaderID = rs.getLong(2);
				// The wasNull check is needed because getLong returns 0 for SQL NULL. Without it,
				// a missing link would become an object with ID 0 instead of a null reference.
				if (rs.wasNull()) {
					sqsetincirculation.setStatusQuoHeader(null);
				} else {
					sqsetincirculation.setStatusQuoHeader(new StatusQuoHeader(statusQuoHeaderID));
				}

				long customerID = rs.getLong(3);
				if (rs.wasNull()) {
					sqsetincirculation.setCustomer(null);
				} else {
					sqsetincirculation.setCustomer(new Customer(customerID));
				}

				long departmentID = rs.getLong(4);
				if (rs.wasNull()) {
					sqsetincirculation.setDepartment(null);
				} else {
					sqsetincirculation.setDepartment(new Department(departmentID));
				}

				long distributionPointID = rs.getLong(5);
				if (rs.wasNull()) {
					sqsetincirculation.setDistributionPoint(null);
				} else {
					sqsetincirculation
							.setDistributionPoint(new DistributionPoint(distributionPointID));
				}

				long productID = rs.getLong(6);
				if (rs.wasNull()) {
					sqsetincirculation.setProduct(null);
				} else {
					sqsetincirculation.setProduct(new Product(productID));
				}

				long sizeDefinitionID = rs.getLong(7);
				if (rs.wasNull()) {
					sqsetincirculation.setSizeDefinition(null);
				} else {
					sqsetincirculation.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
				}

				long finishingMethodID = rs.getLong(8);
				if (rs.wasNull()) {
					sqsetincirculation.setFinishingMethod(null);
				} else {
					sqsetincirculation.setFinishingMethod(new FinishingMethod(finishingMethodID));
				}

				// These numeric columns are read without NULL checks, so a NULL count is stored as
				// 0.
				sqsetincirculation.setChangesPerWeek(rs.getInt(9));
				sqsetincirculation.setNumberEmploymentsCharge(rs.getLong(10));
				sqsetincirculation.setNumberEmploymentsFree(rs.getLong(11));

				sqsetincirculation.setMaxInv(rs.getLong(12));
				sqsetincirculation.setTotalCircInv(rs.getLong(13));

				sqsetincirculation.setFreeMaxInv(rs.getLong(14));
				sqsetincirculation.setFreeCircInv(rs.getLong(15));

				sqsetincirculation.setVariationEmploymentsCharge(rs.getLong(16));
				sqsetincirculation.setVariationEmploymentsFree(rs.getLong(17));

				sqsetincirculation.setVariationMaxInv(rs.getLong(18));
				sqsetincirculation.setVariationTotalCircInv(rs.getLong(19));

				sqsetincirculation.setVariationFreeMaxInv(rs.getLong(20));
				sqsetincirculation.setVariationFreeCircInv(rs.getLong(21));

				sqsetincirculation.setSystemUserID(rs.getLong(22));
				// getTimestamp returns null for a NULL column, so no wasNull check is needed here.
				sqsetincirculation.setTimestamp(rs.getTimestamp(23));

				sqsetincirculation.setNumberEmplCustRentStop(rs.getLong(24));
				sqsetincirculation.setVariationEmplCustRentStop(rs.getLong(25));

				sqsetincirculation.setNumberEmploymentsRentStop(rs.getLong(26));
				sqsetincirculation.setVariationEmploymentsRentStop(rs.getLong(27));

				long wearerEmploymentID = rs.getLong(28);
				if (rs.wasNull()) {
					sqsetincirculation.setWearerEmployment(null);
				} else {
					sqsetincirculation.setWearerEmployment(new WearerEmployment(wearerEmploymentID));
				}

				al.add(sqsetincirculation);
			}
		} catch (Exception e) {
			// If the handler returns, the method returns al. That is null when the failure
			// happened before the query ran, or else it holds only the rows read before the
			// failure.
			ExceptionHandlerServer.handle(e);
		} finally {
			// Closes only the result set and statement. The connection belongs to Transaction.
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Fills an existing object from the LOAD statement prepared by the caller. The object's own ID
	 * is bound as the only parameter.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, SQSetInCirculation sqsetincirculation) throws Exception {
		stmt.setLong(1, sqsetincirculation.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row is reported as an SQLException carrying
				// ExceptionHandlerServer.NO_DATA_FOUND, so callers can tell "not found" apart from
				// other SQL errors.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			long statusQuoHeaderID = rs.getLong(2);
			if (rs.wasNull()) {
				sqsetincirculation.setStatusQuoHeader(null);
			} else {
				sqsetincirculation.setStatusQuoHeader(new StatusQuoHeader(statusQuoHeaderID));
			}

			long customerID = rs.getLong(3);
			if (rs.wasNull()) {
				sqsetincirculation.setCustomer(null);
			} else {
				sqsetincirculation.setCustomer(new Customer(customerID));
			}

			long departmentID = rs.getLong(4);
			if (rs.wasNull()) {
				sqsetincirculation.setDepartment(null);
			} else {
				sqsetincirculation.setDepartment(new Department(departmentID));
			}

			long distributionPointID = rs.getLong(5);
			if (rs.wasNull()) {
				sqsetincirculation.setDistributionPoint(null);
			} else {
				sqsetincirculation.setDistributionPoint(new DistributionPoint(distributionPointID));
			}

			long productID = rs.getLong(6);
			if (rs.wasNull()) {
				sqsetincirculation.setProduct(null);
			} else {
				sqsetincirculation.setProduct(new Product(productID));
			}

			long sizeDefinitionID = rs.getLong(7);
			if (rs.wasNull()) {
				sqsetincirculation.setSizeDefinition(null);
			} else {
				sqsetincirculation.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
			}

			long finishingMethodID = rs.getLong(8);
			if (rs.wasNull()) {
				sqsetincirculation.setFinishingMethod(null);
			} else {
				sqsetincirculation.setFinishingMethod(new FinishingMethod(finishingMethodID));
			}

			sqsetincirculation.setChangesPerWeek(rs.getInt(9));
			sqsetincirculation.setNumberEmploymentsCharge(rs.getLong(10));
			sqsetincirculation.setNumberEmploymentsFree(rs.getLong(11));

			sqsetincirculation.setMaxInv(rs.getLong(12));
			sqsetincirculation.setTotalCircInv(rs.getLong(13));

			sqsetincirculation.setFreeMaxInv(rs.getLong(14));
			sqsetincirculation.setFreeCircInv(rs.getLong(15));

			sqsetincirculation.setVariationEmploymentsCharge(rs.getLong(16));
			sqsetincirculation.setVariationEmploymentsFree(rs.getLong(17));

			sqsetincirculation.setVariationMaxInv(rs.getLong(18));
			sqsetincirculation.setVariationTotalCircInv(rs.getLong(19));

			sqsetincirculation.setVariationFreeMaxInv(rs.getLong(20));
			sqsetincirculation.setVariationFreeCircInv(rs.getLong(21));

			sqsetincirculation.setSystemUserID(rs.getLong(22));
			sqsetincirculation.setTimestamp(rs.getTimestamp(23));

			sqsetincirculation.setNumberEmplCustRentStop(rs.getLong(24));
			sqsetincirculation.setVariationEmplCustRentStop(rs.getLong(25));

			sqsetincirculation.setNumberEmploymentsRentStop(rs.getLong(26));
			sqsetincirculation.setVariationEmploymentsRentStop(rs.getLong(27));

			long wearerEmploymentID = rs.getLong(28);
			if (rs.wasNull()) {
				sqsetincirculation.setWearerEmployment(null);
			} else {
				sqsetincirculation.setWearerEmployment(new WearerEmployment(wearerEmploymentID));
			}
		} finally {
			// The statement is owned by the caller, so only the result set is closed here.
			DbUtils.close(rs);
		}

	}

	/**
	 * Binds either CREATE or STORE, depending on createOperation, and runs it. index moves through
	 * the parameters in column order. For a create, the new ID is at 1, statusQuoHeader at 2 and
	 * wearerEmployment at 28. For a store, statusQuoHeader is at 1, wearerEmployment at 27 and the
	 * row ID at 28.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID,
			boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		SQSetInCirculation sqsetincirculation = (SQSetInCirculation) po;
		if (createOperation) {
			// generate ID
			id = getTableNextID(Transaction.getConnection(), "SQSETINCIRCULATION");
			stmt.setLong(index++, id);
			po.setID(id);
		}
		// A null link is written as a NUMERIC NULL. getCollection and loadInfo turn that back into
		// a null reference.
		if (sqsetincirculation.getStatusQuoHeader() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, sqsetincirculation.getStatusQuoHeader().getID());
		}
		if (sqsetincirculation.getCustomer() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, sqsetincirculation.getCustomer().getID());
		}

		if (sqsetincirculation.getDepartment() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, sqsetincirculation.getDepartment().getID());
		}

		if (sqsetincirculation.getDistributionPoint() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, sqsetincirculation.getDistributionPoint().getID());
		}

		if (sqsetincirculation.getProduct() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, sqsetincirculation.getProduct().getID());
		}

		if (sqsetincirculation.getSizeDefinition() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, sqsetincirculation.getSizeDefinition().getID());
		}

		if (sqsetincirculation.getFinishingMethod() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, sqsetincirculation.getFinishingMethod().getID());
		}

		// changesPerWeek is an int on the object but is bound with setLong, the same as the other
		// counters.
		stmt.setLong(index++, sqsetincirculation.getChangesPerWeek());
		stmt.setLong(index++, sqsetincirculation.getNumberEmploymentsCharge());
		stmt.setLong(index++, sqsetincirculation.getNumberEmploymentsFree());

		stmt.setLong(index++, sqsetincirculation.getMaxInv());
		stmt.setLong(index++, sqsetincirculation.getTotalCircInv());

		stmt.setLong(index++, sqsetincirculation.getFreeMaxInv());
		stmt.setLong(index++, sqsetincirculation.getFreeCircInv());

		stmt.setLong(index++, sqsetincirculation.getVariationEmploymentsCharge());
		stmt.setLong(index++, sqsetincirculation.getVariationEmploymentsFree());

		stmt.setLong(index++, sqsetincirculation.getVariationMaxInv());
		stmt.setLong(index++, sqsetincirculation.getVariationTotalCircInv());

		stmt.setLong(index++, sqsetincirculation.getVariationFreeMaxInv());
		stmt.setLong(index++, sqsetincirculation.getVariationFreeCircInv());

		// The user ID passed in and the current time are written. The object's own systemUserID
		// and timestamp are neither used nor updated.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		stmt.setLong(index++, sqsetincirculation.getNumberEmplCustRentStop());
		stmt.setLong(index++, sqsetincirculation.getVariationEmplCustRentStop());

		stmt.setLong(index++, sqsetincirculation.getNumberEmploymentsRentStop());
		stmt.setLong(index++, sqsetincirculation.getVariationEmploymentsRentStop());

		if (sqsetincirculation.getWearerEmployment() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, sqsetincirculation.getWearerEmployment().getID());
		}

		// Only an update needs the WHERE ID. It takes the last position, 28, after the 27 data
		// columns.
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}

		int rows = stmt.executeUpdate();
		// An update that touches no row means the ID does not exist, and it is reported with
		// NO_DATA_FOUND. Inserts are not checked.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		// Returns the generated ID for a create and 0 for a store.
		return id;
	}

	/**
	 * Inserts po under a newly generated ID and returns that ID.
	 */
	@Override
	public long create(PreparedStatement stmt, SQSetInCirculation po, long sysUserID)
			throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	/**
	 * Updates the existing row for po.getID(). It fails with NO_DATA_FOUND when no such row
	 * exists.
	 */
	@Override
	public void store(PreparedStatement stmt, SQSetInCirculation po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Only "statusQuoHeader" maps to a column. Any other name throws IllegalArgumentException, and
	 * a null property throws NullPointerException from equals.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("statusQuoHeader"))
			return "STATUSQUOHEADER_ID";
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Passes null activities, so no product-group filter is applied.
	 */
	@Override
	public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID,
			Date fromDate, Date toDate) throws ServerArchipelException {
		return getLinesToInvoiceForCustomer(customerID, invoiceBusinessUnitID, fromDate, toDate, null);
	}

	/**
	 * Same as above; when customer activities are given, only lines whose product group belongs
	 * to one of these activities are returned.
	 */
	@Override
	public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID,
			Date fromDate, Date toDate, ArrayList customerActivities) throws ServerArchipelException {
		// Placeholders appear in this order: the special size ID (only with textile controlling),
		// the status quo type, fromDate and toDate (only when fromDate is set), the customer, the
		// invoice business unit (only when it is above -1), and one ID per activity. The binding
		// block below must follow the same order.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// An empty activity list is treated the same as null, so no activity join or filter is
		// added.
		boolean isInvoicedPerActivity = (customerActivities != null && !customerActivities.isEmpty());
		int index = 1;
		try {
			// Column 15 is the no-budget flag. With textile controlling it is a subquery that
			// yields 1 or NULL. Without it, it is the constant 0. Its placeholder comes before all
			// WHERE placeholders because it sits in the select list.
			String sqlStatement =
					"select SQSC.SQSETINCIRCULATION_ID, " + "SQSC.DISTRIBUTIONPOINT_LINK_ID, "
							+ "DIP.COSTCENTER_ID, " + "SQSC.PRODUCT_LINK_ID, "
							+ "SQSC.SIZEDEFINITION_LINK_ID, " + "SQSC.FINISHINGMETHOD_ID, "
							+ "SQSC.CHANGESPERWEEK, " + "SQSC.NUMBEREMPLOYMENTSCHARGE, "
							+ "SQH.STATUSQUOHEADER_ID, " + "SQH.YEAR, SQH.WEEK, "
							+ "SQH.STATUSQUODATE, " + "SQSC.VARIATIONEMPLOYMENTSCHARGE, "
							+ "SQSC.WEAREREMPLOYMENT_LINK_ID "
							// flag: the line's department has no budget for this product
							+ (hasTextileControlling() ? " ,(select 1 from nobudgetdepartment nb, productlistpercustomer plpc \n"
									+ "                                     where nb.customerbudgetdefinition_id = plpc.customerbudgetdefinition_id\n"
									+ "                                      and plpc.product_id = SQSC.Product_Link_Id\n"
									+ "                                      and plpc.customer_id = SQSC.Customer_Link_Id\n"
									+ "                                      and plpc.finishingmethod_id = SQSC.Finishingmethod_Id\n"
									+ "                                      and (plpc.sizedefinition_id = SQSC.Sizedefinition_Link_Id "
									+ "or plpc.sizedefinition_id = ?)\n"
									+ "                                                                 and nb.department_id = SQSC.DEPARTMENT_LINK_ID)  "
									: ", 0 ") + "from SQSETINCIRCULATION SQSC, "
							+ "STATUSQUOHEADER SQH, DISTRIBUTIONPOINT DIP ";
			// PRODUCT and PRODUCTGROUP are joined only to reach PG.ACTIVITY_ID for the activity
			// filter.
			sqlStatement +=
					isInvoicedPerActivity ? (" ,PRODUCT P " + ",PRODUCTGROUP PG ") : (" ");
			// Without fromDate both date conditions are dropped, so toDate is ignored. An
			// invoiceBusinessUnitID of -1 or less leaves out the business-unit condition, so all
			// units match.
			sqlStatement += " where " + "SQSC.STATUSQUOHEADER_ID = SQH.STATUSQUOHEADER_ID and "
					+ "SQH.STATUSQUOTYPE = ? and "
					+ (fromDate != null ? "SQH.STATUSQUODATE >= ? and "
							+ "SQH.STATUSQUODATE <= ? and " : "") + "SQSC.CUSTOMER_LINK_ID = ? and "
					+ (invoiceBusinessUnitID > -1 ? "SQH.INVOICEBUSINESSUNIT_ID = ? and " : "")
					+ "SQSC.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID ";
			// The IN list is filled below with one activity ID per element of customerActivities,
			// in list order.
			sqlStatement +=
					(isInvoicedPerActivity ? " and SQSC.PRODUCT_LINK_ID  = P.PRODUCT_ID "
							+ "and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID "
							+ "and\n PG.ACTIVITY_ID in "
							+ addMarksInSQLStatement(customerActivities.size()) : " ");
			// Without fromDate the status quo date sorts descending. The first row is then the
			// latest date within the lowest business unit, distribution point, product, size,
			// finishing method and changes-per-week combination.
			sqlStatement += "order by SQH.INVOICEBUSINESSUNIT_ID, "
					+ "SQSC.DISTRIBUTIONPOINT_LINK_ID, " + "SQSC.PRODUCT_LINK_ID, "
					+ "SQSC.SIZEDEFINITION_LINK_ID, " + "SQSC.FINISHINGMETHOD_ID, "
					+ "SQSC.CHANGESPERWEEK, " + "SQH.STATUSQUODATE " + (fromDate == null ? " desc" : "");
			stmt = con.prepareStatement(sqlStatement);
			ArrayList result = new ArrayList();
			// This must give the same answer as the earlier call that built the SQL, or every
			// later parameter position shifts by one.
			if (hasTextileControlling()) {
				stmt.setLong(index++, pdSizeDefinition.getSpecialSizeID());
			}
			// The status quo type is fixed to 2, the same value that existInfoOnWearerLevel binds.
			stmt.setInt(index++, 2);
			if (fromDate != null) {
				stmt.setDate(index++, fromDate);
				stmt.setDate(index++, toDate);
			}
			stmt.setLong(index++, customerID);
			if (invoiceBusinessUnitID > -1) {
				stmt.setLong(index++, invoiceBusinessUnitID);
			}
			if (isInvoicedPerActivity) {
				Iterator cua = customerActivities.iterator();
				while (cua.hasNext()) {
					stmt.setLong(index++, ((CustomerActivities) cua.next()).getActivity().getID());
				}
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SQSetInCirculation sqsc = new SQSetInCirculation(rs.getLong(1));
				// These IDs are read without NULL checks. A NULL column, such as a missing wearer
				// employment, becomes a linked object with ID 0.
				sqsc.setDistributionPoint(new DistributionPoint(rs.getLong(2)));
				// The cost center comes from the joined DISTRIBUTIONPOINT row and is attached to
				// the distribution point, not to the line.
				sqsc.getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(3)));
				sqsc.setProduct(new Product(rs.getLong(4)));
				sqsc.setSizeDefinition(new SizeDefinition(rs.getLong(5)));
				sqsc.setFinishingMethod(new FinishingMethod(rs.getLong(6)));
				sqsc.setChangesPerWeek(rs.getInt(7));
				sqsc.setNumberEmploymentsCharge(rs.getInt(8));
				sqsc.setStatusQuoHeader(new StatusQuoHeader(rs.getLong(9)));
				sqsc.getStatusQuoHeader().setYear(rs.getInt(10));
				sqsc.getStatusQuoHeader().setWeek(rs.getInt(11));
				sqsc.getStatusQuoHeader().setStatusQuoDate(rs.getDate(12));
				sqsc.setVariationEmploymentsCharge(rs.getInt(13));
				sqsc.setWearerEmployment(new WearerEmployment(rs.getLong(14)));
				// The flag is true only when column 15 is 1. Both a NULL subquery result and the
				// constant 0 give false.
				sqsc.setNoDepartmentBudget(rs.getInt(15) == 1);
				result.add(sqsc);

				// Without a date range only the latest record is kept
				if (fromDate == null) {
					// In the sort order above, this is the single first row, not the latest row
					// across all combinations.
					return result;
				}
			}
			return result;
		} catch (Exception e) {
			// If the handler returns, the caller receives null instead of an empty list.
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Sums charged employments per status quo header for one wearer employment, distribution
	 * point, product, finishing method and changes-per-week value. It can limit the sum to one
	 * size or to a set of sizes. The helper chooses which headers count, and it can also return a
	 * finished result.
	 */
	@Override
	public SQSetInCirculation getCurrentOrPreviousRecord(SQProcessHelper sqProcessHelper, int year,
			int week, long wearerEmplID, long dipID, long productID, long sizeDefID, long finMethID,
			int changesPerWeek, boolean alsoCurrent, long invoiceBusinessUnitID,
			ArrayList sizesAlreadyInvoiced, Date invoiceStartDate, Date invoiceEndDate)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// If no row matches, this object is returned as it is: its charged count is 0 and it has
		// no status quo header.
		SQSetInCirculation sqSetInCirculation = new SQSetInCirculation();
		sqSetInCirculation.setNumberEmploymentsCharge(0);
		try {
			String sqlStatement = "";
			// The helper returns either a String header condition or a ready SQSetInCirculation.
			// It is called before the week check below, so it runs even when the method then
			// returns null.
			Object sqHeaderInClauseOrSQSetInCirculation =
					sqProcessHelper.calculateSQHeaderInClause(sqSetInCirculation, alsoCurrent,
							invoiceBusinessUnitID, year, week, false, false, null);
			// When the invoice period covers zero or fewer weeks, nothing is queried and null is
			// returned.
			if (ABSDateUtils.getNoWeeksInBetween(invoiceStartDate, invoiceEndDate) <= 0) {
				return null;
			} else if (sqHeaderInClauseOrSQSetInCirculation instanceof SQSetInCirculation) {
				((SQSetInCirculation) sqHeaderInClauseOrSQSetInCirculation)
						.setStatusQuoHeader(new StatusQuoHeader(-1L));
				// The helper's object is returned directly, with its status quo header replaced by
				// one whose ID is -1.
				return (SQSetInCirculation) sqHeaderInClauseOrSQSetInCirculation;
			} else {
				String sqHeaderInClause = (String) sqHeaderInClauseOrSQSetInCirculation;
				// The helper's condition is placed right after "SH." and right before the
				// SQIC.DISTRIBUTIONPOINT_LINK_ID condition. It must therefore start with a
				// STATUSQUOHEADER column and end with its own connective.
				sqlStatement =
						"select sum(NUMBEREMPLOYMENTSCHARGE), SH.STATUSQUOHEADER_ID, SH.YEAR, SH.WEEK "
								+ "from SQSETINCIRCULATION SQIC, "
								+ "STATUSQUOHEADER SH "
								+ "where SH."
								+ sqHeaderInClause
								+ "SQIC.DISTRIBUTIONPOINT_LINK_ID = ? and SQIC.PRODUCT_LINK_ID = ? "
								+ "and  SH.STATUSQUOHEADER_ID = SQIC.STATUSQUOHEADER_ID  "
								+ "and "
								+ (sizeDefID != -1
										? "SQIC.SIZEDEFINITION_LINK_ID = ? and "
										: (sizesAlreadyInvoiced != null
												&& !sizesAlreadyInvoiced.isEmpty()
																? (getEquivalentINStatement(
																		"SQIC.SIZEDEFINITION_LINK_ID",
																		sizesAlreadyInvoiced,
																		true,
																		false) + " AND ")
																: " "))
								+ "SQIC.FINISHINGMETHOD_ID = ? and " + "SQIC.WEAREREMPLOYMENT_LINK_ID = ? "
								+ "and SQIC.CHANGESPERWEEK = ? group by  "
								+ "SH.STATUSQUOHEADER_ID, SH.YEAR, SH.WEEK";

				// The size condition has three cases. A sizeDefID other than -1 uses that one
				// size. Otherwise a non-empty sizesAlreadyInvoiced list uses an IN condition over
				// those sizes. Otherwise there is no size condition.
				stmt = con.prepareStatement(sqlStatement);
				int index = 1;
				stmt.setLong(index++, dipID);
				stmt.setLong(index++, productID);
				// Either a single size or all sizes already invoiced
				if (sizeDefID != -1) {
					stmt.setLong(index++, sizeDefID);
				} else if (sizesAlreadyInvoiced != null && !sizesAlreadyInvoiced.isEmpty()) {
					for (int i = 0; i < sizesAlreadyInvoiced.size(); i++) {
						stmt.setLong(index++, ((SizeDefinition) sizesAlreadyInvoiced.get(i)).getID());
					}
				}
				stmt.setLong(index++, finMethID);
				stmt.setLong(index++, wearerEmplID);
				stmt.setInt(index++, changesPerWeek);
				rs = stmt.executeQuery();
				// The grouping can yield one row per header, but only the first row returned is
				// read.
				if (rs.next()) {
					sqSetInCirculation.setNumberEmploymentsCharge(rs.getLong(1));
					sqSetInCirculation.setStatusQuoHeader(new StatusQuoHeader(rs.getLong(2)));
					sqSetInCirculation.getStatusQuoHeader().setYear(rs.getInt(3));
					sqSetInCirculation.getStatusQuoHeader().setWeek(rs.getInt(4));
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// On failure the caller receives null, which is the same value as the short-period
			// case above.
			return null;
		} finally {
			// Errors while closing go to the handler. They do not replace the return value.
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return sqSetInCirculation;
	}

	/**
	 * Returns true when any charged line for the customer in the week range has a wearer
	 * employment. Otherwise it returns true when no charged line without one exists either, which
	 * includes the case of no charged lines at all. It returns false when only lines without a
	 * wearer employment exist, or on failure.
	 */
	@Override
	public boolean existInfoOnWearerLevel(long customerID, int startYear, int startWeek, int endYear,
			int endWeek) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The year/week bounds are inclusive. For a start of (Y, 50) and an end of (Y+1, 2), a
			// header matches when YEAR > Y or week ≥ 50 in year Y, and also when YEAR < Y+1 or
			// week ≤ 2 in year Y+1.
			String sqlStatement =
					"select SQH.STATUSQUOHEADER_ID from STATUSQUOHEADER SQH, SQSETINCIRCULATION SQS "
							+ "where (SQH.YEAR > ? or (SQH.YEAR = ? and SQH.WEEK >= ?)) "
							+ "and (SQH.YEAR < ? or (SQH.YEAR = ? and SQH.WEEK <= ?)) "
							+ "and SQH.statusquotype = ? " + "AND SQS.NUMBEREMPLOYMENTSCHARGE > 0 "
							+ "and SQH.STATUSQUOHEADER_ID = SQS.STATUSQUOHEADER_ID "
							+ "AND SQS.CUSTOMER_LINK_ID = ? " + "and SQS.WEAREREMPLOYMENT_LINK_ID IS NOT NULL ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setInt(1, startYear);
			stmt.setInt(2, startYear);
			stmt.setInt(3, startWeek);
			stmt.setInt(4, endYear);
			stmt.setInt(5, endYear);
			stmt.setInt(6, endWeek);
			stmt.setInt(7, 2);
			stmt.setLong(8, customerID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return true;
			} else {
				// The first statement is closed here because the variable is reused. The finally
				// block closes only the second one.
				stmt.close();
				// No wearer-level lines: wearer level applies when there are no lines without a wearer either
				sqlStatement =
						"select SQH.STATUSQUOHEADER_ID from STATUSQUOHEADER SQH, SQSETINCIRCULATION SQS "
								+ "where (SQH.YEAR > ? or (SQH.YEAR = ? and SQH.WEEK >= ?)) "
								+ "and (SQH.YEAR < ? or (SQH.YEAR = ? and SQH.WEEK <= ?)) "
								+ "and SQH.statusquotype = ? " + "AND SQS.NUMBEREMPLOYMENTSCHARGE > 0 "
								+ "and SQH.STATUSQUOHEADER_ID = SQS.STATUSQUOHEADER_ID "
								+ "AND SQS.CUSTOMER_LINK_ID = ? " + "and nvl(SQS.WEAREREMPLOYMENT_LINK_ID, 0) = 0 ";
				// nvl treats a NULL link and a link of 0 the same, so both count as a line without
				// a wearer employment.
				stmt = con.prepareStatement(sqlStatement);
				stmt.setInt(1, startYear);
				stmt.setInt(2, startYear);
				stmt.setInt(3, startWeek);
				stmt.setInt(4, endYear);
				stmt.setInt(5, endYear);
				stmt.setInt(6, endWeek);
				stmt.setInt(7, 2);
				stmt.setLong(8, customerID);
				rs = stmt.executeQuery();
				if (!rs.next()) {
					return true;
				}
			}
		} catch (Exception e) {
			// If the handler returns, the method ends with false.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	// True when textile controlling or budget management invoicing is licensed
	private boolean hasTextileControlling() {
		// Either module is enough to enable the no-budget subquery. The modules are queried from
		// AppServer on every call.
		boolean hasTextileControlling =
				AppServer.getInstance().hasModule(ABSModules.TEXTILECONTROLLING);
		boolean hasBUDGETMGMTINVOICING =
				AppServer.getInstance().hasModule(ABSModules.BUDGETMGMTINVOICING);
		hasTextileControlling = hasTextileControlling || hasBUDGETMGMTINVOICING;
		return hasTextileControlling;
	}

	/**
	 * Finds the latest DATEACTIVE in the wearer inventory for the given employment, product and
	 * finishing method, and for the size as well when sizeID is above 0. It returns false when
	 * that date falls in an earlier year/week than (year, week). It returns true when the date is
	 * in the same week or later, or when there is no date.
	 */
	@Override
	public boolean checkValidityOfCorrection(int year, int week, long wempID, long productID,
			long sizeID, long finishingMethodID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		ResultSet rs = null;
		try {
			// The WEARER join only requires that the wearer row exists. No WEARER column is
			// selected or filtered.
			sqlStatement =
					"select distinct MAX(WI.DATEACTIVE)  " + "from  WEAREREMPLOYMENT WE, WEARER W, WEARERINVENTORY WI  "
							+ "where  WE.WEAREREMPLOYMENT_ID = ?  " + "AND WE.WEARER_ID = W.WEARER_ID  "
							+ "AND WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID  "
							+ "AND WI.PRODUCT_ID = ?  " + "AND WI.FINISHINGMETHOD_ID = ? "
							+ (sizeID > 0 ? " AND (WI.SIZEDEFINITION_ID = ?)" : "");
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wempID);
			stmt.setLong(2, productID);
			stmt.setLong(3, finishingMethodID);
			if (sizeID > 0) {
				stmt.setLong(4, sizeID);
			}
			rs = stmt.executeQuery();
			if (rs.next() && rs.getDate(1) != null) {
				// For year 10 and week 5, a date in week 4 of year 10 gives false, while week 5 of
				// year 10 or any week of year 11 gives true.
				int yearCorrection = ABSDateUtils.getYearNumber(rs.getDate(1));
				int weekCorrection = ABSDateUtils.getWeekNumber(rs.getDate(1));
				if (yearCorrection < year) {
					return false;
				}
				if ((yearCorrection == year) && (weekCorrection < week)) {
					return false;
				}
			} else {
				// When no row is found or MAX returns NULL, the correction is accepted.
				return true;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// A failure rejects the correction. This differs from the no-data case, which accepts
			// it.
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return true;
	}

}
