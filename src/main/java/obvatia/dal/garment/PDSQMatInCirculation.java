/*
 * Maps rows of the SQMATINCIRCULATION table to SQMatInCirculation objects and back, for reading,
 * inserting, updating and a few invoicing lookups. The constructor puts the SQL text into
 * inherited statement fields, and loadInfo and createOrStore read and bind columns in exactly the
 * order those strings list them. getCollection adds a criteria filter to a select of the whole
 * table, and the invoicing queries join status quo headers, distribution points and sometimes
 * product groups. Every query runs on the connection from Transaction.getConnection. Errors are
 * passed to ExceptionHandlerServer. Linked objects are created as shells that hold only an ID.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.SQMatInCirculation;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSServerUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository so it can be injected through IPDSQMatInCirculation; it keeps
 * no per-call state beyond the SQL strings set in the constructor.
 */
@Repository
public final class PDSQMatInCirculation extends PersistenceDelegate<SQMatInCirculation>
		implements IPDSQMatInCirculation {

	/**
	 * Fills the inherited CREATE, STORE, REMOVE, LOAD and LOCK_AND_GET_UPD_INFO fields once per
	 * instance, so their text must stay in step with the bind and read order used below.
	 */
	public PDSQMatInCirculation() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * The base query ends in "where 0=0", so a criteria clause can always be appended with " AND
	 * ". Values are bound only when getSQLWhere produced a clause, because otherwise the statement
	 * has no placeholders.
	 */
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			// Bind variables
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();	
			// The fetch size is only used as the starting capacity; the list still grows as rows
			// arrive.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				// Column 1 is the row ID, read on its own; index is moved to 2 so the reads that
				// follow start at STATUSQUOHEADER_ID.
				long id = rs.getLong(1);
				int index = 1;
				++index;
				SQMatInCirculation sqmatincirculation = new SQMatInCirculation(id);
				// getLong returns 0 for SQL NULL, so wasNull is what tells a missing link apart
				// from an ID of 0; a present link becomes a new object carrying only that ID.
				long id1 = rs.getLong(index++);
				if (rs.wasNull())
					sqmatincirculation.setStatusQuoHeader(null);
				else
					sqmatincirculation.setStatusQuoHeader(new StatusQuoHeader(id1));
				long id2 = rs.getLong(index++);
				if (rs.wasNull())
					sqmatincirculation.setCustomer(null);
				else
					sqmatincirculation.setCustomer(new Customer(id2));
				long id3 = rs.getLong(index++);
				if (rs.wasNull())
					sqmatincirculation.setDepartment(null);
				else
					sqmatincirculation.setDepartment(new Department(id3));
				long id4 = rs.getLong(index++);
				if (rs.wasNull())
					sqmatincirculation.setDistributionPoint(null);
				else
					sqmatincirculation.setDistributionPoint(new DistributionPoint(id4));
				long id5 = rs.getLong(index++);
				if (rs.wasNull())
					sqmatincirculation.setProduct(null);
				else
					sqmatincirculation.setProduct(new Product(id5));
				long id6 = rs.getLong(index++);
				if (rs.wasNull())
					sqmatincirculation.setSizeDefinition(null);
				else
					sqmatincirculation.setSizeDefinition(new SizeDefinition(id6));
				long id7 = rs.getLong(index++);
				if (rs.wasNull())
					sqmatincirculation.setFinishingMethod(null);
				else
					sqmatincirculation.setFinishingMethod(new FinishingMethod(id7));
				// The quantity columns are read as plain longs, so a NULL quantity comes back as
				// 0. Reading continues in select-list order, QTYRENTED at column 9 through
				// QTYFREEOFCHARGE at column 22.
				sqmatincirculation.setQtyRented(rs.getLong(index++));
				sqmatincirculation.setQtyFreeSeason(rs.getLong(index++));
				sqmatincirculation.setQtyRentStop(rs.getLong(index++));
				sqmatincirculation.setVariationQtyRented(rs.getLong(index++));
				sqmatincirculation.setVariationQtyFreeSeason(rs.getLong(index++));
				sqmatincirculation.setVariationQtyRentStop(rs.getLong(index++));
				sqmatincirculation.setQtySample(rs.getLong(index++));
				sqmatincirculation.setVariationQtySample(rs.getLong(index++));
				// SYSTEMUSER_ID and TIMESTAMP are the audit columns that createOrStore writes on
				// every insert and update.
				sqmatincirculation.setSystemUserID(rs.getLong(index++));
				sqmatincirculation.setTimestamp(rs.getTimestamp(index++));
				sqmatincirculation.setQtyNominalStock(rs.getLong(index++));
				sqmatincirculation.setQtyLoan(rs.getLong(index++));
				sqmatincirculation.setQtyChargeableStock(rs.getLong(index++));
				sqmatincirculation.setQtyFreeOfCharge(rs.getLong(index++));
				// Each row becomes a new object, so the list holds one entry per matching row in
				// database order.
				al.add(sqmatincirculation);
			}
        } catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/**
	 * Binds the object's ID as the only parameter of the LOAD statement and fills the same object
	 * in place. Unlike getCollection it does not create a new instance, and it closes only the
	 * result set, because the statement belongs to the caller.
	 */
	public void loadInfo(PreparedStatement stmt, SQMatInCirculation sqmatincirculation) throws Exception {
        ResultSet rs = null;
		int index = 1;
		stmt.setLong(index++, sqmatincirculation.getID());
		try {
			rs = stmt.executeQuery();
			// If no row has that ID, an SQLException with the NO_DATA_FOUND code is thrown instead
			// of leaving the object half filled.
			if (rs.next()) {
				// The ID in column 1 is already known, so reading restarts at column 2 using the
				// same column layout as getCollection.
				index = 2;
				long id8 = rs.getLong(index++);
				if (rs.wasNull())
					sqmatincirculation.setStatusQuoHeader(null);
				else
					sqmatincirculation.setStatusQuoHeader(new StatusQuoHeader(id8));
				long id9 = rs.getLong(index++);
				if (rs.wasNull())
					sqmatincirculation.setCustomer(null);
				else
					sqmatincirculation.setCustomer(new Customer(id9));
				long id10 = rs.getLong(index++);
				if (rs.wasNull())
					sqmatincirculation.setDepartment(null);
				else
					sqmatincirculation.setDepartment(new Department(id10));
				long id11 = rs.getLong(index++);
				if (rs.wasNull())
					sqmatincirculation.setDistributionPoint(null);
				else
					sqmatincirculation.setDistributionPoint(new DistributionPoint(id11));
				long id12 = rs.getLong(index++);
				if (rs.wasNull())
					sqmatincirculation.setProduct(null);
				else
					sqmatincirculation.setProduct(new Product(id12));
				long id13 = rs.getLong(index++);
				if (rs.wasNull())
					sqmatincirculation.setSizeDefinition(null);
				else
					sqmatincirculation.setSizeDefinition(new SizeDefinition(id13));
				long id14 = rs.getLong(index++);
				if (rs.wasNull())
					sqmatincirculation.setFinishingMethod(null);
				else
					sqmatincirculation.setFinishingMethod(new FinishingMethod(id14));
				sqmatincirculation.setQtyRented(rs.getLong(index++));
				sqmatincirculation.setQtyFreeSeason(rs.getLong(index++));
				sqmatincirculation.setQtyRentStop(rs.getLong(index++));
				sqmatincirculation.setVariationQtyRented(rs.getLong(index++));
				sqmatincirculation.setVariationQtyFreeSeason(rs.getLong(index++));
				sqmatincirculation.setVariationQtyRentStop(rs.getLong(index++));
				sqmatincirculation.setQtySample(rs.getLong(index++));
				sqmatincirculation.setVariationQtySample(rs.getLong(index++));
				sqmatincirculation.setSystemUserID(rs.getLong(index++));
				sqmatincirculation.setTimestamp(rs.getTimestamp(index++));
				sqmatincirculation.setQtyNominalStock(rs.getLong(index++));
				sqmatincirculation.setQtyLoan(rs.getLong(index++));
				sqmatincirculation.setQtyChargeableStock(rs.getLong(index++));
				sqmatincirculation.setQtyFreeOfCharge(rs.getLong(index++));
			} else
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        } finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Serves both create and store, because INSERT and UPDATE list the data columns in the same
	 * order and differ only in where the ID goes. For a create, the ID is parameter 1,
	 * STATUSQUOHEADER_ID is 2 and QTYFREEOFCHARGE is 22. For a store, STATUSQUOHEADER_ID is 1,
	 * QTYFREEOFCHARGE is 21 and the ID in the WHERE clause is 22. It returns the new ID on create
	 * and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID,
										 boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
        SQMatInCirculation sqmatincirculation = (SQMatInCirculation) po;
		if (createOperation) {
			try {
				// Any failure while fetching the next ID is replaced by an SQLException carrying
				// the localized msgFail_to_get_nextID text.
				id = getTableNextID(Transaction.getConnection(), "SQMATINCIRCULATION");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
            // The object takes the new ID before the insert runs, so it keeps that ID even if
            // executeUpdate then fails.
            sqmatincirculation.setID(id);
			stmt.setLong(index++, sqmatincirculation.getID());
		}
		// Each link that is null is bound as a NUMERIC NULL; otherwise its ID is bound. This
		// mirrors the wasNull handling on the read side.
		if (sqmatincirculation.getStatusQuoHeader() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, sqmatincirculation.getStatusQuoHeader().getID());
		if (sqmatincirculation.getCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, sqmatincirculation.getCustomer().getID());
		if (sqmatincirculation.getDepartment() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, sqmatincirculation.getDepartment().getID());
		if (sqmatincirculation.getDistributionPoint() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, sqmatincirculation.getDistributionPoint().getID());
		if (sqmatincirculation.getProduct() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, sqmatincirculation.getProduct().getID());
		if (sqmatincirculation.getSizeDefinition() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, sqmatincirculation.getSizeDefinition().getID());
		if (sqmatincirculation.getFinishingMethod() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, sqmatincirculation.getFinishingMethod().getID());
		stmt.setLong(index++, sqmatincirculation.getQtyRented());
		stmt.setLong(index++, sqmatincirculation.getQtyFreeSeason());
		stmt.setLong(index++, sqmatincirculation.getQtyRentStop());
		stmt.setLong(index++, sqmatincirculation.getVariationQtyRented());
		stmt.setLong(index++, sqmatincirculation.getVariationQtyFreeSeason());
		stmt.setLong(index++, sqmatincirculation.getVariationQtyRentStop());
		stmt.setLong(index++, sqmatincirculation.getQtySample());
		stmt.setLong(index++, sqmatincirculation.getVariationQtySample());
		// The audit user comes from the sysUserID argument and the timestamp from the server clock
		// at this moment. Whatever the object holds for these is ignored, and the object is not
		// updated with the values written.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index++, sqmatincirculation.getQtyNominalStock());
		stmt.setLong(index++, sqmatincirculation.getQtyLoan());
		stmt.setLong(index++, sqmatincirculation.getQtyChargeableStock());
		stmt.setLong(index++, sqmatincirculation.getQtyFreeOfCharge());

		// For a store, the row's own ID fills the final WHERE placeholder, after the 21 data
		// columns.
		if (!createOperation)
			stmt.setLong(index++, po.getID());
		int rows = stmt.executeUpdate();
		// An update that touches no row means the row no longer exists, which is reported as
		// NO_DATA_FOUND. An insert's row count is not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}

	/**
	 * Delegates to createOrStore in insert mode; the returned value is the ID taken from
	 * getTableNextID.
	 */
	public long create(PreparedStatement stmt, SQMatInCirculation po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	/**
	 * Delegates in update mode; the returned 0 is discarded.
	 */
	public void store(PreparedStatement stmt, SQMatInCirculation po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
	
	/**
	 * Lists the same 22 columns in the same order as getSQLSelectOneRecord, so getCollection and
	 * loadInfo can share one reading layout.
	 */
	private static String getSQLSelectAll() {
		return "select SQMATINCIRCULATION_ID, STATUSQUOHEADER_ID, CUSTOMER_LINK_ID, DEPARTMENT_LINK_ID, DISTRIBUTIONPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, QTYRENTED, QTYFREESEASON, QTYRENTSTOP, VARIATIONQTYRENTED, VARIATIONQTYFREESEASON, VARIATIONQTYRENTSTOP , QTYSAMPLE, VARIATIONQTYSAMPLE,SYSTEMUSER_ID, TIMESTAMP, QTYNOMINALSTOCK, QTYLOAN, QTYCHARGEABLESTOCK, QTYFREEOFCHARGE from SQMATINCIRCULATION where 0=0";
	}

	/**
	 * Has a single placeholder, the row ID, which loadInfo binds before executing.
	 */
	private static String getSQLSelectOneRecord() {
		return "select SQMATINCIRCULATION_ID, STATUSQUOHEADER_ID, CUSTOMER_LINK_ID, DEPARTMENT_LINK_ID, DISTRIBUTIONPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, QTYRENTED, QTYFREESEASON, QTYRENTSTOP, VARIATIONQTYRENTED, VARIATIONQTYFREESEASON, VARIATIONQTYRENTSTOP , QTYSAMPLE,  VARIATIONQTYSAMPLE, SYSTEMUSER_ID, TIMESTAMP, QTYNOMINALSTOCK, QTYLOAN, QTYCHARGEABLESTOCK, QTYFREEOFCHARGE from SQMATINCIRCULATION where SQMATINCIRCULATION_ID = ?";
	}

	/**
	 * The count passed to getParams must equal the 22 columns listed, and those columns must
	 * follow the order in which createOrStore binds them.
	 */
	private static String getSQLInsert() {
		return "insert into SQMATINCIRCULATION (SQMATINCIRCULATION_ID, STATUSQUOHEADER_ID, CUSTOMER_LINK_ID, DEPARTMENT_LINK_ID, DISTRIBUTIONPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, QTYRENTED, QTYFREESEASON, QTYRENTSTOP, VARIATIONQTYRENTED, VARIATIONQTYFREESEASON, VARIATIONQTYRENTSTOP, QTYSAMPLE, VARIATIONQTYSAMPLE, SYSTEMUSER_ID, TIMESTAMP, QTYNOMINALSTOCK, QTYLOAN, QTYCHARGEABLESTOCK, QTYFREEOFCHARGE ) values ( " + getParams(22) + " )";
	}

	/**
	 * The ID is the last placeholder, which is why createOrStore binds po.getID() only after all
	 * the data columns in store mode.
	 */
	private static String getSQLUpdate() {
		return "update SQMATINCIRCULATION set STATUSQUOHEADER_ID = ?, CUSTOMER_LINK_ID = ?, DEPARTMENT_LINK_ID = ?, DISTRIBUTIONPOINT_LINK_ID = ?, PRODUCT_LINK_ID = ?, SIZEDEFINITION_LINK_ID = ?, FINISHINGMETHOD_ID = ?, QTYRENTED = ?, QTYFREESEASON = ?, QTYRENTSTOP = ?, VARIATIONQTYRENTED = ?, VARIATIONQTYFREESEASON = ?, VARIATIONQTYRENTSTOP = ?, QTYSAMPLE = ?,  VARIATIONQTYSAMPLE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, QTYNOMINALSTOCK = ?, QTYLOAN = ?, QTYCHARGEABLESTOCK = ?, QTYFREEOFCHARGE = ? where SQMATINCIRCULATION_ID = ? ";
	}

	private static String getSQLDelete() {
		return "delete from SQMATINCIRCULATION where SQMATINCIRCULATION_ID = ? ";
	}

	/**
	 * Reads the audit columns of one row, and FOR UPDATE locks that row for the rest of the
	 * current transaction.
	 */
	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from SQMATINCIRCULATION where SQMATINCIRCULATION_ID = ? for update ";
	}
    /**
     * Passes null for customer activities, which turns off the product-group activity filter.
     */
    public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDate, Date toDate, int forYear, int forWeek, ArrayList subTypes) throws ServerArchipelException{
		return getLinesToInvoiceForCustomer(customerID, invoiceBusinessUnitID, fromDate, toDate, forYear, forWeek, subTypes, null);
    }
    /**
     * Builds the SQL for status quo lines to invoice for one customer. A non-null fromDate selects
     * a date range with toDate; otherwise year and week are used. An invoiceBusinessUnitID above
     * -1 adds a business-unit filter, subTypes adds an IN list, and non-empty customerActivities
     * joins PRODUCT and PRODUCTGROUP to filter by activity. Values are bound in the order the
     * clauses appear. For example, with a date range, unit 5, two subtypes and no activities,
     * parameters 1 and 2 are the dates, 3 is the customer, 4 is the unit, and 5 and 6 are the
     * subtypes.
     */
    public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDate, Date toDate, int forYear, int forWeek, ArrayList subTypes, ArrayList customerActivities) throws ServerArchipelException{
       Connection con = Transaction.getConnection();
       PreparedStatement stmt = null;
       ResultSet rs = null;
       boolean isInvoicedPerActivity = !(customerActivities == null || customerActivities.isEmpty());
       try {
           try {
               String sqlStatement = "select SQMC.SQMATINCIRCULATION_ID, SQMC.DISTRIBUTIONPOINT_LINK_ID, DIP.COSTCENTER_ID, " +
                                      "SQMC.PRODUCT_LINK_ID, SQMC.SIZEDEFINITION_LINK_ID, SQMC.FINISHINGMETHOD_ID, " +
					                  "SQH.STATUSQUOHEADER_ID, SQH.YEAR, SQH.WEEK, SQH.STATUSQUODATE, " +
					                  "SQMC.QTYRENTED, SQMC.QTYFREESEASON, SQMC.QTYRENTSTOP, SQMC.VARIATIONQTYRENTED, " +
					                  "SQMC.VARIATIONQTYFREESEASON, SQMC.VARIATIONQTYRENTSTOP,SQMC.QTYSAMPLE, SQMC.VARIATIONQTYSAMPLE " +
									  "from SQMATINCIRCULATION SQMC, STATUSQUOHEADER SQH, DISTRIBUTIONPOINT DIP ";
               // The product tables are only added to the FROM list when they are needed for the
               // activity join further down.
               sqlStatement += isInvoicedPerActivity ? " ,PRODUCT P ,PRODUCTGROUP PG " : " ";
               sqlStatement += "where SQMC.STATUSQUOHEADER_ID = SQH.STATUSQUOHEADER_ID and "+
                                (fromDate != null ? "SQH.STATUSQUODATE >= ? and SQH.STATUSQUODATE <= ? and " :
                                "SQH.YEAR = ? and SQH.WEEK = ? and ")+
                                "SQMC.CUSTOMER_LINK_ID = ? and "+
								(invoiceBusinessUnitID > -1 ? "SQH.INVOICEBUSINESSUNIT_ID = ? and " : "") +
                                "SQMC.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID ";
               if(subTypes != null && !subTypes.isEmpty()){
                   sqlStatement+= " and SQH.subtype in ( ? ";
                   StringBuilder sb = new StringBuilder(sqlStatement);
                   // One placeholder was already written, so size minus 1 more are appended; three
                   // subtypes give "( ? , ? , ? )".
                   for(int i=1;i<=subTypes.size()-1;i++)
                       sb.append(", ? ");
                   sqlStatement = sb.toString()+" ) ";
               }
               // The text from addMarksInSQLStatement must hold one placeholder per activity,
               // because that many activity IDs are bound below.
               sqlStatement += isInvoicedPerActivity ? " and SQMC.PRODUCT_LINK_ID  = P.PRODUCT_ID and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and\n PG.ACTIVITY_ID in "+addMarksInSQLStatement(customerActivities.size()) :" ";
               // The sort puts the weeks of one distribution point, product, size and finishing
               // method line next to each other, ordered by status quo date.
               sqlStatement += "order by SQH.INVOICEBUSINESSUNIT_ID, SQMC.DISTRIBUTIONPOINT_LINK_ID, SQMC.PRODUCT_LINK_ID, SQMC.SIZEDEFINITION_LINK_ID, SQMC.FINISHINGMETHOD_ID, SQH.STATUSQUODATE ";
               stmt = con.prepareStatement(sqlStatement);
               ArrayList result = new ArrayList();
               int index = 1;
               if(fromDate != null){
                  stmt.setDate(index++, fromDate);
                  stmt.setDate(index++, toDate);
               }
               else{
                  stmt.setInt(index++, forYear);
                  stmt.setInt(index++, forWeek);
               }
               stmt.setLong(index++, customerID);
			   if(invoiceBusinessUnitID > -1)
				stmt.setLong(index++, invoiceBusinessUnitID);
               if(subTypes != null && !subTypes.isEmpty()){
                   for(int i=0;i<=subTypes.size()-1;i++)
                       stmt.setInt(index++,((Integer) subTypes.get(i)).intValue());
               }
               if(isInvoicedPerActivity){
                   Iterator cua = customerActivities.iterator();
                   while(cua.hasNext())
                   stmt.setLong(index++, ((CustomerActivities)cua.next()).getActivity().getID());
               }
               rs = stmt.executeQuery();
               while (rs.next()) {
                   // Builds shells that carry only the selected columns. The cost center found
                   // through the distribution point join is attached to the distribution point,
                   // and year, week and date are attached to the header. Customer and department
                   // are not set on these objects.
                   SQMatInCirculation sqmc = new SQMatInCirculation(rs.getLong(1));
                   sqmc.setDistributionPoint(new DistributionPoint(rs.getLong(2)));
                   sqmc.getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(3)));
                   sqmc.setProduct(new Product(rs.getLong(4)));
                   sqmc.setSizeDefinition(new SizeDefinition(rs.getLong(5)));
                   sqmc.setFinishingMethod(new FinishingMethod(rs.getLong(6)));
                   sqmc.setStatusQuoHeader(new StatusQuoHeader(rs.getLong(7)));
                   sqmc.getStatusQuoHeader().setYear(rs.getInt(8));
                   sqmc.getStatusQuoHeader().setWeek(rs.getInt(9));
                   sqmc.getStatusQuoHeader().setStatusQuoDate(rs.getDate(10));
                   sqmc.setQtyRented(rs.getLong(11));
                   sqmc.setQtyFreeSeason(rs.getLong(12));
                   sqmc.setQtyRentStop(rs.getLong(13));
                   sqmc.setVariationQtyRented(rs.getLong(14));
                   sqmc.setVariationQtyFreeSeason(rs.getLong(15));
                   sqmc.setVariationQtyRentStop(rs.getLong(16));
                   sqmc.setQtySample(rs.getLong(17));
                   sqmc.setVariationQtySample(rs.getLong(18));
                   result.add(sqmc);
               }
               return result;
           }
           catch (Exception e) {
               // After the handler runs, null is returned, so callers receive no partial list.
               ExceptionHandlerServer.handle(e);
               return null;
           }
       }
       finally {
               DbUtils.close(rs, stmt);
       }
   }

   /**
    * Returns one object whose qtyRented is a summed quantity for a distribution point, product,
    * size and finishing method over the headers chosen by sqProcessHelper. It returns null when
    * the invoice period contains no week end. If the helper already returned a SQMatInCirculation,
    * that object is returned as it is.
    */
   public SQMatInCirculation getCurrentOrPreviousRecord(SQProcessHelper sqProcessHelper, int year, int week, long dipID, long productID, long sizeDefID, long finMethID, boolean alsoCurrent, long invoiceBusinessUnitID, ArrayList sizesAlreadyInvoiced, boolean firstWeekMonthlyInvoice, boolean useReference, Date invoiceStartDate, Date invoiceEndDate) throws ServerArchipelException{
       Connection con = Transaction.getConnection();
       PreparedStatement stmt = null;
       ResultSet rs = null;
	   // Starts with qtyRented set to 0 and is passed to the helper, which may return it directly
	   // instead of SQL text.
	   SQMatInCirculation sqMatInCirculation = new SQMatInCirculation();
       sqMatInCirculation.setQtyRented(0);
       try {
           String sqlStatement;
           sqlStatement = "";
           // The helper is given invoiceStartDate only when alsoCurrent is true, and null
           // otherwise.
           Object sqHeaderInClauseOrSQMatInCirculation = sqProcessHelper.getSQHeaderInClause(sqMatInCirculation, alsoCurrent, invoiceBusinessUnitID, year, week, firstWeekMonthlyInvoice, useReference, alsoCurrent ? invoiceStartDate : null);
		   if(ABSServerUtils.getNoWeeksEndsInBetween(invoiceStartDate, invoiceEndDate) <= 0)
			   return null;
           if(sqHeaderInClauseOrSQMatInCirculation instanceof SQMatInCirculation)
			   return (SQMatInCirculation) sqHeaderInClauseOrSQMatInCirculation;
           // The fragment is placed right after "where" and before the next condition, so it has
           // to supply its own trailing conjunction.
           String sqHeaderInClause = (String) sqHeaderInClauseOrSQMatInCirculation;
           // The size filter is chosen in one of three ways. A sizeDefID other than -1 matches
           // that size exactly. Otherwise a non-empty sizesAlreadyInvoiced limits the sum to those
           // sizes. If neither applies, there is no size filter and quantities are summed over all
           // sizes.
           sqlStatement = "select sum(QTYRENTED)"+
						  "from SQMATINCIRCULATION " +
						  "where " + sqHeaderInClause +
						  "DISTRIBUTIONPOINT_LINK_ID = ? and PRODUCT_LINK_ID = ? and " +
						  (sizeDefID != -1l ? "SIZEDEFINITION_LINK_ID = ? and " :
                           ((sizesAlreadyInvoiced != null && !sizesAlreadyInvoiced.isEmpty())
                                    ? getEquivalentINStatement("SIZEDEFINITION_LINK_ID", sizesAlreadyInvoiced, true, false)+" AND "
                                    : " ") ) +
						  "FINISHINGMETHOD_ID = ? ";

           stmt = con.prepareStatement(sqlStatement);
           int index = 1;
           stmt.setLong(index++, dipID);
           stmt.setLong(index++, productID);
		   // Binding follows the same three-way choice, with one placeholder per size in
		   // sizesAlreadyInvoiced.
		   if(sizeDefID != -1l)
				stmt.setLong(index++, sizeDefID);
           else if(sizesAlreadyInvoiced != null && !sizesAlreadyInvoiced.isEmpty()){
               for(int i=0;i<sizesAlreadyInvoiced.size();i++){
                    stmt.setLong(index++, ((SizeDefinition)sizesAlreadyInvoiced.get(i)).getID());
               }
           }
           stmt.setLong(index++, finMethID);
           rs = stmt.executeQuery();
           // An aggregate without GROUP BY always returns one row; when nothing matches, the sum
           // is NULL, and getLong turns that into a qtyRented of 0.
           if(rs.next()){
        	   sqMatInCirculation.setQtyRented(rs.getLong(1));
           }
		   return sqMatInCirculation;
       }
       catch (Exception e) {
           ExceptionHandlerServer.handle(e);
           return null;
       }
       finally {
               DbUtils.close(rs, stmt);
       }
   }

   /**
    * Looks for the most recent earlier status quo entry with the same distribution point, product,
    * size and finishing method in the session's current business unit. The rows are sorted by date
    * descending, so only the first one is used. The input must have its header, distribution
    * point, product, size and finishing method set.
    */
   public SQMatInCirculation getPreviousRecord(SQMatInCirculation sqMatInCirculation) throws ServerArchipelException{
       Connection con = Transaction.getConnection();
       PreparedStatement stmt = null;
       ResultSet rs = null;
       try {
           String sqlStatement;
           sqlStatement = "select SQMC.SQMATINCIRCULATION_ID " +
                          "from SQMATINCIRCULATION SQMC, STATUSQUOHEADER SQH " +
                          "where SQMC.STATUSQUOHEADER_ID = SQH.STATUSQUOHEADER_ID and " +
                          "SQH.STATUSQUODATE < ? and SQH.INVOICEBUSINESSUNIT_ID = ? and " +
                          "SQMC.DISTRIBUTIONPOINT_LINK_ID = ? and SQMC.PRODUCT_LINK_ID = ? and " +
                          "SQMC.SIZEDEFINITION_LINK_ID = ? and SQMC.FINISHINGMETHOD_ID = ?  "+
                          "order by SQH.STATUSQUODATE desc";
           stmt = con.prepareStatement(sqlStatement);
           ArrayList result = new ArrayList();
           stmt.setDate(1, sqMatInCirculation.getStatusQuoHeader().getStatusQuoDate());
		   // The business unit comes from the session, not from the given record's header.
		   stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());
           stmt.setLong(3, sqMatInCirculation.getDistributionPoint().getID());
           stmt.setLong(4, sqMatInCirculation.getProduct().getID());
           stmt.setLong(5, sqMatInCirculation.getSizeDefinition().getID());
           stmt.setLong(6, sqMatInCirculation.getFinishingMethod().getID());
           rs = stmt.executeQuery();
           if(rs.next()){
               SQMatInCirculation previousSQMatInCirculation = new SQMatInCirculation(rs.getLong(1));
               // The single-argument loadInfo fills the found record from its ID. Its distribution
               // point is then an ID-only shell, so the input's cost center is copied onto it.
               loadInfo(previousSQMatInCirculation);
               previousSQMatInCirculation.getDistributionPoint().setCostCenter(sqMatInCirculation.getDistributionPoint().getCostCenter());
               return previousSQMatInCirculation;
           }
       }
       catch (Exception e) {
           ExceptionHandlerServer.handle(e);
           return null;
       }
       finally {
               DbUtils.close(rs, stmt);
       }
       // Reached when no earlier entry exists.
       return null;
   }

   /**
    * Looks for a row with the same header, distribution point, product, size and finishing method.
    * The first match is returned fully loaded, or null when there is none. A record that is
    * already stored matches itself, so the result can carry the input's own ID.
    */
   public SQMatInCirculation getDuplicateRecord(SQMatInCirculation sqMatInCirculation) throws ServerArchipelException{
       Connection con = Transaction.getConnection();
       PreparedStatement stmt = null;
       ResultSet rs = null;
       try {
           String sqlStatement;
           sqlStatement = "select SQMC.SQMATINCIRCULATION_ID " +
                          "from SQMATINCIRCULATION SQMC " +
                          "where SQMC.STATUSQUOHEADER_ID =  ? and "+
                          "SQMC.DISTRIBUTIONPOINT_LINK_ID = ? and SQMC.PRODUCT_LINK_ID = ? and " +
                          "SQMC.SIZEDEFINITION_LINK_ID = ? and SQMC.FINISHINGMETHOD_ID = ?  ";
           stmt = con.prepareStatement(sqlStatement);
           stmt.setLong(1, sqMatInCirculation.getStatusQuoHeader().getID());
           stmt.setLong(2, sqMatInCirculation.getDistributionPoint().getID());
           stmt.setLong(3, sqMatInCirculation.getProduct().getID());
           stmt.setLong(4, sqMatInCirculation.getSizeDefinition().getID());
           stmt.setLong(5, sqMatInCirculation.getFinishingMethod().getID());
           rs = stmt.executeQuery();
           if(rs.next()){
               SQMatInCirculation previousSQMatInCirculation = new SQMatInCirculation(rs.getLong(1));
               loadInfo(previousSQMatInCirculation);
               return previousSQMatInCirculation;
           }
       }
       catch (Exception e) {
           ExceptionHandlerServer.handle(e);
           return null;
       }
       finally {
           DbUtils.close(rs, stmt);
       }
       return null;
   }

}
