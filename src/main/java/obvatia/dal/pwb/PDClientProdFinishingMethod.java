/*
 * Stores and queries the rows that assign a finishing method to a product for one client, keyed by
 * client and product. The insert, update and delete SQL go to the parent at construction, and
 * create, store and remove bind parameters to them in matching order. Load methods rebuild
 * ClientProdFinishingMethod objects whose ID holds the finishing method ID. Other queries cover
 * copying, moving clients between customers and product-list maintenance. Adding or removing an
 * assignment also rewrites the finishing method on the client's residential item products through
 * the after-create and before-remove hooks.
 */
package obvatia.dal.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientProdFinishingMethod;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDPOChild;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDClientProdFinishingMethod extends PDPOChild<ClientProdFinishingMethod> implements IPDClientProdFinishingMethod {
	/**
	 * Used only in actionsBeforeRemove, to look up the standard finishing method that replaces one
	 * being removed.
	 */
	private IPDProductListPerCustomer pdProductListPerCustomer;
	public PDClientProdFinishingMethod() {
		// The three static builders run before any instance state exists. create, store and remove
		// bind their parameters in the column order of the insert, update and delete SQL
		// respectively.
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
		// Removes every row of one client; the client is this delegate's parent, as getParentID
		// shows.
		REMOVE_ALL = " delete from CLIENTPRODFINISHINGMETHOD where CLIENT_ID = ?";
	}

	
	/**
	 * Returns the client's assignments sorted by product code, each with product code and
	 * description and finishing method code and description in the session language; an empty list
	 * when the client has none.
	 */
	@Override
	public ArrayList<ClientProdFinishingMethod> loadAll(long parentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList<ClientProdFinishingMethod> al = null;
		Language language = getSession().getCurrentLanguage();
		try {
			stmtLoadAll = con.prepareStatement(getSQLSelectAll());
			int index = 1;
			// The two language bindings fill the placeholders inside the product and finishing
			// method description sub-selects, which come before the client placeholder in the SQL;
			// changing the select list order means changing this order too.
			stmtLoadAll.setLong(index++, language.getID());
			stmtLoadAll.setLong(index++, language.getID());
			stmtLoadAll.setLong(index, parentID);
			rs = stmtLoadAll.executeQuery();
			al = new ArrayList<ClientProdFinishingMethod>();
			while (rs.next()) {
				// Columns are read in select-list order, so the index restarts for every row:
				// client, product, product code, product description, finishing method ID, code,
				// description, user, timestamp.
				index = 1;
				ClientProdFinishingMethod clientprodfinishingmethod = new ClientProdFinishingMethod();
                clientprodfinishingmethod.setClient(new Client(rs.getLong(index++)));
                clientprodfinishingmethod.setProduct(new Product(rs.getLong(index++)));
                clientprodfinishingmethod.getProduct().setCode(rs.getString(index++));
                clientprodfinishingmethod.getProduct().addDescription(new DescriptionObject('X', language, rs.getString(index++)));
                // The finishing method ID is kept as the object's own ID, not in a separate field.
                clientprodfinishingmethod.setID(rs.getLong(index++));
                clientprodfinishingmethod.setCode(rs.getString(index++));
                clientprodfinishingmethod.addDescription(new DescriptionObject('X', language, rs.getString(index++)));
                clientprodfinishingmethod.setSystemUserID(rs.getLong(index++));
                clientprodfinishingmethod.setTimestamp(rs.getTimestamp(index++));
				al.add(clientprodfinishingmethod);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmtLoadAll);
		}
		return al;
	}

	/**
	 * Refreshes the passed object in place from its client and product key; only key, finishing
	 * method ID, user and timestamp are filled, not codes or descriptions.
	 */
	@Override
	public void load(/* inout */ClientProdFinishingMethod clientprodfinishingmethod) throws ServerArchipelException {
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = getSQLSelectOneRecord();
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, clientprodfinishingmethod.getClient().getID());
			stmt.setLong(index++, clientprodfinishingmethod.getProduct().getID());
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException carrying NO_DATA_FOUND, which the catch
			// below hands to the exception handler.
			if (rs.next() == false) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			index = 1;
            clientprodfinishingmethod.setClient(new Client(rs.getLong(index++)));
            clientprodfinishingmethod.setProduct(new Product(rs.getLong(index++)));
			clientprodfinishingmethod.setID(rs.getLong(index++));
			clientprodfinishingmethod.setSystemUserID(rs.getLong(index++));
			clientprodfinishingmethod.setTimestamp(rs.getTimestamp(index++));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Shared body of create and store. Insert columns are client, product, finishing method, user,
	 * timestamp, while the update sets finishing method, user, timestamp and then filters by
	 * client and product. So on create the key goes to positions 1 and 2 and the finishing method
	 * to 3; on store the finishing method is at 1 and the key at 4 and 5.
	 */
	public long createOrStore(PreparedStatement stmt, ClientProdFinishingMethod clientprodfinishingmethod, long sysUserID, boolean createOperation) throws SQLException {
		int index = 1;
		if (createOperation) {
			stmt.setLong(index++, clientprodfinishingmethod.getClient().getID());
			stmt.setLong(index++, clientprodfinishingmethod.getProduct().getID());
		}
		stmt.setLong(index++, clientprodfinishingmethod.getID());
		stmt.setLong(index++, sysUserID);
		// The timestamp is the server's current time at binding, not a value from the object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (createOperation == false) {
			stmt.setLong(index++, clientprodfinishingmethod.getClient().getID());
			stmt.setLong(index++, clientprodfinishingmethod.getProduct().getID());
		}
		int rows = stmt.executeUpdate();
		// Only an update is checked for zero rows, meaning no row exists for that client and
		// product; an insert's row count is not examined.
		if (createOperation == false) {
			if (rows == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}
		// Returns the finishing method ID, since the row has no generated key of its own.
		return clientprodfinishingmethod.getID();
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, ClientProdFinishingMethod clientprodfinishingmethod, long sysUserID) throws SQLException {
		return createOrStore(stmt, clientprodfinishingmethod, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, ClientProdFinishingMethod clientprodfinishingmethod, long sysUserID) throws SQLException {
		createOrStore(stmt, clientprodfinishingmethod, sysUserID, false);
	}

	/**
	 * The client is the parent, so parentID in remove and the REMOVE_ALL statement both refer to a
	 * client ID.
	 */
	@Override
	public long getParentID(PersistentObject po) {
		ClientProdFinishingMethod clientprodfinishingmethod = (ClientProdFinishingMethod) po;
		return clientprodfinishingmethod.getClient().getID();
	}

	@Override
	public String getErrorMessage(PersistentObject po) {
		ClientProdFinishingMethod clientprodfinishingmethod = (ClientProdFinishingMethod) po;
		return clientprodfinishingmethod.toString();
	}
	
	// SQL statements
	private static String getSQLSelectAll() {
		// Joins product and finishing method for codes and descriptions; both description
		// sub-selects come from PersistenceDelegate and take the language placeholders bound first
		// in loadAll.
		return " select CFP.CLIENT_ID"
			+ ", CFP.PRODUCT_ID"
			+ ", P.CODE"
			+ ", " + PersistenceDelegate.getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT")
			+ " ,CFP.FINISHINGMETHOD_ID"
			+ ", FM.CODE"
			+ ", " + PersistenceDelegate.getCFsDescriptionSubSelect("FM.FINISHINGMETHOD_ID", "FINISHINGMETHOD")
			+ " ,CFP.SYSTEMUSER_ID"
			+ ", CFP.TIMESTAMP " 
			+ " from CLIENTPRODFINISHINGMETHOD CFP, PRODUCT P, FINISHINGMETHOD FM "
			+ " where CFP.PRODUCT_ID = P.PRODUCT_ID "
			+ " and CFP.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID "
			+ " and CFP.CLIENT_ID = ? "
			+ " order by P.CODE";
	}

	private static String getSQLSelectOneRecord() {
		return " select CLIENT_ID, PRODUCT_ID, FINISHINGMETHOD_ID, SYSTEMUSER_ID, TIMESTAMP " 
			+ " from CLIENTPRODFINISHINGMETHOD " 
			+ " where CLIENT_ID = ? "
			+ "and PRODUCT_ID = ? ";
	}

	/**
	 * getParams(5) supplies the values list for the five listed columns, in the order create binds
	 * them.
	 */
	private static String getSQLInsert () {
		return " insert into CLIENTPRODFINISHINGMETHOD " 
			+ " (CLIENT_ID, PRODUCT_ID, FINISHINGMETHOD_ID, SYSTEMUSER_ID, TIMESTAMP" 
			+ " ) "
			+ " values ( " + getParams(5) + " )";
	}

	/**
	 * Only the finishing method, user and timestamp change; client and product form the row's key
	 * and are matched in the where clause.
	 */
	private static String getSQLUpdate() {
		return " update CLIENTPRODFINISHINGMETHOD " 
			+ " set "
			+ " FINISHINGMETHOD_ID = ?"
			+ ", SYSTEMUSER_ID = ?"
			+ ", TIMESTAMP = ? " 
			+ " where CLIENT_ID = ? "
			+ "and PRODUCT_ID = ? ";
	}

	/**
	 * Unlike the update, the delete also matches the finishing method, so remove must bind three
	 * values.
	 */
	private static String getSQLDelete() {
		return " delete from CLIENTPRODFINISHINGMETHOD"
			+ " where CLIENT_ID = ?" 
			+ " and PRODUCT_ID = ?" 
			+ " and FINISHINGMETHOD_ID = ?";
	}
	

	/**
	 * Returns the lowest client number among the customer's clients that have at least one
	 * assignment, or -1 when none do.
	 */
	@Override
	public long getClientWithProductFinishingMethodFilter(long customerID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long clientNumber = -1;
		try {
			String sqlStatement =
				 " select C.CLIENTNUMBER \n"
				+"  from CLIENT C, CLIENTPRODFINISHINGMETHOD CFM \n"
				+" where C.CLIENT_ID = CFM.CLIENT_ID \n"
				+"   and C.CUSTOMER_ID = ? order by C.CLIENTNUMBER ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			// The join yields one row per assignment, so a client may repeat, but only the first
			// row of the ascending order is read.
			if(rs.next()){
				clientNumber = rs.getLong(1);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return clientNumber;
	}


	/**
	 * Lists the customer's other clients, excluding clientID, that have at least one assignment,
	 * each with ID, number and name, in no set order.
	 */
	@Override
	public List<Client> getClientsWithProductFinishingMethodForCustomer(long customerID, long clientID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Client> clientList = new ArrayList<Client>();
		try {
			String sqlStatement =
					"select C.CLIENT_ID, C.CLIENTNUMBER, C.NAME\n"+
					"  from CLIENT C\n"+
					" where C.CUSTOMER_ID = ?\n"+
					"   and C.CLIENT_ID <> ?\n"+
					"   and exists (select 1\n"+
					"          from CLIENTPRODFINISHINGMETHOD CPFM\n"+
					"         where CPFM.CLIENT_ID = C.CLIENT_ID)";
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, customerID);
				stmt.setLong(2, clientID);
				rs = stmt.executeQuery();
				while(rs.next()){
					Client client = new Client(rs.getLong(1));
					client.setClientNumber(rs.getLong(2));
					client.setName(rs.getString(3));
					clientList.add(client);
				}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return clientList;
	}

	/**
	 * Deletes one assignment by client, product and finishing method; no matching row raises
	 * NO_DATA_FOUND.
	 */
	@Override
	protected void remove(PreparedStatement stmt, long parentID, ClientProdFinishingMethod po) throws SQLException {
		stmt.setLong(1, parentID);
		stmt.setLong(2, po.getProduct().getID());
		stmt.setLong(3, po.getID());
		int result = stmt.executeUpdate();
		if (result < 1) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * After an assignment is created, moves every residential item product of this client for the
	 * same product onto the new finishing method.
	 */
	@Override
	protected void actionsAfterCreate(/*in*/ ClientProdFinishingMethod clientProdFinishingMethod) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int idx = 1;
		try {
			String sqlStatement = 
			" update UNIQUERESIDENTIALITEMPRODUCT URIP\n" +
			"   set URIP.FINISHINGMETHOD_ID = ?\n" +
			" where URIP.PRODUCT_ID = ?\n" +
			"   and URIP.FINISHINGMETHOD_ID <> ?\n" +
			"   and exists\n" + 
			" (select 1\n" +
			"          from UNIQUERESIDENTIALITEM URI\n" +
			"         where URI.UNIQUERESIDENTIALITEM_ID = URIP.UNIQUERESIDENTIALITEM_ID\n" +
			"           and URI.CLIENT_ID = ?)";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(idx++, clientProdFinishingMethod.getID());
			stmt.setLong(idx++, clientProdFinishingMethod.getProduct().getID());
			stmt.setLong(idx++, clientProdFinishingMethod.getID());
			stmt.setLong(idx++, clientProdFinishingMethod.getClient().getID());
			stmt.executeUpdate();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}


	/**
	 * Lists the source client's assignments whose products the target client has not yet assigned,
	 * already addressed to the target client so they can be created for it.
	 */
	@Override
	public List<ClientProdFinishingMethod> getClientProductFinishingMethodToCopy(long fromClientID, long toClientID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ClientProdFinishingMethod> clientFromProductFmList = new ArrayList<ClientProdFinishingMethod>();
		try {
			// A pair is counted as present when the target client already has a row for the
			// product, whatever its finishing method, since the key is (client, product).
			String sqlStatement = 
				    " SELECT CPFMFROM.PRODUCT_ID, CPFMFROM.FINISHINGMETHOD_ID "
				+ " FROM CLIENTPRODFINISHINGMETHOD CPFMFROM "
				+ " WHERE CPFMFROM.CLIENT_ID = ? "
				+ " AND NOT EXISTS "
				+ " (SELECT * "
				+ "  FROM CLIENTPRODFINISHINGMETHOD CPFMTO "
				+ " WHERE CPFMTO.PRODUCT_ID = CPFMFROM.PRODUCT_ID "
				+ " AND CPFMTO.CLIENT_ID = ?) ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, fromClientID);
			stmt.setLong(2, toClientID);
			rs = stmt.executeQuery();
			while(rs.next()){
				ClientProdFinishingMethod productFM = new ClientProdFinishingMethod();
				productFM.setProduct(new Product(rs.getLong(1)));
				// The finishing method ID goes into the object's ID, as in loadAll.
				productFM.setID(rs.getLong(2));
				productFM.setClient(new Client(toClientID));
				clientFromProductFmList.add(productFM);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return clientFromProductFmList;
	}

	/**
	 * Returns the finishing methods that are active today in the customer's product list for the
	 * product and also assigned to the client for that product, sorted by description.
	 */
	@Override
	public List<FinishingMethod> getFinishingMethodsPerProductFMFilter(long customerID, long idProduct, long languageID, long clientID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The window is dateactive <= today < dateinactive, so today is bound twice; a row whose
		// dateinactive is today is already excluded.
		Date today = new Date(System.currentTimeMillis());
		try {
		  String sqlStatement = "select fm.finishingmethod_id,fm.code,\n                           (select description  \n                            from finishingmethod_desc  \n                            where finishingmethod_desc.finishingmethod_id = fm.finishingmethod_id and \n                                  finishingmethod_desc.language_id = ?) descr \n                              from productlistpercustomer plpc, finishingmethod fm, clientprodfinishingmethod cpfm\n                            where plpc.product_id = ?\n                            and plpc.customer_id = ?\n                            and plpc.finishingmethod_id = fm.finishingmethod_id\n" +
				                " \t\t\t\t\t\t\t\t\t\t\t\t\t and plpc.dateactive <= ? and plpc.dateinactive>? \n" +
				                " \t\t\t\t\t\t\t\t\t\t\t\t\t and cpfm.finishingmethod_id = plpc.finishingmethod_id \n" +
				                " \t\t\t\t\t\t\t\t\t\t\t\t\t and cpfm.product_id = plpc.product_id \n" +
				                " \t\t\t\t\t\t\t\t\t\t\t\t\t and cpfm.client_id = ? \n" +
				                " \t\t\t\t\t\t\t\t\t\torder by descr \n";
		  stmt = con.prepareStatement(sqlStatement);
		  int idx = 1;
		  stmt.setLong(idx++, languageID);
		  stmt.setLong(idx++, idProduct);
		  stmt.setLong(idx++, customerID);
		  stmt.setDate(idx++, today);
		  stmt.setDate(idx++, today);
		  stmt.setLong(idx++, clientID);
		  rs = stmt.executeQuery();
		  List<FinishingMethod> productFM = new ArrayList<FinishingMethod>();
		  while(rs.next()){
			  FinishingMethod finM = new FinishingMethod(rs.getLong(1));
			  finM.setCode(rs.getString(2));
			  String description = rs.getString(3);
			  // When the method has no description row in the requested language, the helper
			  // supplies one instead.
			  if(description == null){
				  description = DescriptionObjectPDHelper.getDescription("finishingmethod", finM.getID(), languageID);
			  }
			  // The description is attached without a language, unlike loadAll, which passes the
			  // session language.
			  finM.addDescription(new DescriptionObject('X', null, description));  
			  productFM.add(finM);
		  }
		  return productFM;
		}
	    catch (Exception e) {
		  ExceptionHandlerServer.handle(e);
		}
	    finally{
	    	DbUtils.close(rs, stmt);
	    }
		return null;
	}
	
	/**
	 * For moving a client to another customer: lists the source client's assignments whose product
	 * and finishing method pair has no entry in the target customer's product list active today.
	 */
	@Override
	public ArrayList<ClientProdFinishingMethod> getMovedClientFilterNotInTargetPLPC(long fromClientID, long toCustomerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ClientProdFinishingMethod> al = null;
		Date currentDate = new Date(System.currentTimeMillis());
		String sqlStatement = 
				"select CPF.FINISHINGMETHOD_ID,\n" +
				"\t\t\t(select FM.CODE from FINISHINGMETHOD FM where FM.FINISHINGMETHOD_ID = CPF.FINISHINGMETHOD_ID),\n " +
				"CPF.PRODUCT_ID,\n " +
				"\t\t(select P.CODE from PRODUCT P where P.PRODUCT_ID = CPF.PRODUCT_ID)\n" +
				"  from CLIENTPRODFINISHINGMETHOD CPF\n" +
				" where not exists\n" +
				" (select 1 from PRODUCTLISTPERCUSTOMER PLPC\n" +
				"         where PLPC.PRODUCT_ID = CPF.PRODUCT_ID\n" +
				"           and PLPC.FINISHINGMETHOD_ID = CPF.FINISHINGMETHOD_ID\n" +
				"           and ? between PLPC.DATEACTIVE and PLPC.DATEINACTIVE\n" +
				"           and PLPC.CUSTOMER_ID = ?)\n" +
				"   and CPF.CLIENT_ID = ?";
		
		try {
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setDate(index++, currentDate);
			stmt.setLong(index++, toCustomerID);
			stmt.setLong(index, fromClientID);
			rs = stmt.executeQuery();
			al = new ArrayList<ClientProdFinishingMethod>();
			while (rs.next()) {
				index = 1;
				// The constructor argument is the finishing method ID, and setCode stores the
				// finishing method code; the client stays the source client, not one of the target
				// customer's.
				ClientProdFinishingMethod clientprodfinishingmethod = new ClientProdFinishingMethod(rs.getLong(index++));
				clientprodfinishingmethod.setCode(rs.getString(index++));
				clientprodfinishingmethod.setClient(new Client(fromClientID));
				clientprodfinishingmethod.setProduct(new Product(rs.getLong(index++)));
				clientprodfinishingmethod.getProduct().setCode(rs.getString(index++));
				al.add(clientprodfinishingmethod);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/**
	 * Like getMovedClientFilterNotInTargetPLPC, but keeps the source client's assignments whose
	 * pair does exist in the target customer's list, is active today and is marked as client
	 * filter standard.
	 */
	@Override
	public ArrayList<ClientProdFinishingMethod> getMovedClientFilterStandardInTargetPLPC(long fromClientID, long toCustomerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ClientProdFinishingMethod> al = null;
		Date currentDate = new Date(System.currentTimeMillis());
		String sqlStatement = 
				"select CPF.FINISHINGMETHOD_ID,\n" +
				"\t\t\t(select FM.CODE from FINISHINGMETHOD FM where FM.FINISHINGMETHOD_ID = CPF.FINISHINGMETHOD_ID),\n " +
				"CPF.PRODUCT_ID,\n " +
				"\t\t(select P.CODE from PRODUCT P where P.PRODUCT_ID = CPF.PRODUCT_ID)\n" +
				"  from CLIENTPRODFINISHINGMETHOD CPF\n" +
				" where exists\n" +
				" (select 1 from PRODUCTLISTPERCUSTOMER PLPC\n" +
				"         where PLPC.PRODUCT_ID = CPF.PRODUCT_ID\n" +
				"           and PLPC.FINISHINGMETHOD_ID = CPF.FINISHINGMETHOD_ID\n" +
				"           and ? between PLPC.DATEACTIVE and PLPC.DATEINACTIVE\n" +
				"           and PLPC.CLIENTFILTERSTANDARD = ?\n" +
				"           and PLPC.CUSTOMER_ID = ?)\n" +
				"   and CPF.CLIENT_ID = ?";
		
		try {
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setDate(index++, currentDate);
			// A value of 1 selects list entries flagged as client filter standard.
			stmt.setInt(index++, 1);
			stmt.setLong(index++, toCustomerID);
			stmt.setLong(index, fromClientID);
			rs = stmt.executeQuery();
			al = new ArrayList<ClientProdFinishingMethod>();
			while (rs.next()) {
				index = 1;
				ClientProdFinishingMethod clientprodfinishingmethod = new ClientProdFinishingMethod(rs.getLong(index++));
				clientprodfinishingmethod.setCode(rs.getString(index++));
				clientprodfinishingmethod.setClient(new Client(fromClientID));
				clientprodfinishingmethod.setProduct(new Product(rs.getLong(index++)));
				clientprodfinishingmethod.getProduct().setCode(rs.getString(index++));
				al.add(clientprodfinishingmethod);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Counts the assignments of this product and finishing method across all clients of the
	 * customer; count always yields a row, so zero means none.
	 */
	@Override
	public int getNumberOfClientProductFinishingMethodsForPLPC(long customerID, long productID, long finishingMethodID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int noOfNumbers = 0;
		try {
			String sqlStatement = 
					" select count(1)\n" +
					"  from CLIENTPRODFINISHINGMETHOD CPFM, CLIENT C \n" +
					" where CPFM.CLIENT_ID = C.CLIENT_ID \n" +
					"   and C.CUSTOMER_ID = ? \n" +
					"   and CPFM.PRODUCT_ID = ? \n" +
					"   and CPFM.FINISHINGMETHOD_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, finishingMethodID);
			rs = stmt.executeQuery();
			if(rs.next()){
				noOfNumbers =  rs.getInt(1);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return noOfNumbers;
	}

	/**
	 * Deletes this product and finishing method pair from every client of the customer in one
	 * statement; no affected-row check is made, so deleting nothing is not an error.
	 */
	@Override
	public void removeAllForPLPC(long customerID, long productID, long finishingMethodID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = 
					" delete from CLIENTPRODFINISHINGMETHOD CPFM \n" + 
					" where CPFM.CLIENT_ID in (select C.CLIENT_ID from CLIENT C where C.CUSTOMER_ID = ?) \n" +
					"   and CPFM.PRODUCT_ID = ? \n" +
					"   and CPFM.FINISHINGMETHOD_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, finishingMethodID);
			stmt.executeUpdate();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		
	}
	
	/**
	 * Before an assignment is removed, moves the client's residential item products on the removed
	 * finishing method back to the standard finishing method for that client and product.
	 */
	@Override
	protected void actionsBeforeRemove(long parentID, ClientProdFinishingMethod clientProdFinishingMethod) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int idx = 1;
		try {
			// The standard method is looked up first because it is the value bound into the
			// update.
			long finishingMethodID = pdProductListPerCustomer.getStandardFinishingMethodForClient(clientProdFinishingMethod.getClient().getID(), clientProdFinishingMethod.getProduct().getID());
			String sqlStatement = 
			" update UNIQUERESIDENTIALITEMPRODUCT URIP\n"+
			"   set URIP.FINISHINGMETHOD_ID = ?\n"+
			" where URIP.PRODUCT_ID = ?\n"+
			"   and URIP.FINISHINGMETHOD_ID = ?\n"+
			"   and exists\n"+ 
			" (select 1\n"+
			"          from UNIQUERESIDENTIALITEM URI\n"+
			"         where URI.UNIQUERESIDENTIALITEM_ID = URIP.UNIQUERESIDENTIALITEM_ID\n"+
			"           and URI.CLIENT_ID = ?)";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(idx++, finishingMethodID);
			stmt.setLong(idx++, clientProdFinishingMethod.getProduct().getID());
			// Only items on the finishing method being removed are changed; items on other methods
			// keep theirs.
			stmt.setLong(idx++, clientProdFinishingMethod.getID());
			stmt.setLong(idx++, clientProdFinishingMethod.getClient().getID());
			stmt.executeUpdate();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}
	/**
	 * Same update as actionsBeforeRemove, but the caller supplies the client, product, method
	 * being removed and the standard method to use instead.
	 */
	@Override
	public void updateURIBeforeRemove(long clientID, long productID, long finishingMethodID, long standardFMID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int idx = 1;
		try {
			String sqlStatement = 
			" update UNIQUERESIDENTIALITEMPRODUCT URIP\n"+
			"   set URIP.FINISHINGMETHOD_ID = ?\n"+
			" where URIP.PRODUCT_ID = ?\n"+
			"   and URIP.FINISHINGMETHOD_ID = ?\n"+
			"   and exists\n"+ 
			" (select 1\n"+
			"          from UNIQUERESIDENTIALITEM URI\n"+
			"         where URI.UNIQUERESIDENTIALITEM_ID = URIP.UNIQUERESIDENTIALITEM_ID\n"+
			"           and URI.CLIENT_ID = ?)";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(idx++, standardFMID);
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, finishingMethodID);
			stmt.setLong(idx++, clientID);
			stmt.executeUpdate();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}		
	}

	/**
	 * Returns the IDs of the customer's clients that assign this finishing method to this product,
	 * in no set order; an empty list when none do.
	 */
	@Override
	public ArrayList<Long> getALLClientProductFinishingMethodFilter(long customerID, long productID, long finishingMethodID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Long> filterList = new ArrayList<Long>();
		try {
			String sqlStatement = 
				" select C.CLIENT_ID \n" + 
				"  from CLIENT C, CLIENTPRODFINISHINGMETHOD CFM \n" + 
				" where C.CLIENT_ID = CFM.CLIENT_ID \n" +
				"   and C.CUSTOMER_ID = ? \n" +
				"\t\tand CFM.PRODUCT_ID = ?" +
				"\t\tand CFM.FINISHINGMETHOD_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setLong(2, productID);
			stmt.setLong(3, finishingMethodID);
			rs = stmt.executeQuery();
			while(rs.next()){
				filterList.add(rs.getLong(1));
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return filterList;
	}


	
}
