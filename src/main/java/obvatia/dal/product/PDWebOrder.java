/*
 * Maps web orders to and from the WEBORDER table and runs the order-related queries used by the
 * web ordering pages. Basic create, store, load and lock go through the inherited persistence
 * flow: the constructor fills in the SQL strings, and loadInfo and createOrStore bind columns in
 * the same fixed order those strings list them. Every other method takes the connection of the
 * current Transaction, builds its own SQL, binds parameters by running index, and closes its
 * statement and result set in a finally block. Some queries rework the stored status in memory,
 * from packing-note state and order deadlines, before returning the orders.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WebOrder;
import obvatia.bl.product.WebOrderLine;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.delivery.IPDOrderDeadLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Column order is shared by all the SQL builder methods below, loadInfo, getCollection and
 * createOrStore, so adding or moving a column means changing all of them together.
 */
@Repository
public final class PDWebOrder extends PersistenceDelegate<WebOrder> implements IPDWebOrder {

	
	/**
	 * Looked up once per order by getAllWebOrders to get the order deadline for a plant and
	 * delivery date; it must be set before that method is called.
	 */
	private IPDOrderDeadLine pdOrderDeadLine;
	/**
	 * Supplies the size ID that createWebOrdersLinesForDistributionPoint binds as the wildcard
	 * size in its product-list join.
	 */
	private IPDSizeDefinition pdSizeDefinition;
	/**
	 * Resolves a product-list-per-distribution-point ID from distribution point, product, size and
	 * finishing method, which is needed to ask the database for a line's maximum order quantity.
	 */
	private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;

	/**
	 * Default constructor, initializing SQL Statements
	 */
	public PDWebOrder() {
		// These inherited statement fields are what the base class prepares for create, store,
		// remove, load and lock, so each must follow the parameter layout that createOrStore and
		// loadInfo expect.
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Returns every WEBORDER row that matches the criteria, with links to business unit, customer
	 * and web users set as ID-only objects. The base select ends in "where 0=0", so a non-null
	 * condition from getSQLWhere can simply be added with " AND ". Variables are bound only when
	 * such a condition exists. If an exception reaches ExceptionHandlerServer.handle and it
	 * returns, the result is null when the failure came before the query ran, and otherwise holds
	 * the rows read so far.
	 */
	@Override
	public ArrayList<WebOrder> getCollection(SelectionCriteria sc) throws ServerArchipelException {

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WebOrder> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if ( sqlWhere != null ) {
				sqlStatement = sqlStatement.concat( " AND " + sqlWhere );
			}
			stmt = con.prepareStatement( sqlStatement );
			if ( sqlWhere != null ) {
				doBindVariables( stmt , sc );
			}
			rs = stmt.executeQuery();
			// The fetch size is used only as a starting capacity; the list still grows past it.
			al = new ArrayList<WebOrder>( rs.getFetchSize() );
			while (rs.next()) {
				long id = rs.getLong(1);
				// Column 1 is the ID, so the index starts at 1 and is pre-incremented; the first
				// field read comes from column 2.
				int index=1;
								
				// Create new object
				WebOrder weborder = new WebOrder( id );
				
				weborder.setWebOrderNumber(rs.getLong(++index));				
				weborder.setProcessingBusinessUnit(new BusinessUnit(rs.getLong(++index)));				
				weborder.setCustomer(new Customer(rs.getLong(++index)));				
				weborder.setOrderEntryDate(rs.getDate(++index));				
				weborder.setDeliveryDate(rs.getDate(++index));				
				weborder.setCustomerReference(rs.getString(++index));				
				weborder.setOverruleDelStd(rs.getString(++index));
				weborder.setStatus(rs.getInt(++index));				
				weborder.setCreationWebUser(new WEBUser(rs.getLong(++index)));				
				weborder.setWebUser(new WEBUser(rs.getLong(++index)));				
				weborder.setOrigin(rs.getInt(++index));				
				weborder.setSystemUserID(rs.getLong(++index));				
				weborder.setTimestamp(rs.getTimestamp(++index));				
				al.add(weborder);
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/**
	 * Fills an existing order from the single-row LOAD statement, binding its ID as the only
	 * parameter. When no row is found it throws an SQLException carrying NO_DATA_FOUND as the
	 * vendor code, so callers can tell a missing order from other database errors.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, WebOrder weborder) throws Exception {
		int index=1;
		stmt.setLong(1, weborder.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			
			// Column 1 repeats the ID already on the object, so reading starts at column 2, in the
			// same order as getSQLSelectOneRecord lists the columns.
			index=2;
			weborder.setWebOrderNumber(rs.getLong(index++));
			weborder.setProcessingBusinessUnit(new BusinessUnit(rs.getLong(index++)));
			weborder.setCustomer(new Customer(rs.getLong(index++)));
			weborder.setOrderEntryDate(rs.getDate(index++));
			weborder.setDeliveryDate(rs.getDate(index++));
			weborder.setCustomerReference(rs.getString(index++));
			weborder.setOverruleDelStd(rs.getString(index++));
			weborder.setStatus(rs.getInt(index++));
			weborder.setCreationWebUser(new WEBUser(rs.getLong(index++)));
			weborder.setWebUser(new WEBUser(rs.getLong(index++)));
			weborder.setOrigin(rs.getInt(index++));
			weborder.setSystemUserID(rs.getLong(index++));
			weborder.setTimestamp(rs.getTimestamp(index++));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Shared binder for the insert and update statements, whose parameters differ only in where
	 * the ID goes. The processing business unit, customer, creation web user and web user must be
	 * non-null, because their IDs are read without a check. The system user and timestamp columns
	 * are always overwritten with the given user and the current time. The new ID is returned on
	 * create; store returns 0.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		long id=0;
		int index=1;
		WebOrder weborder = (WebOrder)po;
		if (createOperation) {
			try {
				// The new primary key comes from getTableNextID for WEBORDER and is written back
				// onto the order before binding, so the caller sees the same ID that is inserted.
				// Any failure here is reported with the "msgFail_to_get_nextID" message, and the
				// original cause is not kept.
				id = getTableNextID(Transaction.getConnection(), "WEBORDER");
			} catch(Exception ex) {
				throw new SQLException( getResourceBundle().getString("msgFail_to_get_nextID") );
			}
			weborder.setID(id);
			stmt.setLong(1, weborder.getID() );
			// For insert, parameter 1 holds the ID, so the fields start at 2 and end at 14,
			// matching getParams(14). For update, they start at 1 and the ID goes last, at 14, as
			// the WHERE value.
			index++;
		}
		stmt.setLong(index++, weborder.getWebOrderNumber());
		stmt.setLong(index++, weborder.getProcessingBusinessUnit().getID());
		stmt.setLong(index++, weborder.getCustomer().getID());
		stmt.setDate(index++, weborder.getOrderEntryDate());
		stmt.setDate(index++, weborder.getDeliveryDate());
		stmt.setString(index++, weborder.getCustomerReference());
		stmt.setString(index++, weborder.getOverruleDelStd());
		stmt.setInt(index++, weborder.getStatus());
		stmt.setLong(index++, weborder.getCreationWebUser().getID());
		stmt.setLong(index++, weborder.getWebUser().getID());
		stmt.setInt(index++, weborder.getOrigin());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		int rows = stmt.executeUpdate();
		// An update that touches no rows means the order no longer exists; this is reported with
		// the same NO_DATA_FOUND code that loadInfo uses.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, WebOrder po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}	

	@Override
	public void store(PreparedStatement stmt, WebOrder po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}	

	/* (non-Javadoc)
	 * @see obvatia.dal.product.IPDWebOrder#getAllWebOrdersMinInfoForCustomerAndDate(long, java.sql.Date)
	 * creturn ArrayList - WebOrder objects with ID, deliveryDate, webOrderNumber, customerReference
	 */
	@Override
	public ArrayList<WebOrder> getAllWebOrdersMinInfoForCustomerAndDate(long customerId, Date deliveryDate)
											 throws  ServerArchipelException {
		// The delivery date is compared with plain equality, with no trunc(), so a stored value
		// must match the parameter exactly to be found. Each result takes its delivery date from
		// the argument instead of reading it back.
		ArrayList<WebOrder> data = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection con = Transaction.getConnection();
			String sqlStatement = 
					" SELECT wo.weborder_id, wo.webordernumber, wo.customerreference \n" +
					" FROM weborder wo \n" +
					" WHERE wo.customer_link_id = ? \n" +
					"      AND wo.deliverydate = ? \n" +
					" ORDER BY wo.webordernumber ASC ";
			stmt = con.prepareStatement( sqlStatement );
			int idx = 1;
			stmt.setLong( idx++, customerId);
			stmt.setDate( idx++, deliveryDate);
			WebOrder wo = null;
			data = new ArrayList<WebOrder>();
			rs = stmt.executeQuery();
			while (rs.next()) {
				idx = 1;
				wo = new WebOrder( rs.getLong(idx++) );
				wo.setDeliveryDate(deliveryDate);
				wo.setWebOrderNumber(rs.getLong(idx++));
				wo.setCustomerReference(rs.getString(idx++));
				data.add(wo);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return data;
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.product.IPDWebOrder#getAllWebOrderDepartmentsMinInfoForWeb(long, long, java.sql.Date)
	 * creturn ArrayList - Department objects with ID, number, description
	 */
	@Override
	public ArrayList<Department> getAllWebOrderDepartmentsMinInfoForWeb(long customerId, long webUserId,
																  Date deliveryDate) throws  ServerArchipelException {
		// Lists the customer's departments that have at least one web order line for the given
		// delivery date, reached through the line's distribution point. When webUserId is
		// positive, the list is further limited to departments linked to that user. Results are
		// sorted by department number.
		ArrayList<Department> data = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection con = Transaction.getConnection();
			String sqlStatement = 
					" SELECT d.department_id, d.departmentnumber, d.description \n" +
					" FROM department d \n" +
					" WHERE d.customer_id = ? \n";
			        // With webUserId 0 or below this subquery is left out and its placeholder with
			        // it, so only customer and date are bound; for example, customerId 10,
			        // webUserId 0 binds ?1=10 and ?2=date.
			        if (webUserId > 0) {
			        	sqlStatement += "      AND EXISTS (SELECT 1 FROM webuserdepartment wud, webusercustomer wuc \n"+
			    								"                  WHERE wud.webusercustomer_id = wuc.webusercustomer_id \n"+
			    								"                        AND wuc.webuser_id = ? \n" +
			    								"                        AND wud.department_id = d.department_id) \n";
					}
			        sqlStatement += "      AND EXISTS (SELECT 1 FROM weborder wo, weborderline wol, distributionpoint dp \n"+
												 "                  WHERE wo.weborder_id = wol.weborder_id \n"+
												 "                        AND wol.distributionpoint_link_id = dp.distributionpoint_id \n"+
												 "                        AND dp.department_id = d.department_id \n"+
												 "                        AND wo.customer_link_id = d.customer_id \n" +
												 "                        AND wo.deliverydate = trunc(?)) \n" +
					" ORDER BY d.departmentnumber ASC ";
			stmt = con.prepareStatement( sqlStatement );
			int idx = 1;
			stmt.setLong( idx++, customerId);
			if (webUserId > 0) {
				stmt.setLong( idx++, webUserId);
			}
			// The date placeholder is always the last one, so its index is 2 or 3 depending on
			// whether the user filter was added.
			stmt.setDate( idx++, deliveryDate);
			Department d = null;
			data = new ArrayList<Department>();
			rs = stmt.executeQuery();
			while (rs.next()) {
				idx = 1;
				d = new Department( rs.getLong(idx++) );
				d.setNumber(rs.getLong(idx++));
				d.setDescription(rs.getString(idx++));
				data.add(d);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return data;
	}

	/**
	 * Returns the customer's orders with the given status and a delivery date from now on, each
	 * fully reloaded through loadInfo and given its lines. Each order costs several extra round
	 * trips: the reload, the line query and a deadline lookup. Subquery 4 is non-null when a line
	 * has a packing note whose PN status is not code '30' or '40'. Subquery 5 is non-null when a
	 * line has a packing note with PN status code '30'.
	 */
	@Override
	public ArrayList getAllWebOrders(long customerID, long webUserLanguageID, int status, long webPlantID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = "select wo.weborder_id,\n"+
			                      "       (select dd.description\n"+
			      	              "          from day_desc dd\n"+
			                      "         where dd.language_id = ?\n"+
			                      "           and dd.day_id = GETABSDAYNUMBER(wo.deliverydate)),\n"+
			                      "       (select wu.loginname\n"+
			                      "          from webuser wu\n"+
			                      "         where wu.webuser_id = wo.webuser_id),\n"+
			                      "       (select max(1)\n" +
			                      "           from weborderline wl, deliveryvariations dv, packingnote pn \n"+
			                      "           where dv.weborderline_id = wl.weborderline_id\n"+
			                      "           and wl.weborder_id = wo.weborder_id\n"+
			                      "           and dv.packingnote_id > 0\n"+
			                      "           and pn.packingnote_id = dv.packingnote_id \n"+
			                      "           and pn.status_id not in (select s.status_id\n"+
 			                      "                                   from status s\n"+
			                      "                                  where s.statustype = 'PN'\n"+			                      
			                      "                                      and s.code in ('30', '40'))),\n"+
			                      "       (select max(1)\n"+
			                      "         from weborderline wl, deliveryvariations dv, packingnote pn\n"+
			                      "         where dv.weborderline_id = wl.weborderline_id\n"+
			                      "         and wl.weborder_id = wo.weborder_id\n"+
			                      "         and pn.packingnote_id = dv.packingnote_id\n"+
			                      "         and pn.status_id = (select s.status_id\n"+
			                      "                         from status s\n"+
			                      "                        where s.statustype = 'PN'\n"+
			                      "                          and s.code = '30')\n"+
			                      " )\n"+
			                      "  from weborder wo\n"+
			                      " where wo.deliverydate >= ?\n"+
			                      "   and wo.customer_link_id = ?\n"+
			                      "   and wo.status = ? \n"+
			                      "  order by wo.deliverydate, wo.webordernumber";
			
			int i = 1;
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( i++, webUserLanguageID);
			// The lower bound is the current time, so orders whose delivery date is stored as
			// midnight today are left out for the rest of the day.
			stmt.setDate( i++, new Date(System.currentTimeMillis() ));
			stmt.setLong( i++, customerID);
			stmt.setInt( i++, status);
			rs = stmt.executeQuery();
			al = new ArrayList( rs.getFetchSize() );
			while (rs.next()) {
				WebOrder webOrder = new WebOrder(rs.getLong(1));
				loadInfo(webOrder);
				// loadInfo has already replaced the customer and web user with ID-only objects, so
				// the day description from column 2 goes on that fresh customer's remark, and the
				// login name goes on the fresh web user.
				webOrder.getCustomer().setRemark( rs.getString(2) );  				
				String loginName = rs.getString(3);
				if (!rs.wasNull()) {
					webOrder.getWebUser().setLoginName( loginName );
				}
				// The packing-note checks are applied only when status 1 was asked for. Subquery 4
				// takes precedence: an order with both kinds of packing note becomes 2, not 3.
				if (status == 1) {
					int dv = rs.getInt(4);
					if (!rs.wasNull()) {
						webOrder.setStatus( 2 );
					} else {
						dv = rs.getInt(5);
						if (!rs.wasNull()) {
							webOrder.setStatus( 3 );
						}
					}
				}
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition( "WEBORDER_ID", SelectionCriteria.EQUAL, webOrder.getID(), SelectionCriteria.AND);
				webOrder.setWebOrderLines( genericGetAll( sc, WebOrderLine.class ) );
				//Set Late Status
				Timestamp deadline = pdOrderDeadLine.getOrderDeadLine(webPlantID, webOrder.getDeliveryDate());
				// This check runs for every status, so an order past its plant deadline ends up as
				// 5 even if it was just changed to 2 or 3. With no deadline configured, the status
				// is left as it is.
				if (deadline != null) {
					Timestamp sysTimestamp = new Timestamp( System.currentTimeMillis() );
					if (ABSDateUtils.compareTimestamps( sysTimestamp, deadline, false) > 0) {
						webOrder.setStatus(5);
					}
				}
				al.add( webOrder );
			}
		} catch (ServerArchipelException | SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.product.IPDWebOrder#revokeConfirmationPerWebOrders(java.util.ArrayList, long)
	 */
	@Override
	public ArrayList<WebOrder> revokeConfirmationPerWebOrders(ArrayList<WebOrder> orders, long webUserID) throws ServerArchipelException {
		// Orders that have a packing note with origin 0 are returned as failures and keep their
		// status. Orders not at status 1 are neither changed nor reported.
		ArrayList<WebOrder> failedWebOrders = new ArrayList<WebOrder>();
		
		Iterator<WebOrder> it = orders.iterator();
		// The IDs are inlined into the delete's IN list as comma-separated numbers; the trailing
		// comma is cut off by the substring below.
		StringBuilder sb = new StringBuilder("");
		while (it.hasNext()) {
			WebOrder order = it.next();
			sb.append(order.getID() + ",");
		}
		
		Connection con = null;
		PreparedStatement stmt = null;
		PreparedStatement stmt2 = null;
		ResultSet rs = null;
		try {
			con = Transaction.getConnection();
			// remove the deliveryvariations of the confirmed orders without confirmed shippinginstructions
			String sql = "delete deliveryvariations \n" +
					"where deliveryvariations.weborderline_id in\n" +
					"       (select WOL.WEBORDERLINE_ID\n" +
					"          from WEBORDER     WO,\n" +
					"               WEBORDERLINE WOL\n" +
					"         where WOL.WEBORDER_ID = WO.WEBORDER_ID "+
					"          and WO.STATUS =1\n" +
					"           and WO.WEBORDER_ID in ("+sb.substring(0,sb.length()-1)+")\n" +
					"           and not exists (select 1\n" +
					"                  from weborderline wl, deliveryvariations dv, packingnote pn\n" +
					"                 where dv.weborderline_id = wl.weborderline_id\n" +
					"                   and dv.packingnote_id = pn.packingnote_id\n" +
					"                   and wl.weborder_id = WO.WEBORDER_ID\n" +
					"                   and dv.packingnote_id > 0\n" +
					"                   and pn.origin = 0))" ;

			// The delete runs before the per-order loop. It uses the same "no origin-0 packing
			// note" test as the update, so it removes delivery variations only from orders the
			// loop will then set back to status 0.
			stmt = con.prepareStatement( sql );
			stmt.executeUpdate();
			// The statement variable is reused for the check query, so the delete statement is
			// closed here before it is replaced.
			DbUtils.close( stmt );

			// select confirmed shippinginstructions
			String sql2 = "(select 1\n" +
					"  from weborderline wl, deliveryvariations dv, packingnote pn\n" +
					" where dv.weborderline_id = wl.weborderline_id\n" +
					"   and dv.packingnote_id = pn.packingnote_id\n" +
					"   and wl.weborder_id = ?\n" +
					"   and dv.packingnote_id > 0\n" +
					"   and pn.origin = 0) \n" ;
			// update status only if not shippinginstructions is confirmed
			String updateOrder = "update WEBORDER set WEBORDER.Status=0, \n"+ 
                                 " WEBORDER.webuser_id = ?, WEBORDER.systemuser_id = ?, WEBORDER.timestamp = ? \n"+
			                     "where WEBORDER.weborder_id = ? \n" +
					             "  and WEBORDER.STATUS =1 \n"+
					             " and not exists \n" +
					             "(select 1\n" +
					             "  from weborderline wl, deliveryvariations dv, packingnote pn\n" +
					             " where dv.weborderline_id = wl.weborderline_id\n" +
					             "   and dv.packingnote_id = pn.packingnote_id\n" +
					             "   and wl.weborder_id = WEBORDER.weborder_id\n" +
					             "   and dv.packingnote_id > 0\n" +
					             "   and pn.origin = 0) \n";

			Iterator<WebOrder> it2 = orders.iterator();
			stmt = con.prepareStatement( sql2 );
			stmt2 = con.prepareStatement( updateOrder );
			while (it2.hasNext()) {
				WebOrder webOrder = it2.next();
				stmt.setLong( 1, webOrder.getID() );
				// The previous order's result set is closed before the reused check statement runs
				// again.
				DbUtils.close( rs );
				rs = stmt.executeQuery();
				// No row means no origin-0 packing note exists, so the status update can run. The
				// update repeats that test and also requires status 1 in its own WHERE.
				if ( !rs.next() ) { 
					stmt2.setLong( 1, webUserID );
					// The web user that is passed in is stored as the order's web user, and the
					// system user comes from the session profile, not from a parameter.
					stmt2.setLong( 2, getSession().getSysUserProfile().getID() );
					stmt2.setTimestamp( 3, new Timestamp( System.currentTimeMillis() ) );
					stmt2.setLong( 4, webOrder.getID() );
					stmt2.executeUpdate();	
				}
				else {
					failedWebOrders.add(webOrder);
				}
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
            // After the handler returns, the whole transaction is rolled back, including the
            // earlier delete, so a failure part-way leaves no order half revoked.
            Transaction.rollback();
		} finally {
			DbUtils.close(rs, stmt);
			DbUtils.close( stmt2 );
		}
		return failedWebOrders;

	}
	
	/**
	 * Used by getCollection; the "0=0" condition is always true and exists so extra conditions can
	 * be appended with " AND ". Its column order must match the reads in getCollection.
	 */
	private static String getSQLSelectAll() {
	    return "select WEBORDER_ID, " +		   
					   "WEBORDERNUMBER, " +
					   "PROCESSINGBUSINESSUNIT_ID, " +
					   "CUSTOMER_LINK_ID, " +
					   "ORDERENTRYDATE, " +
					   "DELIVERYDATE, " +
					   "CUSTOMERREFERENCE, " +
					   "OVERRULEDELSTD, " +
					   "STATUS, " +
					   "CREATIONWEBUSER_ID, " +
					   "WEBUSER_ID, " +
					   "ORIGIN, " +
					   "SYSTEMUSER_ID, " +
					   "TIMESTAMP" +
				" from WEBORDER where 0=0";
	}
	/**
	 * Its single placeholder is the WEBORDER_ID that loadInfo binds at index 1.
	 */
	private static String getSQLSelectOneRecord() {
	    return "select WEBORDER_ID, " +
					   "WEBORDERNUMBER, " +
					   "PROCESSINGBUSINESSUNIT_ID, " +
					   "CUSTOMER_LINK_ID, " +
					   "ORDERENTRYDATE, " +
					   "DELIVERYDATE, " +
					   "CUSTOMERREFERENCE, " +
					   "OVERRULEDELSTD, " +
					   "STATUS, " +
					   "CREATIONWEBUSER_ID, " +
					   "WEBUSER_ID, " +
					   "ORIGIN, " +
					   "SYSTEMUSER_ID, " +
					   "TIMESTAMP" +
				" from WEBORDER where WEBORDER_ID = ?";
	}
	/**
	 * Fourteen placeholders, one for each listed column, with WEBORDER_ID first; createOrStore
	 * binds them in this order when creating.
	 */
	private static String getSQLInsert() {
	    return "insert into WEBORDER " +
			   "(WEBORDER_ID, " +			   
			   "WEBORDERNUMBER, " +
			   "PROCESSINGBUSINESSUNIT_ID, " +
			   "CUSTOMER_LINK_ID, " +
			   "ORDERENTRYDATE, " +
			   "DELIVERYDATE, " +
			   "CUSTOMERREFERENCE, " +
			   "OVERRULEDELSTD, " +
			   "STATUS, " +
			   "CREATIONWEBUSER_ID, " +
			   "WEBUSER_ID, " +
			   "ORIGIN, " +
			   "SYSTEMUSER_ID, " +
			   "TIMESTAMP" +
			   " ) values ( " + getParams(14) + " )";
	}
	/**
	 * Thirteen SET placeholders followed by the ID in the WHERE clause, fourteen in all;
	 * createOrStore binds the ID last when storing.
	 */
	private static String getSQLUpdate() {
	    return "update WEBORDER set " +
			   "WEBORDERNUMBER = ?, " +
			   "PROCESSINGBUSINESSUNIT_ID = ?, " +
			   "CUSTOMER_LINK_ID = ?, " +
			   "ORDERENTRYDATE = ?, " +
			   "DELIVERYDATE = ?, " +
			   "CUSTOMERREFERENCE = ?, " +
			   "OVERRULEDELSTD = ?, " +
			   "STATUS = ?, " +
			   "CREATIONWEBUSER_ID = ?, " +
			   "WEBUSER_ID = ?, " +
			   "ORIGIN = ?, " +
			   "SYSTEMUSER_ID = ?, " +
			   "TIMESTAMP = ? " +
			   " where WEBORDER_ID = " + "?" + " " ;
	}
	private static String getSQLDelete() {
	    return "delete from WEBORDER where WEBORDER_ID = ? ";
	}
	/**
	 * Locks the row with FOR UPDATE and returns its last system user and timestamp for the base
	 * class.
	 */
	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from WEBORDER where WEBORDER_ID = ? for update ";
	}

	/**
	 * Turns a comma-separated list of merchandise types into one value per placeholder. A null
	 * list gives a single null value, so the IN clause still has one placeholder and matches
	 * nothing. Commas always separate values, even inside quotes. For example "'A', 'B''C'" gives
	 * A and B'C: spaces are trimmed, an enclosing pair of single quotes is stripped, and doubled
	 * quotes become one.
	 */
	private static ArrayList<String> splitValueList(String list) {
		ArrayList<String> values = new ArrayList<String>();
		if (list == null) {
			values.add( null );
			return values;
		}
		for (String part : list.split(",")) {
			String value = part.trim();
			if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
				value = value.substring(1, value.length() - 1).replace("''", "'");
			}
			values.add( value );
		}
		return values;
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.product.IPDWebOrder#getAllWebOrdersForOrderByDatePage(long, long, long)
	 */
	@Override
	public ArrayList<WebOrder> getAllWebOrdersForOrderByDatePage(long customerID, long webUserLanguageID, 
			                                           long webUserPlantID) throws ServerArchipelException {
		// Loads the customer's orders with a delivery date from today on, regardless of status,
		// for the order-by-date page. The fields come from this query's own columns instead of a
		// reload. Column 16 is the deadline date and column 17 the deadline time from the plant's
		// orderdeadline row. Each order also gets its lines.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Timestamp currentTimestamp = new Timestamp( System.currentTimeMillis() );
		ArrayList<WebOrder> al = null;
		try {
			// Column 16 steps back from the delivery date to the order day in the same week, or to
			// the week before. For example, delivery day number 5 with order day 3 gives
			// deliverydate - 2. Order day 6 gives deliverydate - (5 - 6) - 7, which is
			// deliverydate - 6.
			String sqlStatement = "select wo.weborder_id,\n"+
			                      "       wo.deliverydate,\n"+
			                      "       (select dd.description\n"+
			      	              "          from day_desc dd\n"+
			                      "         where dd.language_id = ?\n"+
			                      "           and dd.day_id = getabsdaynumber(wo.deliverydate)),\n"+
			                      "       wo.webordernumber,\n"+
			                      "       wo.customerreference,\n"+
			                      "       wo.status,\n"+
			                      "       wo.orderentrydate,\n"+
			                      "       wo.webuser_id,\n"+
			                      "       (select wu.loginname\n"+
			                      "          from webuser wu\n"+
			                      "         where wu.webuser_id = wo.webuser_id),\n"+
			                      "       (select max(1)\n" +
			                      "           from weborderline wl, deliveryvariations dv, packingnote pn \n"+
			                      "           where dv.weborderline_id = wl.weborderline_id\n"+
			                      "           and wl.weborder_id = wo.weborder_id\n"+
			                      "           and dv.packingnote_id > 0\n"+
			                      "           and pn.packingnote_id = dv.packingnote_id \n"+
			                      "           and pn.status_id not in (select s.status_id\n"+
 			                      "                                   from status s\n"+
			                      "                                  where s.statustype = 'PN'\n"+			                      
			                      "                                      and s.code in ('30', '40'))),\n"+
			                      "       (select max(1)\n"+
			                      "         from weborderline wl, deliveryvariations dv, packingnote pn\n"+
			                      "         where dv.weborderline_id = wl.weborderline_id\n"+
			                      "         and wl.weborder_id = wo.weborder_id\n"+
			                      "         and pn.packingnote_id = dv.packingnote_id\n"+
			                      "         and pn.status_id = (select s.status_id\n"+
			                      "                         from status s\n"+
			                      "                        where s.statustype = 'PN'\n"+
			                      "                          and s.code = '30')\n"+
			                      "       ),\n"+
			                      "       wo.creationwebuser_id,\n"+
			                      "       wo.timestamp,\n"+
			                      "       wo.processingbusinessunit_id,\n"+
			                      "       wo.overruledelstd, \n"+
			                      "      (select (case when  d.orderday_id <= getabsdaynumber(wo.deliverydate) then \n" +
			                      "                   wo.deliverydate - (getabsdaynumber(wo.deliverydate) - d.orderday_id)\n" +
			                      "               else \n" + 
			                      "                   wo.deliverydate - (getabsdaynumber(wo.deliverydate) - d.orderday_id) - 7\n" +
	                              "               end)\n" +
	                              "       from orderdeadline d\n"+
                                  "       where d.plant_id = ? \n" +
                                  "       and d.deliveryday_id = getabsdaynumber(wo.deliverydate))       ,"    +                                        
                                  "(select d.deadline from orderdeadline d where d.plant_id = ?  and d.deliveryday_id = getabsdaynumber(wo.deliverydate)) " +
                                  "  from weborder wo \n"+
			                      "  where wo.deliverydate >= ?\n"+
			                      "  and wo.customer_link_id = ?\n"+
			                      " order by wo.deliverydate, wo.webordernumber";
			
			int i = 1;
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( i++, webUserLanguageID);	
			// The plant ID is bound twice, once for the deadline-date subquery and once for the
			// deadline-time subquery.
			stmt.setLong( i++, webUserPlantID);
			stmt.setLong( i++, webUserPlantID);
			// The lower bound is the truncated current date, so orders delivered today stay in the
			// list all day; getAllWebOrders compares with the current time instead.
			stmt.setDate( i++, ABSDateUtils.getTruncSysdate());
			stmt.setLong( i++, customerID);
			rs = stmt.executeQuery();
			al = new ArrayList<WebOrder>( rs.getFetchSize() );
			while (rs.next()) {
				WebOrder webOrder = new WebOrder( rs.getLong( 1 ) );
				webOrder.setCustomer( new Customer( customerID ) );			
				webOrder.setDeliveryDate( rs.getDate(2) );	
				webOrder.setDayDescription( rs.getString(3) );				
				webOrder.setWebOrderNumber( rs.getLong(4) );
				webOrder.setCustomerReference( rs.getString(5) );
				webOrder.setStatus( rs.getInt(6) );
				webOrder.setOrderEntryDate( rs.getDate(7) );
				long webUSerID = rs.getLong(8);
				// The web user is set only when its ID column is not null. Otherwise the order
				// keeps whatever web user the WebOrder constructor gives it.
				if (!rs.wasNull()) {
					webOrder.setWebUser( new WEBUser(webUSerID) );
					webOrder.getWebUser().setLoginName( rs.getString(9) );
				}					
				// The same status rework as in getAllWebOrders, but driven by the stored status
				// instead of a parameter: 1 becomes 2 if subquery 10 is non-null, otherwise 3 if
				// subquery 11 is non-null.
				if (webOrder.getStatus() == 1) {
					int dv = rs.getInt(10);
					if (!rs.wasNull()) {
						webOrder.setStatus( 2 );
					} else {
						dv = rs.getInt(11);
						if (!rs.wasNull()) {
							webOrder.setStatus( 3 );
						}
					}
				}				
				webOrder.setCreationWebUser(new WEBUser(rs.getLong(12)));
				webOrder.setTimestamp( rs.getTimestamp(13) );
				webOrder.setProcessingBusinessUnit(new BusinessUnit(rs.getLong(14)));
				webOrder.setOverruleDelStd( rs.getString(15) );
				Date dateDeadLine = rs.getDate(16);
				// The deadline is the date from column 16 with its hour, minute and second
				// replaced by those of the time in column 17, so only the time-of-day part of the
				// orderdeadline value is used.
				if (!rs.wasNull()) {
					Timestamp timeDeadLine = rs.getTimestamp(17);				
					Calendar c = ABSCalendar.getInstance();
					c.setTimeInMillis( dateDeadLine.getTime() );
					Calendar cDeadLine  = ABSCalendar.getInstance();
					cDeadLine.setTimeInMillis( timeDeadLine.getTime() );    //set time
					c.set(Calendar.HOUR_OF_DAY,cDeadLine.get(Calendar.HOUR_OF_DAY));
					c.set(Calendar.MINUTE,cDeadLine.get(Calendar.MINUTE));
					c.set(Calendar.SECOND,cDeadLine.get(Calendar.SECOND));
					webOrder.setDeadline(new Timestamp(c.getTimeInMillis()));
				} 
				//Set Late Status
				if ( webOrder.getStatus() == 0  && webOrder.getDeadline() != null) {
					if (ABSDateUtils.compareTimestamps( currentTimestamp, webOrder.getDeadline(), false) > 0) {
						webOrder.setStatus(5);
					}
				}
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition( "WEBORDER_ID", SelectionCriteria.EQUAL, webOrder.getID(), SelectionCriteria.AND);
				webOrder.setWebOrderLines( genericGetAll( sc, WebOrderLine.class ) );
				al.add( webOrder );
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.product.IPDWebOrder#getNextIDForWebOrder(long)
	 */
	@Override
	public long getNextIDForWebOrder(long buID) throws ServerArchipelException {
		// Returns the highest web order number in the business unit plus one. If the unit has no
		// orders, max() gives SQL NULL, getLong reads it as 0, and the result is 1. For example, a
		// highest number of 41 gives 42. A handled failure gives -1.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection con = Transaction.getConnection();
			String sqlStatement = " select max(w.webordernumber)\n" +
								  "   from weborder w\n" +
								  "where w.processingbusinessunit_id = ? \n";
			stmt = con.prepareStatement( sqlStatement );
			int idx = 1;
			stmt.setLong( idx++, buID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return -1;
			}
			return rs.getLong( 1 ) + 1;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.product.IPDWebOrder#getWebOrderIDForDeliveryDate(long, long, java.sql.Date)
	 */
	@Override
	public long getWebOrderIDForDeliveryDate(long customerID, long webUSerID, Date deliveryDate)
												 throws ServerArchipelException {		
		// Finds an order for the customer and web user, with status below 1, whose delivery date
		// falls on the same day as the given date. It returns the ID of the first row the database
		// gives, or -1 when there is none or the error handler returns.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection con = Transaction.getConnection();
			String sqlStatement = "select wo.weborder_id from weborder wo\n" +
								   "where wo.customer_link_id = ?\n" +
					               "and wo.status < 1 \n" +
					               "and trunc(wo.deliverydate) = trunc(?)\n" +
								    "and wo.webuser_id = ?";
			stmt = con.prepareStatement( sqlStatement );
			int idx = 1;
			stmt.setLong( idx++, customerID );
			stmt.setDate( idx++, deliveryDate);
			stmt.setLong( idx++, webUSerID );
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return -1;
			}
			return rs.getLong( 1 );
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.product.IPDWebOrder#getDBColumnByProperty(java.lang.String)
	 */
	@Override
	public String getDBColumnByProperty(String property)  {
		// Matching is exact and case-sensitive against the five names below. Any other property,
		// including a lowercase form, throws IllegalArgumentException.
		switch( property )  {
			case "WEBORDER_ID": return "weborder_id";			
			case "ORIGIN": return "ORIGIN";
			case "STATUS": return "STATUS";			
			case "CUSTOMER_LINK_ID": return "CUSTOMER_LINK_ID";			
			case "WEBUSER_ID": return "WEBUSER_ID";
			default: throw new IllegalArgumentException( "Wrong property : " + property );
		}	
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.product.IPDWebOrder#createWebOrdersLinesForDistributionPoint(long, long, long, java.lang.String, java.sql.Date, long, boolean)
	 */
	@Override
	public long createWebOrdersLinesForDistributionPoint(long customerID, long distributionID,
														 long workOrderID, String tom, Date deliveryDate,	
														 long webUserID, boolean isCustomerDeliveryDate)
														 	throws ServerArchipelException {
		// Adds a zero-quantity line to order workOrderID for each product that the customer and
		// the distribution point both list and that does not yet have a matching line there. The
		// customer entry must have the same finishing method and either the same size or the
		// wildcard size ID. It must be active on the delivery date, meaning dateactive on or
		// before it and dateinactive after it. A standard delivery line must also cover the date,
		// with both ends inclusive, and when isCustomerDeliveryDate is true it must be for the
		// same weekday. The value returned is column 4 of the last row read: 1 if that product
		// already had a line, 0 if a line was created or no rows were found.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		WEBUser currentWU = new WEBUser( webUserID );
		long webOrderLineID = 0;
		try {
			long starID = pdSizeDefinition.getSizeStarID();
			// The number of values sets how many placeholders go in the IN clause. For example,
			// "'A','B'" gives two, so the customer ID is bound at index 8.
			ArrayList<String> merchandiseTypes = splitValueList( tom );
			String sqlStatement = "select distinct plpd.product_id,\n" +
					              "       plpd.sizedefinition_id,\n"+
					              "       plpd.finishingmethod_id,\n" +
					              "       (select 1 from weborderline wol \n" +
					              "             where wol.weborder_id=? \n" +
					              "             and wol.product_link_id = p.product_id\n" +
					              "             and wol.finishingmethod_id = plpd.finishingmethod_id\n" +
					              "             and wol.sizedefinition_link_id = plpd.sizedefinition_id\n" +
					              "             and wol.distributionpoint_link_id = plpd.distributionpoint_id) \n"+
					              "\n" +
					              "from product p, productlistpercustomer plpc,productlistperdistribpoint plpd\n" +
					              "where\n" +
					              "     p.product_id = plpc.product_id\n" +
					              "and  p.product_id = plpd.product_id\n" +
					              "and  (plpc.sizedefinition_id = plpd.sizedefinition_id or plpc.sizedefinition_id=?)\n" +
					              "and  plpc.finishingmethod_id = plpd.finishingmethod_id\n" +
					              "and  plpd.product_id = plpc.product_id\n" +
					              "and  plpd.distributionpoint_id = ?\n" +
					              "and p.typeofmerchandise in ("
					              + getParams( merchandiseTypes.size() ) + 
					              ")\n" +
					             "and plpc.dateactive <= ?\n" +
					             "and plpc.dateinactive > ?\n" +
					             "and plpc.customer_id = ? "+
					             "  and exists ( select 1 from  \n"+
					             "                standarddeliveryline sdl," + 
					             				 "standarddeliveryamount sda \n" +
					             "                where sdl.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id\n" +
					             "                and sdl.dateactive <= ?\n" +
					             "                and sdl.dateinactive >= ?\n" +
					             "                and sda.standarddeliveryline_id = sdl.standarddeliveryline_id\n" +					             
					             (isCustomerDeliveryDate ? "and sda.day_id = getabsdaynumber(?)\n" : "") +
					             "               )";			
			// Binding order follows the placeholders in the SQL: order ID, wildcard size,
			// distribution point, each merchandise type, date twice for the customer list,
			// customer, date twice for the standard delivery line, and the date once more only
			// when the weekday filter was added.
			int i = 1;
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( i++, workOrderID );
			stmt.setLong( i++, starID );
			stmt.setLong( i++, distributionID );
			for (String merchandiseType : merchandiseTypes) {
				stmt.setString( i++, merchandiseType );
			}
			stmt.setDate( i++, deliveryDate );
			stmt.setDate( i++, deliveryDate );
			stmt.setLong( i++, customerID );
			stmt.setDate( i++, deliveryDate );
			stmt.setDate( i++, deliveryDate );
			if (isCustomerDeliveryDate) {
				stmt.setDate( i++, deliveryDate );
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				long productID = rs.getLong( 1 );
				long sizeID = rs.getLong( 2 );
				long finishingID = rs.getLong( 3 );
				webOrderLineID  = rs.getLong( 4 );
				WebOrderLine line = null;
				// getLong has already turned a null column 4 into 0; wasNull is what tells that
				// the subquery found no existing line.
				if (rs.wasNull()) {
					line = new WebOrderLine();					
					line.setWebOrder( new WebOrder( workOrderID ) );
					line.setProduct( new Product( productID) );					
					line.setSizeDefinition( new SizeDefinition( sizeID ));
					line.setFinishingMethod( new FinishingMethod( finishingID ));
					line.setDistributionPoint( new DistributionPoint( distributionID ));
					line.setQuantityOrdered( 0 );
					// New lines start with quantity 0 and status -1. Both the creation web user
					// and the web user are the caller's user.
					line.setStatus( -1 );
					line.setCreationWebUser( currentWU );
					line.setWebUser( currentWU );
					long plpdID = pdProductListPerDistributionPoint.getPLPDPID(distributionID, productID, sizeID, finishingID);
					int maxOrderQty  = -1;
					CallableStatement cstmt = null;
					try {
				        // The database function f_getmaxorderqty gives the maximum quantity for
				        // the product-list entry on the delivery date. If the call fails, the
				        // exception leaves the loop and no more lines are created.
				        cstmt = con.prepareCall("{? = call f_getmaxorderqty( ?, ? )}");
				        cstmt.registerOutParameter( 1, Types.INTEGER );
				        cstmt.setLong( 2, plpdID );
				        cstmt.setDate(3, deliveryDate);
				        cstmt.execute();
				        maxOrderQty = cstmt.getInt( 1 );
					} finally {
						DbUtils.close( cstmt );
					}	
					line.setMaxOrderQty( maxOrderQty );
					line.setID( genericCreate( line ) );
				} 
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return webOrderLineID;
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.product.IPDWebOrder#updateInfoForWebOrder(long, long, java.sql.Date, java.lang.String)
	 */
	@Override
	public void updateInfoForWebOrder(long webOrderID, long webUserID, Date date, String reference)
			                                                         throws   ServerArchipelException {
		// Always sets the web user, system user and current timestamp. A null reference or null
		// date leaves that column unchanged and drops its placeholder, so the order ID placeholder
		// moves from 6 to 4 when both are null.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "update weborder wo set \n" +
			                      "       wo.webuser_id =?,\n" +
								  "       wo.systemuser_id=?,\n" +
								  "       wo.timestamp=?\n" +
								  (reference != null ? ",wo.customerreference=?\n" : "") +
								  (date != null ? ",wo.deliverydate=?\n" : "") +
							      "where wo.weborder_id =?";			
			stmt = con.prepareStatement( sqlStatement );
			int index = 1;
			stmt.setLong( index++, webUserID );		
			stmt.setLong( index++, getSysUserID() );			
		    stmt.setTimestamp( index++, new Timestamp(System.currentTimeMillis()));
		    if (reference != null) {
		    	stmt.setString( index++, reference);	
		    }
		    if (date != null) {
		    	stmt.setDate( index++, date );
		    }
			stmt.setLong( index++, webOrderID );
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close( stmt );
			} catch (Exception e) {
			    ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Delegates with per-business-unit numbering enabled.
	 */
	@Override
	public WebOrder createWebOrder(WebOrder order) throws ServerArchipelException {

        return createWebOrder(order, true);
	}

    @Override
    public WebOrder createWebOrder(WebOrder order, boolean checkSEQforBU) throws ServerArchipelException {
        // Takes the order number from a database sequence, either "SEQ_WEBORDER_" plus the
        // processing business unit's code or the shared "SEQ_WEBORDER", and then inserts through
        // create, which also assigns the primary key. With checkSEQforBU true, the business unit's
        // code must be loaded. The web user must carry a language, because the day description is
        // looked up with its ID after the insert.
        Connection conn = null;
        PreparedStatement stmt = null;
        long sysUserID = 0;
        long id = -1;
        try {
            conn = Transaction.getConnection();
            sysUserID = getSysUserID();
            if (checkSEQforBU) {
                order.setWebOrderNumber(getSequenceNextVal("SEQ_WEBORDER_" + order.getProcessingBusinessUnit().getCode()));
            }
            else {
                order.setWebOrderNumber(getSequenceNextVal("SEQ_WEBORDER"));
            }
            stmt = getPrepareStatement(conn, order, true);
            id = create(stmt, order, sysUserID);
            order.setID(id);

            String dayDesc = DescriptionObjectPDHelper.getDescription(
                    "DAY",
                    ABSDateUtils.getABSDayOfWeek(order.getDeliveryDate()),
                    order.getWebUser().getLanguage().getID()
            );
            order.setDayDescription(dayDesc);
            return order;

        } catch (Exception ex) {
            // Duplicate-key and primary-key errors are rethrown as UniqueConstrainedException with
            // the vendor code as text, unless isLogUniqueConstrainedException says they should go
            // through the normal handler. Any other error that the handler lets pass returns the
            // order as it stands.
            if (!isLogUniqueConstrainedException() && ex instanceof SQLException &&
                    (((SQLException) ex).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX
                            || ((SQLException) ex).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)) {
                throw new UniqueConstrainedException("" + ((SQLException) ex).getErrorCode(), ex.getMessage());
            }
            ExceptionHandlerServer.handle(ex);
            return order;

        } finally {
            DbUtils.close(stmt);
        }
    }

    /* (non-Javadoc)
	 * @see obvatia.dal.product.IPDWebOrder#getCountedWebOrderCustomersForLogOff(long)
	 */
	@Override
	public ArrayList<String> getCountedWebOrderCustomersForLogOff(long webUserID) throws ServerArchipelException {
		// Returns the distinct customer numbers, as strings, of customers linked to the web user
		// who use order-by-date on the web portal and have a status 0 order delivered from now on.
		// An order counts when the user has no department restriction for that customer, or when
		// it has a line at a distribution point in one of the user's departments.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Date today = new Date(System.currentTimeMillis());
		ArrayList<String> al = new ArrayList<String>();
		try {
			String sqlStatement = "SELECT DISTINCT c.customernumber " +
					" FROM weborder wo, customer c, webusercustomer wuc, customerinternetoptions cio " +
					" WHERE wuc.customer_id = wo.customer_link_id " +
					"   AND wo.customer_link_id = c.customer_id " +
					"   AND c.customer_id = cio.customer_id " +
					"   AND cio.orderbydatewebportal = 'Y' " +
					"   AND wuc.webuser_id = ? "+
					"   AND wo.status = 0"+
					"   AND wo.deliverydate >= ? " +
					"   AND (NOT EXISTS " +
					"        (SELECT 1 " +
					"           FROM webuserdepartment wud, webusercustomer wuc " +
					"          WHERE wud.webusercustomer_id = wuc.webusercustomer_id " +
					"            AND wuc.webuser_id = ? " +
					"            AND wuc.customer_id = wo.customer_link_id) OR " +
					"        (EXISTS " +
					"         (SELECT 1 " +
					"            FROM webuserdepartment wud, webusercustomer wuc " +
					"           WHERE wud.webusercustomer_id = wuc.webusercustomer_id " +
					"             AND wuc.webuser_id = ? " +
					"             AND wuc.customer_id = wo.customer_link_id) AND EXISTS " +
					"         (SELECT 1 " +
					"            FROM weborderline      wol, " +
					"                 distributionpoint dp, " +
					"                 webusercustomer   wuc, " +
					"                 webuserdepartment wud " +
					"           WHERE wol.weborder_id = wo.weborder_id " +
					"             AND wol.distributionpoint_link_id = dp.distributionpoint_id " +
					"             AND dp.department_id = wud.department_id " +
					"             AND wud.webusercustomer_id = wuc.webusercustomer_id " +
					"             AND wuc.webuser_id = ? " +
					"             AND wuc.customer_id = wo.customer_link_id))) ";
			stmt = con.prepareStatement( sqlStatement );
			// Five placeholders: the user at 1, 3, 4 and 5 and the current time at 2.
			stmt.setLong( 1, webUserID );
			stmt.setDate( 2, today );	
			stmt.setLong( 3, webUserID );
			stmt.setLong( 4, webUserID);
			stmt.setLong( 5, webUserID );
			rs = stmt.executeQuery();
			while (rs.next()) {
				long customerNumber = rs.getLong( 1 );
				al.add( String.valueOf( customerNumber ) );
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public WebOrder getWebOrderForWeb(long status, long customerId, long webUserID)	
													throws ServerArchipelException {
		// Looks only at orders with origin 2 for the customer, web user and status. Only the first
		// row returned is used and fully loaded, and with no ORDER BY, which row comes first is up
		// to the database. It returns null when nothing matches.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		WebOrder webOrder = null;
		try {
			Connection con = Transaction.getConnection();
			String sqlStatement = "select wo.weborder_id from weborder wo \n" +
								  "where wo.customer_link_id = ? \n" +
								   " and wo.webuser_id = ? \n" +
								  "and wo.status = ? \n" +
								  "and wo.origin = ? \n ";
			stmt = con.prepareStatement( sqlStatement );
			int idx = 1;
			stmt.setLong( idx++, customerId);
			stmt.setLong( idx++, webUserID);
			stmt.setLong( idx++, status);
			stmt.setLong( idx++, 2L);
			
			rs = stmt.executeQuery();			
			if (rs.next()) {
				idx = 1;
				rs.getLong( 1 );
				webOrder = new WebOrder( rs.getLong(idx) );
				loadInfo( webOrder );
			}			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close( rs );
			} catch (Exception e) {
			    ExceptionHandlerServer.handle(e);
			}
			try {
			  DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return webOrder;
	}

	@Override
	public void resetWebOrderStatus(long webOrderID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Sets the order back to status 0 and stamps it with the session's system user and the
			// current time. The row count is not checked, so an unknown ID changes nothing and
			// raises no error.
			Connection con = Transaction.getConnection();
			String sqlStatement = "update WEBORDER WO\r\n"
					              + "   set WO.STATUS = ?, WO.SYSTEMUSER_ID = ?, WO.TIMESTAMP = ?\r\n"
					              + " where WO.WEBORDER_ID = ?";	
			stmt = con.prepareStatement( sqlStatement );
			int idx = 1;
			stmt.setInt( idx++, 0);
			stmt.setLong( idx++, getSysUserID());			
			stmt.setTimestamp( idx++, Timestamp.valueOf(LocalDateTime.now()));			
			stmt.setLong( idx, webOrderID);

			stmt.executeUpdate();			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}	
	}
	
}
