/*
 * Reads and writes WCPCSPECIALCHARGE rows, each linking a special charge to a
 * weighing-category-per-customer record, as child rows of that record. The constructor passes
 * insert, update and delete SQL to PDPOChild and sets REMOVE_ALL to delete every link of one
 * parent. loadAll reads all links of a parent together with the special charge code and its
 * description in the current language, while loadInfo reloads one link by its own id and
 * loadDetails then loads the linked special charge. create and store share createOrStore, which
 * stamps the given system user and the current time. Two further queries load full special charges
 * for a customer and weighing category, and delete links for a customer and special charge.
 */
package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.billing.WCPCSpecialCharge;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Db connector for WCPCSPECIALCHARGE POJO, this linking table will bind a special charge to weighing category per customer pair
 */
@Repository
final public class PDWCPCSpecialCharge extends PDPOChild<WCPCSpecialCharge> implements IPDWCPCSpecialCharge {

    /** SQL used to load a single record */
    private final static String LOAD = getSQLSelectOneRecord();
    
    /** Constructs a PDWCPCSpecialCharge */
    public PDWCPCSpecialCharge() {
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
        // REMOVE_ALL is keyed on the parent id, the same value getParentID returns.
        REMOVE_ALL = "delete from wcpcspecialcharge wcpc where wcpc.weighingcategpercustomer_id = ?";
    }


	@Override
	@SuppressWarnings("unchecked")
	public ArrayList loadAll(long parentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList al = null;
		try
		{
			stmtLoadAll = con.prepareStatement(getSQLSelectAll());
			// The language placeholder sits in the description subselect of the select list, so it
			// comes before the parent id placeholder of the WHERE clause.
			stmtLoadAll.setLong(1, getSession().getCurrentLanguage().getID());
			stmtLoadAll.setLong(2, parentID);
			rs = stmtLoadAll.executeQuery();
			al = new ArrayList();
			while (rs.next())
			{
				long id = rs.getLong(1);
				int index = 1;
				// index starts at 2 because column 1, the link id, was already read; columns 2 to
				// 7 then give parent id, special charge id, user, timestamp, code and description.
				index++;
				WCPCSpecialCharge wcpcSpecialCharge = new WCPCSpecialCharge(id);
				wcpcSpecialCharge.setWeighingCategoryPerCustomer(new WeighingCategoryPerCustomer(rs.getLong(index++)));
				wcpcSpecialCharge.setSpecialCharge(new SpecialCharge(rs.getLong(index++)));
				wcpcSpecialCharge.setSystemUserID(rs.getLong(index++));
				wcpcSpecialCharge.setTimestamp(rs.getTimestamp(index++));
				wcpcSpecialCharge.getSpecialCharge().setCode(rs.getString(index++));
				wcpcSpecialCharge.getSpecialCharge().addDescription(
						new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++)));
				al.add(wcpcSpecialCharge);
			}
		}
		catch(Exception e){
			ExceptionHandlerServer.handle(e);
		} finally
		{
			// Failures while closing are also passed to the handler.
			try {
				DbUtils.close(rs);
				if (stmtLoadAll != null)
					stmtLoadAll.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		// al is null when the failure came before the list was created, or otherwise holds the
		// rows read so far.
		return al;
	}

    @Override
    public void loadInfo(WCPCSpecialCharge wcpcSpecialCharge) throws ServerArchipelException {
        int index;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // LOAD is this class's single-record select, bound only by the link id.
            stmt = con.prepareStatement(LOAD);
            stmt.setLong(1, wcpcSpecialCharge.getID());
            index = 2;
            rs = stmt.executeQuery();
            if (!rs.next())
                throw new SQLException("","", ExceptionHandlerServer.NO_DATA_FOUND);
            // Reading resumes at column 2; unlike loadAll, code and description are not filled
            // here.
            index = 2;
            wcpcSpecialCharge.setWeighingCategoryPerCustomer(new WeighingCategoryPerCustomer(rs.getLong(index++)));
            wcpcSpecialCharge.setSpecialCharge(new SpecialCharge(rs.getLong(index++)));
            wcpcSpecialCharge.setSystemUserID(rs.getLong(index++));
            wcpcSpecialCharge.setTimestamp(rs.getTimestamp(index++));
        } catch (Exception e) {
            // The NO_DATA_FOUND exception raised in the try block is also caught here and passed
            // to the handler.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }


    @Override
    public void loadDetails(WCPCSpecialCharge wcpcSpecialCharge) throws ServerArchipelException {
    	// Requires the special charge to be set first, for example by loadInfo, since only its
    	// linked object is passed on.
    	genericLoadInfo(wcpcSpecialCharge.getSpecialCharge());
    }

    /**
     * On create parameters 1 to 5 are id, parent id, special charge id, user, time; on store they
     * are parent id, special charge id, user, time, id. Only create returns the new id; store
     * returns 0.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
        WCPCSpecialCharge wcpcSpecialCharge = (WCPCSpecialCharge) po;
        int index = 1;
		if (createOperation)
		{
			try {
		    	id = getTableNextID(Transaction.getConnection(), "WCPCSPECIALCHARGE");				
			} catch (Exception ex) {
				// A failure to obtain the next id becomes an SQLException carrying the
				// msgFail_to_get_nextID text from the resource bundle.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			wcpcSpecialCharge.setID(id);
            stmt.setLong(1, wcpcSpecialCharge.getID());
            index++;
		}
		stmt.setLong(index++, wcpcSpecialCharge.getWeighingCategoryPerCustomer().getID());
    	stmt.setLong(index++, wcpcSpecialCharge.getSpecialCharge().getID());
		stmt.setLong(index++, sysUserID);
		// The timestamp is the server clock at write time, not the one stored on the object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation)
        	stmt.setLong(index++, po.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row raises NO_DATA_FOUND; the insert count is not checked.
		if  (!createOperation && rows == 0)
			throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
    }

	@Override
    public long create(PreparedStatement stmt, long parentID, WCPCSpecialCharge po, long sysUserID) throws SQLException {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
    public void store(PreparedStatement stmt, long parentID, WCPCSpecialCharge po, long sysUserID) throws SQLException {
		createOrStore(stmt, po, sysUserID, false);
	}


    @Override
    public long getParentID(PersistentObject po) {
        WCPCSpecialCharge wcpcSpecialCharge = (WCPCSpecialCharge) po;
        // Requires the weighing-category-per-customer reference to be set.
        return wcpcSpecialCharge.getWeighingCategoryPerCustomer().getID();
    }
    

	@Override
    public String getErrorMessage(PersistentObject po) {
        // Returns the same text for every object.
        return "formatted message here";
	}


	/**
	 * Placeholders in order: language id, then parent id.
	 */
	private String getSQLSelectAll(){
		return " select WCPC.WCPCSPECIALCHARGE_ID, WCPC.WEIGHINGCATEGPERCUSTOMER_ID, " +
               "\t\t\t\tWCPC.SPECIALCHARGE_ID, WCPC.SYSTEMUSER_ID, WCPC.TIMESTAMP," +
       		   "        (SELECT SC.CODE FROM SPECIALCHARGE SC WHERE SC.SPECIALCHARGE_ID = WCPC.SPECIALCHARGE_ID), " +
       		   PDPOChild.getCFsDescriptionSubSelect("WCPC.SPECIALCHARGE_ID", "SPECIALCHARGE", "?") +
		       "   from WCPCSPECIALCHARGE WCPC" +
		       "   where WCPC.WEIGHINGCATEGPERCUSTOMER_ID = ? ";
	}
	
	private static String getSQLSelectOneRecord(){
		return " select WCPCSPECIALCHARGE_ID, WEIGHINGCATEGPERCUSTOMER_ID, " +
       		   " \t\t\t\tSPECIALCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP" +
		       "    from WCPCSPECIALCHARGE" +
		       "   where WCPCSPECIALCHARGE_ID = ? ";
	}

	private static String getSQLInsert() {
		return 	"insert into WCPCSPECIALCHARGE " +
		 	   	"(WCPCSPECIALCHARGE_ID, WEIGHINGCATEGPERCUSTOMER_ID, SPECIALCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP ) " +
               	"values ( " + getParams(5) + " )";
	}

	private static String getSQLUpdate() {
		return 	" update WCPCSPECIALCHARGE " +
			   	"    set WEIGHINGCATEGPERCUSTOMER_ID = ?, SPECIALCHARGE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
				"  where WCPCSPECIALCHARGE_ID = ? ";
	}

	private static String getSQLDelete() {
		return "delete from WCPCSPECIALCHARGE " +
			   " where WCPCSPECIALCHARGE_ID = ? ";
	}

	/**
	 * Reads user and timestamp of one link and locks its row until the transaction ends.
	 */
	private static String getLockAndGetUpdateInfo() {
		return " select SYSTEMUSER_ID, TIMESTAMP " +
			   "   from WCPCSPECIALCHARGE " +
		       "  where WCPCSPECIALCHARGE_ID = ? " +
		       "    for update ";
	}


	@Override
	public ArrayList loadSpecialChargesPerCsutomerWeghingCategory(
			long weighingCat, long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList al = null;
		try
		{
			// Joins each link to its parent record and its special charge, filtered by customer
			// and weighing category; the loop reads the columns in this order.
			String selectSP =" SELECT WCPCS.SPECIALCHARGE_ID,\n"+
					       "       SC.FREQUENCY,\n"+
					       "       SC.INCLUDININVOICEMINIMUM,\n"+
					       "       SC.STARTDATE,\n"+
					       "       SC.FIXEDAMOUNT,\n"+
					       "       SC.CODE,\n"+
					       "       SC.TURNOVERGROUP_ID,\n"+
					       "       SC.MINIMUMAMOUNT,\n"+
					       "       SC.MAXIMUMAMOUNT,\n"+
					       "       SC.MININVOICEAMOUNT,\n"+
					       "       SC.MAXINVOICEAMOUNT\n"+
				       "  FROM WCPCSPECIALCHARGE        WCPCS,\n"+
				       "       WEIGHINGCATEGPERCUSTOMER WCPC,\n"+
				       "       SPECIALCHARGE            SC\n"+
				       " WHERE WCPCS.WEIGHINGCATEGPERCUSTOMER_ID = WCPC.WEIGHINGCATEGPERCUSTOMER_ID\n"+
				       "   AND WCPCS.SPECIALCHARGE_ID = SC.SPECIALCHARGE_ID\n"+
				       "   AND WCPC.CUSTOMER_ID = ?\n"+
				       "   AND WCPC.WEIGHINGCATEGORY_ID = ?\n";

			stmtLoadAll = con.prepareStatement(selectSP);
			// The customer is bound first to match the SQL, although the method takes the weighing
			// category first.
			stmtLoadAll.setLong(1, customerID);
			stmtLoadAll.setLong(2, weighingCat);
			rs = stmtLoadAll.executeQuery();
			al = new ArrayList();
			while (rs.next())
			{
				long id = rs.getLong(1);
				int idx = 1;
				// idx starts at 2 because column 1 was read as the special charge id.
				idx++;

				SpecialCharge specialcharge = new SpecialCharge(id);
				specialcharge.setFrequency(rs.getInt(idx++));
				// Only "Y" gives true; any other value, null included, gives false.
				specialcharge.setIncludeInInvoiceMinimum("Y".equals(rs.getString(idx++)));
				specialcharge.setStartDate(rs.getDate(idx++));
				specialcharge.setFixedAmount("Y".equals(rs.getString(idx++)));
				specialcharge.setCode(rs.getString(idx++));
				long idTurnoverGroup = rs.getLong(idx++);
				// wasNull separates SQL NULL from 0, since getLong returns 0 for both.
				if (rs.wasNull()){
					specialcharge.setTurnoverGroup(null);
				}
				else{
					specialcharge.setTurnoverGroup(new TurnoverGroup(idTurnoverGroup));
				}
				double min = rs.getDouble(idx++);
				// A null limit clears the has-limit flag and stores 0.0, so a stored 0 and a
				// missing limit differ only in the flag.
				if (rs.wasNull()){
					specialcharge.setHasMinim(false);
					specialcharge.setMinimumAmount(0.0);
				}
				else{
					specialcharge.setHasMinim(true);
					specialcharge.setMinimumAmount(min);
				}
				double max = rs.getDouble(idx++);
				if (rs.wasNull()){
					specialcharge.setHasMaxim(false);
					specialcharge.setMaximumAmount(0.0);
				}
				else{
					specialcharge.setHasMaxim(true);
					specialcharge.setMaximumAmount(max);
				}
				// -999 marks a missing invoice amount limit
				double minInv = rs.getDouble(idx++);
				if (rs.wasNull()){
					specialcharge.setMinInvoiceAmount(-999);
				}
				else{
					specialcharge.setMinInvoiceAmount(minInv);
				}
				double maxInv = rs.getDouble(idx++);
				if (rs.wasNull()){
					specialcharge.setMaxInvoiceAmount(-999);
				}
				else{
					specialcharge.setMaxInvoiceAmount(maxInv);
				}
				al.add(specialcharge);

			}
		}
		catch(Exception e){
			ExceptionHandlerServer.handle(e);
		} finally
		{
			try {
				DbUtils.close(rs);
				if (stmtLoadAll != null)
					stmtLoadAll.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}


	@Override
	public void deleteWCPCSpecialCharge(long customerID, long specialChargID)throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			// Removes links to this special charge from every weighing category record of the
			// customer, not just one.
			stmt = con.prepareStatement(" delete from WCPCSPECIALCHARGE WCSP\n"+
			       " where exists (select WCPC.WEIGHINGCATEGPERCUSTOMER_ID\n"+
			       "          from WEIGHINGCATEGPERCUSTOMER WCPC\n"+
			       "         where WCSP.WEIGHINGCATEGPERCUSTOMER_ID =\n"+
			       "               WCPC.WEIGHINGCATEGPERCUSTOMER_ID\n"+
			       "           and WCPC.CUSTOMER_ID = ?)\n"+
			       "   and WCSP.SPECIALCHARGE_ID = ? ");


			int index = 1;
			stmt.setLong( index++, customerID);
			stmt.setLong( index++, specialChargID);
			stmt.executeUpdate();
			stmt.close();
		}
		catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally{
			DbUtils.close(rs,stmt);
		}
		
	}

}
