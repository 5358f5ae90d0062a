/*
 * Maps product-list-per-customer budget protection settings between PLPCBudgetProtection objects
 * and the PLPCBUDGETPROTECTION table, keyed by PRODUCTLISTPERCUSTOMER_ID. The constructor hands
 * the single-row insert, update, delete, load and lock SQL to the PersistenceDelegate base class,
 * which calls back into loadInfo, create and store with those statements already prepared. The
 * other methods each run their own SQL on the connection from Transaction.getConnection(): they
 * filter rows by protection type, list material maintenance percentages for a customer, and push
 * customer-level settings down to every active product-list row. Flags are stored as "Y"/"N"
 * strings and percentages as doubles. Every write sets SYSTEMUSER_ID and TIMESTAMP to the current
 * user and time.
 */
package obvatia.dal.customer;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MmpSpecificPercentage;
import obvatia.bl.customer.PLPCBudgetProtection;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
* PDPLPCBudgetProtection is the Persistence Delegate class for PLPCBudgetProtection object
*/
@Repository
public final class PDPLPCBudgetProtection extends PersistenceDelegate<PLPCBudgetProtection> 
implements IPDPLPCBudgetProtection
{
	/**
	 * Constructor
	 */
	public PDPLPCBudgetProtection()
	{
		// The SQL strings are built once per instance and stored in fields inherited from
		// PersistenceDelegate. Their column order must stay in step with the bind and read order
		// in createOrStore and loadInfo.
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}
	/**
	 * Get the PLPCBudgetProtection collection list.
	 * @param sc selecton criteria
	 */
	@Override
	public ArrayList<PLPCBudgetProtection> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		// The connection belongs to the surrounding Transaction, so only the statement and result
		// set are closed in the finally block.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PLPCBudgetProtection> list = null;
	  	try
		{
			// The base query ends in "where 0=0", so an optional criteria clause can be appended
			// with " AND " without checking whether a WHERE already exists.
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere!=null)
				sqlStatement = sqlStatement.concat(" AND "+sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when a criteria clause was appended; an unfiltered query
			// has no placeholders.
			if (sqlWhere!=null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The fetch size is only used as the initial capacity hint of the list; the list still
			// grows as rows are added.
			list = new ArrayList<PLPCBudgetProtection>(rs.getFetchSize());
			while (rs.next()) 
			{                
				long id = rs.getLong(1);
				// Column 1 of getSQLSelectAll is the ID, read above, so reading starts at column
				// 2. Starting index at 1 and bumping it once gives that.
				int index = 1;
				index++;
				PLPCBudgetProtection plpcbudgetprotection = new PLPCBudgetProtection(id);
				plpcbudgetprotection.setMmpSpecificPercentage(rs.getDouble(index++));
				plpcbudgetprotection.setGarmentSetup("Y".equals(rs.getString(index++)));
				plpcbudgetprotection.setGarmentMaintenance("Y".equals(rs.getString(index++)));
				plpcbudgetprotection.setGarmentLoss("Y".equals(rs.getString(index++)));
				plpcbudgetprotection.setGarmentRepair("Y".equals(rs.getString(index++)));				
				plpcbudgetprotection.setSystemUserID(rs.getLong(index++));				
				plpcbudgetprotection.setTimestamp(rs.getTimestamp(index++));
				plpcbudgetprotection.setMBYOPercentage(rs.getDouble(index++));
				plpcbudgetprotection.setGarmentLossPercentage(rs.getDouble(index++));
				plpcbudgetprotection.setGarmentEmblem("Y".equals(rs.getString(index++)));
				// The last column is read with index and not index++, because nothing follows it.
				plpcbudgetprotection.setMlpSpecificPercentage(rs.getDouble(index));
				
				list.add(plpcbudgetprotection);
			}
		}
		 catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs,stmt);
		}
		return list;	
	}
	
	/**
	 * The LOAD query selects no ID column, so the same index value 1 is used first to bind the ID
	 * and then to read MMPSPECIFICPERCENTAGE as column 1.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, PLPCBudgetProtection plpcbudgetprotection) throws Exception
	{
		int index = 1;
		ResultSet rs = null;			
		try
		{			
			stmt.setLong(index, plpcbudgetprotection.getID());
	
			rs = stmt.executeQuery();
			// An ID with no row is reported as an SQLException carrying
			// ExceptionHandlerServer.NO_DATA_FOUND, so callers see it as a missing record and not
			// as an empty object.
			if (!rs.next()) {
				throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
			}
			plpcbudgetprotection.setMmpSpecificPercentage(rs.getDouble(index++));
			plpcbudgetprotection.setGarmentSetup("Y".equals(rs.getString(index++)));
			plpcbudgetprotection.setGarmentMaintenance("Y".equals(rs.getString(index++)));
			plpcbudgetprotection.setGarmentLoss("Y".equals(rs.getString(index++)));
			plpcbudgetprotection.setGarmentRepair("Y".equals(rs.getString(index++)));
			plpcbudgetprotection.setSystemUserID(rs.getLong(index++));				
			plpcbudgetprotection.setTimestamp(rs.getTimestamp(index++));
			plpcbudgetprotection.setMBYOPercentage(rs.getDouble(index++));
			plpcbudgetprotection.setGarmentLossPercentage(rs.getDouble(index++));
			plpcbudgetprotection.setGarmentEmblem("Y".equals(rs.getString(index++)));
			plpcbudgetprotection.setMlpSpecificPercentage(rs.getDouble(index));
	
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * <p>Load details. It does nothing in this implementation.</p>
	 * @param obj the object
	 */
	@Override
	public void loadDetails(PLPCBudgetProtection obj) throws ServerArchipelException
	{
	}

	/**
	 * Shared by create and store, because getSQLInsert and getSQLUpdate list the data columns in
	 * the same order. The insert puts the ID first (parameter 1, data 2–12); the update puts it
	 * last, in the WHERE clause (data 1–11, ID 12). The create flag moves the ID binding to match.
	 */
	public long createOrStore(PreparedStatement stmt, PLPCBudgetProtection plpcbudgetprotection, long sysUserID, boolean createOperation) throws Exception
	{
		int index = 1;
		if (createOperation){
			stmt.setLong(1, plpcbudgetprotection.getID());
			index++;
		}
		stmt.setDouble(index++, plpcbudgetprotection.getMmpSpecificPercentage());
		stmt.setString(index++, plpcbudgetprotection.isGarmentSetup() ? "Y" : "N");
		stmt.setString(index++, plpcbudgetprotection.isGarmentMaintenance() ? "Y" : "N");
		stmt.setString(index++, plpcbudgetprotection.isGarmentLoss() ? "Y" : "N");
		stmt.setString(index++, plpcbudgetprotection.isGarmentRepair() ? "Y" : "N");
		// The user ID and timestamp come from the caller and the clock, not from the object, so
		// every write overwrites the audit columns.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setDouble(index++, plpcbudgetprotection.getMBYOPercentage());
		stmt.setDouble(index++, plpcbudgetprotection.getGarmentLossPercentage());
		stmt.setString(index++, plpcbudgetprotection.isGarmentEmblem() ? "Y" : "N");
		stmt.setDouble(index++, plpcbudgetprotection.getMlpSpecificPercentage());
		if (!createOperation)
			stmt.setLong(index++, plpcbudgetprotection.getID());
		// Only an update with no matching row is an error. An insert always affects one row or
		// fails with its own SQLException.
		int rows = stmt.executeUpdate();
		if (!createOperation && rows==0)
			throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
		// The ID is not generated here; the object must already carry its
		// PRODUCTLISTPERCUSTOMER_ID, and the method returns that same value.
		return plpcbudgetprotection.getID();
	}

	@Override
	public long create(PreparedStatement stmt, PLPCBudgetProtection plpcbudgetprotection, long sysUserID) throws Exception
	{
		return createOrStore(stmt, plpcbudgetprotection, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, PLPCBudgetProtection obj, long sysUserID) throws Exception
	{
		createOrStore(stmt, obj, sysUserID, false);
	}
	
	/**
	 * Column order here defines the read order in getCollection: ID first, then the eleven data
	 * columns in the same order as the LOAD query.
	 */
	private static String getSQLSelectAll()
	{
		return " select PRODUCTLISTPERCUSTOMER_ID, MMPSPECIFICPERCENTAGE, GARMENTSETUP, GARMENTMAINTENANCE, GARMENTLOSS, GARMENTREPAIR, SYSTEMUSER_ID, TIMESTAMP, MBYOPPERCENTAGE, GARMENTLOSSPERCENTAGE, GARMENTEMBLEM, MLPSPECIFICPERCENTAGE " +
			" from PLPCBUDGETPROTECTION " +
			" where 0=0";
	}

	private static String getSQLSelectOneRecord()
	{
		return " select MMPSPECIFICPERCENTAGE, GARMENTSETUP, GARMENTMAINTENANCE, GARMENTLOSS, GARMENTREPAIR, SYSTEMUSER_ID, TIMESTAMP, MBYOPPERCENTAGE, GARMENTLOSSPERCENTAGE, GARMENTEMBLEM, MLPSPECIFICPERCENTAGE " +
			" from PLPCBUDGETPROTECTION " +
			" where PRODUCTLISTPERCUSTOMER_ID = ? ";
	}

	/**
	 * Twelve placeholders, one per listed column, ID first.
	 */
	private static String getSQLInsert()
	{
		return " insert into PLPCBUDGETPROTECTION " +
		" (PRODUCTLISTPERCUSTOMER_ID, MMPSPECIFICPERCENTAGE, GARMENTSETUP, GARMENTMAINTENANCE, GARMENTLOSS, GARMENTREPAIR, SYSTEMUSER_ID, TIMESTAMP, MBYOPPERCENTAGE, GARMENTLOSSPERCENTAGE, GARMENTEMBLEM, MLPSPECIFICPERCENTAGE) " +
		" values ( "+getParams(12)+" )";
	}

	private static String getSQLUpdate()
	{
		return " update PLPCBUDGETPROTECTION " +
		" set MMPSPECIFICPERCENTAGE = ?, GARMENTSETUP = ?, GARMENTMAINTENANCE = ?, GARMENTLOSS = ?, GARMENTREPAIR = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, MBYOPPERCENTAGE = ?, GARMENTLOSSPERCENTAGE = ?, GARMENTEMBLEM = ?, MLPSPECIFICPERCENTAGE = ? " +
		" where PRODUCTLISTPERCUSTOMER_ID = ? ";
	}

	private static String getSQLDelete()
	{
		return " delete from PLPCBUDGETPROTECTION where PRODUCTLISTPERCUSTOMER_ID = ? ";
	}	
	
	/**
	 * "for update" locks the row for the rest of the transaction while its audit columns are read.
	 */
	private static String getLockAndGetUpdateInfo()
	{
		return " select SYSTEMUSER_ID, TIMESTAMP from PLPCBUDGETPROTECTION" +
			" where PRODUCTLISTPERCUSTOMER_ID = ? for update ";
	}
	
	/**
	 * Runs after a new object has been persisted and saves the prices attached to it through
	 * PricesPDHelper, using the fixed first argument 9.
	 */
	@Override
	protected void actionsAfterCreatePO(PLPCBudgetProtection obj) throws ServerArchipelException {
		PricesPDHelper pricesPDHelper;
		// The helper bean is looked up inside a block synchronized on the PLPCBudgetProtection
		// class, so concurrent creates do not fetch it at the same time. The save itself runs
		// outside the lock.
		synchronized(PLPCBudgetProtection.class){
			pricesPDHelper = Main.getBean(PricesPDHelper.class);

		}
		pricesPDHelper.saveAllCustomerPrices(9, obj, obj.getAllPrices());
	}
	
	@Override
	public List<PLPCBudgetProtection> getPLPCBudgetProtected(long customerID, int protectionType) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PLPCBudgetProtection> list = new ArrayList<>();
		try {
			String sqlStatement = " select PLPCBP.PRODUCTLISTPERCUSTOMER_ID\n" +
					"  from PLPCBUDGETPROTECTION PLPCBP, PRODUCTLISTPERCUSTOMER PLPC\n" +
					" where PLPCBP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID and PLPC.CUSTOMER_ID = ?\n" +
					"   and PLPCBP.";
			// The switch only chooses the column and operator. The value is bound below, so both
			// placeholders stay as parameters.
			switch(protectionType) {
				case 0:
					sqlStatement += "MMPSPECIFICPERCENTAGE > ?";
					break;
				case 1:
					sqlStatement += "GARMENTMAINTENANCE = ?";
					break;
				case 2:
					sqlStatement += "GARMENTSETUP = ?";
					break;
				case 3:
					sqlStatement += "GARMENTLOSS = ?";
					break;
				case 4:
					sqlStatement += "GARMENTREPAIR = ?";
					break;
				case 5:
					sqlStatement += "MBYOPPERCENTAGE > ?";
					break;
				case 6:
					sqlStatement += "GARMENTEMBLEM = ?";
					break;
				case 7:
					sqlStatement += "MLPSPECIFICPERCENTAGE > ?";
					break;
			}
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			// percentage columns are compared with 0, flag columns with "Y"
			if(protectionType == 0
					|| protectionType == 5
					|| protectionType == 7) {
				stmt.setInt(2, 0);
			} else {
				stmt.setString(2, "Y");
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The query returns only IDs. Each one is filled through load, which runs one
				// extra single-row query per result.
				PLPCBudgetProtection obj = new PLPCBudgetProtection(rs.getLong(1));
				load(obj);
				list.add(obj);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Closing is wrapped in its own handler, so a failure while closing is routed through
			// ExceptionHandlerServer like a query failure.
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return list;
	}

	@Override
	public PLPCBudgetProtection getPLPCBudgetProtection(long plpcID) throws ServerArchipelException 
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		PLPCBudgetProtection plpcBudgetProtection = null;
		try{
			sqlStatement = "select P.PRODUCTLISTPERCUSTOMER_ID\n" +
					"  from PLPCBUDGETPROTECTION P\n" +
					" where P.PRODUCTLISTPERCUSTOMER_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, plpcID);
			rs = stmt.executeQuery();
			if(rs.next()){
				plpcBudgetProtection = new PLPCBudgetProtection(rs.getLong(1));
				load(plpcBudgetProtection);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return plpcBudgetProtection;
	}


	/**
	 * Get the PLPC material maintenance protection percentages of a customer
	 * @param customerID the customer ID
	 * @return the PLPC material maintenance protection percentages
	 * @throws ServerArchipelException
	 */
	@Override
	public List<MmpSpecificPercentage> getPLPCMaterialProtectionPercentage(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MmpSpecificPercentage> list = new ArrayList<>();
		// The language comes from the current session and is read before the try block. Each start
		// date is set to today's date.
		long languageID = getSession().getCurrentLanguage().getID();
		Date currentDate = new Date(System.currentTimeMillis());
		try {
			String sqlStatement = "select PLPCBP.PRODUCTLISTPERCUSTOMER_ID,\n" +
					"       PLPCBP.MMPSPECIFICPERCENTAGE,\n" +
					"       PLPC.PRODUCT_ID,\n" +
					"       PLPC.SIZEDEFINITION_ID,\n" +
					"\t\t\t\tPLPCBP.SYSTEMUSER_ID,\n" +
					"\t\t\t\tPLPCBP.TIMESTAMP,\n" +
					"       P.CODE,\n" + 
					PersistenceDelegate.getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT") +
					",\n" +
					"       SZ.CODE,\n" +
					PersistenceDelegate.getCFsDescriptionSubSelect("SZ.SIZEDEFINITION_ID", "SIZEDEFINITION") +
					"  from PLPCBUDGETPROTECTION   PLPCBP,\n" +
					"       PRODUCTLISTPERCUSTOMER PLPC,\n" +
					"       PRODUCT                P,\n" +
					"       SIZEDEFINITION         SZ\n" +
					" where PLPCBP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\n" +
					"   and PLPC.PRODUCT_ID = P.PRODUCT_ID\n" +
					"   and PLPC.SIZEDEFINITION_ID = SZ.SIZEDEFINITION_ID\n" +
					"   and nvl(PLPCBP.MMPSPECIFICPERCENTAGE, 0) > 0\n" +
					"   and PLPC.CUSTOMER_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// The two language binds come first because the two description subselects inside the
			// column list hold the first two placeholders. The customer ID is the last
			// placeholder, in the WHERE clause.
			stmt.setLong(idx++, languageID);
			stmt.setLong(idx++, languageID);
			stmt.setLong(idx++, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int index = 1;
				// The row ID is negated before it becomes the object's ID; the product and size
				// objects keep their plain IDs.
				MmpSpecificPercentage mmpSpecificPercentage = new MmpSpecificPercentage(- rs.getLong(index++));
				mmpSpecificPercentage.setMmpSpecificPercentage(rs.getDouble(index++));
				mmpSpecificPercentage.setProduct(new Product(rs.getLong(index++)));
				mmpSpecificPercentage.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
				mmpSpecificPercentage.setSystemUserID(rs.getLong(index++));
				mmpSpecificPercentage.setTimestamp(rs.getTimestamp(index++));
				mmpSpecificPercentage.getProduct().setCode(rs.getString(index++));
				String prodDesription = rs.getString(index++);
				// A description is attached only when the subselect returned a value. A null
				// leaves the object's descriptions untouched instead of adding an entry with a
				// null text.
				if(!rs.wasNull()){
					ArrayList<DescriptionObject> descrProd = getProductDescription(languageID, prodDesription);
					mmpSpecificPercentage.getProduct().setAllDescriptions(descrProd);
				}				
				mmpSpecificPercentage.getSizeDefinition().setCode(rs.getString(index++));
				String sizeDescription = rs.getString(index++);
				if(!rs.wasNull()){
					ArrayList<DescriptionObject> descrSize = getSizeDescription(languageID, sizeDescription);
					mmpSpecificPercentage.getSizeDefinition().setAllDescriptions(descrSize);
				}
				mmpSpecificPercentage.setStartDate(currentDate);
				list.add(mmpSpecificPercentage);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return list;
	}

	/**
	 * Wraps one description text in a one-element list tagged with the given language. The list
	 * has the shape expected by setAllDescriptions.
	 */
	protected ArrayList<DescriptionObject> getSizeDescription(long languageID, String sizeDescription) {
		ArrayList<DescriptionObject> descrSize = new ArrayList<>(1);
		DescriptionObject dobSize = new DescriptionObject();
		dobSize.setLanguage(new Language(languageID));
		dobSize.setDescription(sizeDescription);
		descrSize.add(dobSize);
		return descrSize;
	}

	/**
	 * Product descriptions use the same one-element shape as size descriptions, so this method
	 * delegates to getSizeDescription.
	 */
	protected ArrayList<DescriptionObject> getProductDescription(long languageID, String prodDesription) {
		ArrayList<DescriptionObject> descrProd = getSizeDescription(languageID, prodDesription);
		return descrProd;
	}

	@Override
	public void storeAllPLPCGarmentBudgetProtectionForCustomer(CustomerBudgetProtection customerBGProtecton, CustomerBudgetProtection oldCustomerBGP, int ssBPAUTOSETPLPCFROMCUST) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		Date date = Date.valueOf(LocalDate.now());
		// A setting of 0 means every flag is pushed. Any other value means only flags the customer
		// has switched off are pushed. With a non-zero setting and all five flags on, nothing is
		// pushed and the method returns early.
		boolean switchOnAtPLPCLevel = ssBPAUTOSETPLPCFROMCUST == 0;
		if((!switchOnAtPLPCLevel) && (customerBGProtecton.isGarmentSetup() && customerBGProtecton.isGarmentMaintenance() && customerBGProtecton.isGarmentLoss()
				&& customerBGProtecton.isGarmentRepair() && customerBGProtecton.isGarmentEmblem())
			)
			return;
		try {
			// Each flag clause is included under the same condition used for its binds below, so
			// the placeholder count and bind order always match. For example, with a non-zero
			// setting and only setup switched off, the statement gets the user ID, the two setup
			// binds, the timestamp and the three WHERE binds.
			String sqlStatement = "update PLPCBUDGETPROTECTION PLPCBGP\n" +
					"   set PLPCBGP.SYSTEMUSER_ID       = ?,\n" +
					((customerBGProtecton.isGarmentSetup() && (!switchOnAtPLPCLevel))?"":
					"\t\t\t\tPLPCBGP.GARMENTSETUP         = decode(PLPCBGP.GARMENTSETUP, ?, ?, PLPCBGP.GARMENTSETUP),\n") +
					((customerBGProtecton.isGarmentMaintenance() && (!switchOnAtPLPCLevel))?"":
					"       PLPCBGP.GARMENTMAINTENANCE  = decode(PLPCBGP.GARMENTMAINTENANCE, ?, ?, PLPCBGP.GARMENTMAINTENANCE),\n") +
					((customerBGProtecton.isGarmentLoss() && (!switchOnAtPLPCLevel))?"":
					"       PLPCBGP.GARMENTLOSS           = decode(PLPCBGP.GARMENTLOSS, ?, ?, PLPCBGP.GARMENTLOSS),\n" +
					((oldCustomerBGP!=null)?
					"       PLPCBGP.GARMENTLOSSPERCENTAGE = decode(PLPCBGP.GARMENTLOSSPERCENTAGE, ?, ?, PLPCBGP.GARMENTLOSSPERCENTAGE),\n":
					"       PLPCBGP.GARMENTLOSSPERCENTAGE = ?,\n")) +
					((customerBGProtecton.isGarmentRepair() && (!switchOnAtPLPCLevel))?"":
					"       PLPCBGP.GARMENTREPAIR       = decode(PLPCBGP.GARMENTREPAIR, ?, ?, PLPCBGP.GARMENTREPAIR),\n") +
					((customerBGProtecton.isGarmentEmblem() && (!switchOnAtPLPCLevel))?"":
					"       PLPCBGP.GARMENTEMBLEM       = decode(PLPCBGP.GARMENTEMBLEM, ?, ?, PLPCBGP.GARMENTEMBLEM),\n") +
					"       PLPCBGP.TIMESTAMP           = ? \n" +
					" where PLPCBGP.PRODUCTLISTPERCUSTOMER_ID in \n" +
					"       (select PLPC.PRODUCTLISTPERCUSTOMER_ID\n" +
					"          from PRODUCTLISTPERCUSTOMER PLPC, PRODUCT P\n" +
					"         where PLPC.PRODUCT_ID = P.PRODUCT_ID\n" +
					"           and P.TYPEOFMERCHANDISE = ?\n" +
					"           and PLPC.CUSTOMER_ID = ?\n" +
					"           and PLPC.DATEINACTIVE > ?)";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, getSysUserID());
			if((!customerBGProtecton.isGarmentSetup()) || switchOnAtPLPCLevel) {
				// With no previous settings, "N" stands for the old value, so only rows still
				// holding "N" follow the new flag.
				stmt.setString(idx++, (oldCustomerBGP!=null && oldCustomerBGP.isGarmentSetup())? "Y":"N");
				stmt.setString(idx++, customerBGProtecton.isGarmentSetup()? "Y":"N");
			}
			if((!customerBGProtecton.isGarmentMaintenance()) || switchOnAtPLPCLevel) {
				stmt.setString(idx++, (oldCustomerBGP!=null && oldCustomerBGP.isGarmentMaintenance())? "Y":"N");
				stmt.setString(idx++, customerBGProtecton.isGarmentMaintenance()? "Y":"N");
			}
			if((!customerBGProtecton.isGarmentLoss()) || switchOnAtPLPCLevel) {
				stmt.setString(idx++, (oldCustomerBGP!=null && oldCustomerBGP.isGarmentLoss())? "Y":"N");
				stmt.setString(idx++, customerBGProtecton.isGarmentLoss()? "Y":"N");
				// This extra bind is needed only for the decode form of the percentage clause,
				// which is used when previous settings exist.
				if(oldCustomerBGP != null) {
					stmt.setDouble(idx++, oldCustomerBGP.getGarmentLossPercentage());
				}
				stmt.setDouble(idx++, customerBGProtecton.getGarmentLossPercentage());
			}
			if((!customerBGProtecton.isGarmentRepair()) || switchOnAtPLPCLevel) {
				stmt.setString(idx++, (oldCustomerBGP!=null && oldCustomerBGP.isGarmentRepair())? "Y":"N");
				stmt.setString(idx++, customerBGProtecton.isGarmentRepair()? "Y":"N");
			}
			if((!customerBGProtecton.isGarmentEmblem()) || switchOnAtPLPCLevel) {
				stmt.setString(idx++, (oldCustomerBGP!=null && oldCustomerBGP.isGarmentEmblem())? "Y":"N");
				stmt.setString(idx++, customerBGProtecton.isGarmentEmblem()? "Y":"N");
			}
			stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
			// The binds after the timestamp fill the subquery: merchandise type 2, the customer
			// (whose ID comes from getID of the customer settings) and today's date. Only
			// product-list rows inactive after today are touched.
			stmt.setInt(idx++, 2);
			stmt.setLong(idx++, customerBGProtecton.getID());
			stmt.setDate(idx++, date);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void storeAllPLPCLinenBudgetProtectionForCustomer(CustomerBudgetProtection customerBGProtecton, CustomerBudgetProtection oldCustomerBGP, int ssBPAUTOSETPLPCFROMCUST) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		Date date = Date.valueOf(LocalDate.now());
		boolean hasBPMMPEnhaced = AppServer.getInstance().hasModule(ABSModules.BPMMPENHANCED);
		// With a positive customer maintenance percentage and a non-zero setting, the method
		// returns early. As a result, the conditional maintenance branch below is reached only
		// when the setting is 0.
		if (customerBGProtecton.getMaterialMaintenancePercentage() > 0D && ssBPAUTOSETPLPCFROMCUST != 0) 
			return;
		try {
			String sqlStatement = "merge into PLPCBUDGETPROTECTION PLPCBGP \n" +
					"using (select PLPC.PRODUCTLISTPERCUSTOMER_ID, \n" +
					"\t\t\t\t\tP.MMPDEFAULTPERCENTAGE, \n" +
					"\t\t\t\t\tP.MATERIALMAINTENANCEPROTECTION, \n" +
					"\t\t\t\t\tP.MATERIALLOSSPROTECTION \n" +
					"         from PRODUCTLISTPERCUSTOMER PLPC, PRODUCT P \n" +
					"        where  PLPC.PRODUCT_ID = P.PRODUCT_ID \n" +
					"          and P.TYPEOFMERCHANDISE = ?\n" +
					"          and (P.MATERIALMAINTENANCEPROTECTION = ? or P.MATERIALLOSSPROTECTION = ?) \n" +
					"          and PLPC.CUSTOMER_ID = ? \n" +
					"          and PLPC.DATEINACTIVE > ?) SRC \n" +
					"on (PLPCBGP.PRODUCTLISTPERCUSTOMER_ID = SRC.PRODUCTLISTPERCUSTOMER_ID) \n" +
					"when matched then \n" +
					"  update set PLPCBGP.MMPSPECIFICPERCENTAGE = ";
			// Without the BPMMPENHANCED module and with a positive customer percentage, a row's
			// maintenance percentage is replaced only if it is null or still equals the customer's
			// old value. Otherwise every matched row gets the product default percentage.
			if (!hasBPMMPEnhaced && customerBGProtecton.getMaterialMaintenancePercentage() > 0D) {
				sqlStatement += "case when SRC.MATERIALMAINTENANCEPROTECTION = ? and PLPCBGP.MMPSPECIFICPERCENTAGE is null then ? \n" +
						"\t\t\t\t\t\t\t\t\twhen SRC.MATERIALMAINTENANCEPROTECTION = ? and PLPCBGP.MMPSPECIFICPERCENTAGE = ? then ? \n" +
						"\t\t\t\t\t\t\t\t\telse PLPCBGP.MMPSPECIFICPERCENTAGE end,\n";
			} else {
				sqlStatement += " SRC.MMPDEFAULTPERCENTAGE,\n";
			}
			// The loss percentage follows the same rule: set it when null or still equal to the
			// old customer value, on products with loss protection 1. Otherwise keep it.
			sqlStatement += " PLPCBGP.MLPSPECIFICPERCENTAGE = " +
					"\t\t\t\t\t\t\t\t\tcase when SRC.MATERIALLOSSPROTECTION = ? and PLPCBGP.MLPSPECIFICPERCENTAGE is null then ? \n" +
					"\t\t\t\t\t\t\t\t\t\t\t when SRC.MATERIALLOSSPROTECTION = ? and PLPCBGP.MLPSPECIFICPERCENTAGE = ? then ? \n" +
					"\t\t\t\t\t\t\t\t\t\t\t else PLPCBGP.MLPSPECIFICPERCENTAGE end, \n" +
					"\t\t\t\t\t\t\tPLPCBGP.SYSTEMUSER_ID         = ?, \n" +
					"\t\t\t\t\t\t\tPLPCBGP.TIMESTAMP             = ? \n";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// Binds follow the text order. The five USING-subquery placeholders come first: three
			// protection flags of 1, the customer ID and today. The five optional maintenance
			// binds follow, then the five loss binds, then the user and timestamp.
			stmt.setInt(idx++, 1);
			stmt.setInt(idx++, 1);
			stmt.setInt(idx++, 1);
			stmt.setLong(idx++, customerBGProtecton.getID());
			stmt.setDate(idx++, date);
			if (!hasBPMMPEnhaced && customerBGProtecton.getMaterialMaintenancePercentage() > 0D) {
				stmt.setInt(idx++, 1);
				stmt.setDouble(idx++, customerBGProtecton.getMaterialMaintenancePercentage());
				stmt.setInt(idx++, 1);
				// With no previous settings, 0 is compared, so only rows holding exactly 0
				// (besides null rows) take the new maintenance percentage.
				stmt.setDouble(idx++, oldCustomerBGP != null ? oldCustomerBGP.getMaterialMaintenancePercentage() : 0D);
				stmt.setDouble(idx++, customerBGProtecton.getMaterialMaintenancePercentage());
			}
			stmt.setInt(idx++, 1);
			stmt.setDouble(idx++, customerBGProtecton.getMaterialLossPercentage());
			stmt.setInt(idx++, 1);
			stmt.setDouble(idx++, oldCustomerBGP != null ? oldCustomerBGP.getMaterialLossPercentage() : 0D);
			stmt.setDouble(idx++, customerBGProtecton.getMaterialLossPercentage());
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void createAllPLPCGarmentBudgetProtectionForCustomer(CustomerBudgetProtection customerBGProtecton) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select PLPC.PRODUCTLISTPERCUSTOMER_ID\n" +
					"  from PRODUCTLISTPERCUSTOMER PLPC, PRODUCT P\t\t\t\t\t\n" +
					" where PLPC.PRODUCT_ID = P.PRODUCT_ID\t\t\t\t\t\t\t\t\t\n" +
					"   and PLPC.DATEINACTIVE > ?\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
					"   and PLPC.CUSTOMER_ID = ?\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
					"   and P.TYPEOFMERCHANDISE = ?\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
					"   and not exists (select 1\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
					"          from PLPCBUDGETPROTECTION PLPCBG\t\t\t\t\t\t\t\n" +
					"         where PLPC.PRODUCTLISTPERCUSTOMER_ID =\t\t\t\t\n" +
									"               PLPCBG.PRODUCTLISTPERCUSTOMER_ID)";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// DATEINACTIVE is compared with the current date and time here, while the store
			// methods compare it with today's date.
			stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(idx++, customerBGProtecton.getID());
			stmt.setInt(idx++, 2);
			rs = stmt.executeQuery();
			PLPCBudgetProtection plpcBGP = null;
			while (rs.next()) {
				plpcBGP = new PLPCBudgetProtection(rs.getLong(1));
				plpcBGP.setGarmentSetup(customerBGProtecton.isGarmentSetup());
				plpcBGP.setGarmentMaintenance(customerBGProtecton.isGarmentMaintenance());
				plpcBGP.setGarmentLoss(customerBGProtecton.isGarmentLoss());
				plpcBGP.setGarmentLossPercentage(customerBGProtecton.getGarmentLossPercentage());
				plpcBGP.setGarmentRepair(customerBGProtecton.isGarmentRepair());
				plpcBGP.setGarmentEmblem(customerBGProtecton.isGarmentEmblem());
				// The columns not set here, such as the maintenance, MBYO and loss-limit
				// percentages, are created with whatever values a new PLPCBudgetProtection holds.
				create(plpcBGP);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void createAllPLPCLinenBudgetProtectionForCustomer(CustomerBudgetProtection customerBGProtecton) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select PLPC.PRODUCTLISTPERCUSTOMER_ID, \n" +
					"       P.MATERIALMAINTENANCEPROTECTION, \n" +
					"       P.MATERIALLOSSPROTECTION \n" +
					"  from PRODUCTLISTPERCUSTOMER PLPC, PRODUCT P \n" +
					" where PLPC.PRODUCT_ID = P.PRODUCT_ID\n" +
					"   and PLPC.DATEINACTIVE > ? \n" +
					"   and PLPC.CUSTOMER_ID = ? \n" +
					"   and P.TYPEOFMERCHANDISE = ? \n" +
					"   and (P.MATERIALMAINTENANCEPROTECTION = ? or P.MATERIALLOSSPROTECTION = ?) \n" +
					"   and not exists (select 1 \n" +
					"          from PLPCBUDGETPROTECTION PLPCBG \n" +
					"         where PLPC.PRODUCTLISTPERCUSTOMER_ID = \n" +
					"               PLPCBG.PRODUCTLISTPERCUSTOMER_ID)";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(idx++, customerBGProtecton.getID());
			stmt.setInt(idx++, 1);
			stmt.setInt(idx++, 1);
			stmt.setInt(idx++, 1);
			rs = stmt.executeQuery();
			PLPCBudgetProtection plpcBGP = null;
			while (rs.next()) {
				int index = 1;
				plpcBGP = new PLPCBudgetProtection(rs.getLong(index++));
				// Columns 2 and 3 are the product's two protection flags, read in the order
				// selected.
				if(rs.getInt(index++) == 1) {
					plpcBGP.setMmpSpecificPercentage(customerBGProtecton.getMaterialMaintenancePercentage());
				}
				if(rs.getInt(index++) == 1) {
					plpcBGP.setMlpSpecificPercentage(customerBGProtecton.getMaterialLossPercentage());
				}
				create(plpcBGP);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void storeAllPLPCLinenBudgetProtectionForProduct(long productID, int mmpProtection, double mmpDefaultPercentage) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		Date date = Date.valueOf(LocalDate.now());
		boolean hasBPMMPEnhaced = AppServer.getInstance().hasModule(ABSModules.BPMMPENHANCED);
		try {
			String sqlStatement = "update PLPCBUDGETPROTECTION PLPCBGP\n" +
					"   set PLPCBGP.MMPSPECIFICPERCENTAGE = ";
			if (mmpProtection != 0 && !hasBPMMPEnhaced) {
				sqlStatement += " (select CB.MATERIALMAINTENANCEPERCENTAGE\t\t\t\t\t\t\t\t\t\n" +
						"          from CUSTOMERBUDGETPROTECTION CB, PRODUCTLISTPERCUSTOMER PLC\t\n" +
						"          where CB.CUSTOMER_ID = PLC.CUSTOMER_ID\t\t\t\t\t\t\t\t\t\t\t\t\n" +
						"           and PLC.PRODUCTLISTPERCUSTOMER_ID =\tPLPCBGP.PRODUCTLISTPERCUSTOMER_ID)";
			} else {
				sqlStatement += "?\t\n";
			}
			sqlStatement +=  " ,PLPCBGP.SYSTEMUSER_ID         = ?,\t\t\n" +
					"       \t\t\t\tPLPCBGP.TIMESTAMP            \t = ?\t\t\n" +
					" where PLPCBGP.PRODUCTLISTPERCUSTOMER_ID in\t\t\t\t\t\n" +
					"       (select PLPC.PRODUCTLISTPERCUSTOMER_ID\t\t\t\t\n" +
					"          from PRODUCTLISTPERCUSTOMER   PLPC,\t\t\t\t\n" +
					"               CUSTOMERBUDGETPROTECTION CBP\t\t\t\t\t\n" +
					"         where PLPC.CUSTOMER_ID = CBP.CUSTOMER_ID\t\t\n" +
					"           and CBP.MATERIALMAINTENANCEPERCENTAGE > 0\t\n" +
					"           and PLPC.DATEINACTIVE > ?\t\t\t\t\t\t\t\t\t\n" +
					"           and PLPC.PRODUCT_ID = ?)";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// The first placeholder exists only in the bound-value form. It is 0 when protection
			// is off, or the product default when the module is present. In the subquery form,
			// binding starts with the user ID.
			if (mmpProtection == 0)
				stmt.setDouble(idx++, 0d);
			else if (hasBPMMPEnhaced) {
				stmt.setDouble(idx++, mmpDefaultPercentage);
			}
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setDate(idx++, date);
			stmt.setLong(idx++, productID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public double getMBYOPercentage(long plpcID) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double result = 0.0D;
		String sqlStatement = " select MBYOPPERCENTAGE \t\t" +
				"from PLPCBUDGETPROTECTION \t" +
				" where PRODUCTLISTPERCUSTOMER_ID = ? ";
		try {
			stmt = conn.prepareStatement(sqlStatement);
			stmt.setLong(1, plpcID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				result = rs.getDouble(1);
			}
		} catch (Exception exc) {
			ExceptionHandlerServer.handle(exc);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public void updatePLPCLinenBudgetProtectionForRouteAssistant(long plpcID, PLPCBudgetProtection plpcBudgetProtection) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "merge into PLPCBUDGETPROTECTION PLPCBGP \n" +
					"  using (select PLPC.PRODUCTLISTPERCUSTOMER_ID \n" +
					"           from PRODUCTLISTPERCUSTOMER PLPC \n" +
					"          where PLPC.PRODUCTLISTPERCUSTOMER_ID = ?) PLPC \n" +
					"  on (PLPCBGP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID) \n" +
					"  when matched then \n" +
					"    update \n" +
					"       set PLPCBGP.MMPSPECIFICPERCENTAGE = ? , \n" +
					"           PLPCBGP.MLPSPECIFICPERCENTAGE = ?,  \n" +
					"           PLPCBGP.SYSTEMUSER_ID         = ? , \n" +
					"           PLPCBGP.TIMESTAMP             = ?  \n";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, plpcID);
			// The values come from getMaterialMaintenancePercentage and getMaterialLossPercentage
			// of the object, not from its MMP/MLP specific percentage accessors.
			stmt.setDouble(idx++, plpcBudgetProtection.getMaterialMaintenancePercentage());
			stmt.setDouble(idx++, plpcBudgetProtection.getMaterialLossPercentage());
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
