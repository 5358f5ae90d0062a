/*
 * Reads and writes rows of the costcenterspecialcharge table, which links a cost center, a
 * customer and a special charge, and turns them into CostCenterSpecialCharge objects. The
 * constructor gives the insert, update and delete SQL to the PDPOChild base and sets LOAD; create
 * and removeCostCenterSpecialCharge then use those inherited strings. The list queries join
 * SPECIALCHARGE to PLANTSPECIALCHARGE for one plant. They bind the session's current language and
 * plant ahead of the cost center id, so a session with a language and a business unit must be
 * present. The query and remove methods pass exceptions to ExceptionHandlerServer, while create
 * lets them reach its caller.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CostCenterSpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDCostCenterSpecialCharge extends PDPOChild<CostCenterSpecialCharge> implements IPDCostCenterSpecialCharge {
	
	public PDCostCenterSpecialCharge() {

        // The five insert columns match the bind order in create: cost center, customer, special
        // charge, system user, then timestamp. The update binds system user and timestamp first
        // and then the same three key columns that the delete uses.
        super(
            "insert into costcenterspecialcharge (costcenter_id, customer_id, specialcharge_id, systemuser_id, timestamp) values (" + getParams(5) + ")",
            "update costcenterspecialcharge set systemuser_id = ?, timestamp = ?" +
            "where costcenter_id = ? and customer_id = ? and specialcharge_id = ?",
            "delete from costcenterspecialcharge where costcenter_id = ? and customer_id = ? and specialcharge_id = ?"
        );

        // LOAD is set after super() returns because it is a field of the base class rather than a
        // constructor argument.
        LOAD = "select costcenter_id, customer_id, specialcharge_id, systemuser_id, timestamp from costcenterspecialcharge where costcenter_id = ? and customer_id = ? and specialcharge_id = ? ";
	}

	@Override
	public ArrayList loadAll(long parentID) throws ServerArchipelException {
		// Passing null criteria means no extra filter is added; the SQL is built the same way as
		// for a filtered call.
		return loadAll(null, parentID);
	}

	@Override
	public ArrayList loadAll(SelectionCriteria sc, long parentID) throws ServerArchipelException {

			// The connection belongs to the current Transaction and is not closed here; only the
			// statement and result set are closed in the finally block.
			Connection con = Transaction.getConnection();
	        PreparedStatement stmt = null;
	        ResultSet rs = null;
	        ArrayList al = null;
	        try {
	            // Placeholder order follows their place in the text: the description subselect in
	            // the select list holds the first one (language), the join condition holds the
	            // plant, and the WHERE clause holds the cost center. Any criteria placeholders
	            // come after these three.
	            String sqlStatement =
	                    "select ccsc.CUSTOMER_ID,\n" +
	                    "       ccsc.SPECIALCHARGE_ID,\n" +
	                    "       ccsc.SYSTEMUSER_ID,\n" +
	                    "       ccsc.TIMESTAMP,\n" +
	                    getGenericTableFields(SpecialCharge.class) +
	                    ", " +
	                    getCFsDescriptionSubSelect("SPECIALCHARGE.SPECIALCHARGE_ID", "SPECIALCHARGE", "?") +
	                    "FROM CostCenterSPECIALCHARGE ccsc, SPECIALCHARGE " +
	                    "     left outer join PLANTSPECIALCHARGE on " +
	                    "SPECIALCHARGE.SPECIALCHARGE_id = PLANTSPECIALCHARGE.SPECIALCHARGE_id and " +
	                    "PLANTSPECIALCHARGE.PLANT_ID = ?  WHERE ccsc.costcenter_id = ?\n" +
	                    "   and ccsc.SPECIALCHARGE_ID = SPECIALCHARGE.SPECIALCHARGE_ID\n ";

	            // The criteria SQL is appended directly after the join condition, so it must start
	            // with its own connective, such as "and".
	            String sqlWhere = getSQLWhere(sc);
	            if (sqlWhere != null && sqlWhere.length() > 0) {
	                sqlStatement += sqlWhere;
	            }

	            stmt = con.prepareStatement(sqlStatement);
	            int idx = 1;
	            stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
	            stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getPlant().getID());
	            stmt.setLong(idx++, parentID);
	            // Criteria values start binding at index 4. The post-increment passes 4, and the
	            // index variable is not read again before the loop resets it.
	            doBindVariables(idx++,
	                            stmt,
	                            sc);

	            rs = stmt.executeQuery();
	            al = new ArrayList();
	            while (rs.next()) {
	                // Column 2 is the special charge id and becomes the object's own ID, while
	                // column 1 is the customer. This is the reverse of the other two list methods,
	                // which select the special charge first.
	                CostCenterSpecialCharge costCenterSpecialCharge = new CostCenterSpecialCharge(rs.getLong(2));
	                costCenterSpecialCharge.setCustomer(new Customer(rs.getLong(1)));
	                // The cost center is not selected. It is rebuilt from parentID, which the
	                // WHERE clause already pins.
	                costCenterSpecialCharge.setCostCenter(new CostCenter(parentID));
	                costCenterSpecialCharge.setSystemUserID(rs.getLong(3));
	                costCenterSpecialCharge.setTimestamp(rs.getTimestamp(4));
	                idx = 5;
	                // Generic SpecialCharge fields start at column 5, right after the four link
	                // columns. The returned index points past them to the description column from
	                // the subselect, which comes last in the select list.
	                idx = genericReadDataIntoObject(rs,
	                                                costCenterSpecialCharge,
	                                                idx++,
	                                                SpecialCharge.class);
	                // Only one description is added, in the session's current language, because
	                // the subselect was bound to that language.
	                costCenterSpecialCharge.addDescription(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
	                al.add(costCenterSpecialCharge);
	            }
	        } catch (Exception e) {
	            ExceptionHandlerServer.handle(e);
	        } finally {
	            DbUtils.close(rs, stmt);
	        }
	        // If the handler returns instead of throwing, the result is null when the failure came
	        // before the list was created. It can be a partly filled list when the failure
	        // happened while reading rows.
	        return al;
	    }

	@Override
	protected long getParentID(PersistentObject po) {
		CostCenterSpecialCharge costCenterSpecialCharge = (CostCenterSpecialCharge)po;
		// The cost center is the parent key for this child table, matching the parentID used by
		// loadAll.
		return costCenterSpecialCharge.getCostCenter().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return null;
	}

	@Override
	public void removeCostCenterSpecialCharge(long costCenterID, long customerID, long specialchargeID)
		throws ServerArchipelException {

		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // REMOVE is the delete string passed to super, so the binds follow its WHERE order:
            // cost center, customer, special charge.
            stmt = con.prepareStatement(REMOVE);
            stmt.setLong(1, costCenterID);
            stmt.setLong(2, customerID);
            stmt.setLong(3, specialchargeID);
            int rows = stmt.executeUpdate();
            // Deleting a row that does not exist is turned into an SQLException carrying the
            // NO_DATA_FOUND code. The handler then reports it like any other database failure
            // rather than letting it pass silently.
            if (rows == 0) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only CUSTOMER_ID is mapped, to the ccsc alias used by loadAll's query. Every other
		// property gives null, and a null property throws NullPointerException from equals.
		if (property.equals("CUSTOMER_ID"))
			return "ccsc.CUSTOMER_ID";
		return null;
	}

	@Override
	public ArrayList getAllAvailableCostCenterSpecialCharges(long costCenterID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            // This lists charges assigned to the cost center's customer (customerspecialcharge
            // joined through costcenter.customer_id) that are not yet linked to this cost center.
            // The NOT IN subquery removes those already in costcenterspecialcharge. Prices,
            // percentages and limits come from the PACK_PRICE functions, keyed by customer and
            // special charge.
            String sqlStatement =  "select csc.SPECIALCHARGE_ID,\n" +
            			 "\t\t\t\tcsc.CUSTOMER_ID,\n" +
                         "       csc.SYSTEMUSER_ID,\n" +
                         "       csc.TIMESTAMP,\n" +
                         "\t\t\t\tsc.code,\n" +
                         "       sc.frequency,\n" +
                         "       sc.fixedamount,\n" +
                         "       PACK_PRICE.SPECIALCHARGE_PRICE_DISPLAY(csc.CUSTOMER_ID,\n" +
                         "                                              csc.SPECIALCHARGE_ID) price,\n" +
                         "       PACK_PRICE.SPECIALCHARGE_PERCENTAGE_DISP(csc.CUSTOMER_ID,\n" +
                         "                                                csc.SPECIALCHARGE_ID) percentage,\n" +
                         "       PACK_PRICE.SPECIALCHARGE_MINAMOUNT_DISP(csc.CUSTOMER_ID,\n" +
                         "                                               csc.SPECIALCHARGE_ID) minAmount,\n" +
                         "       PACK_PRICE.SPECIALCHARGE_MAXAMOUNT_DISP(csc.CUSTOMER_ID,\n" +
                         "                                               csc.SPECIALCHARGE_ID) maxAmount,\n" +
                         getCFsDescriptionSubSelect("sc.SPECIALCHARGE_ID", "SPECIALCHARGE", "?") + "  from customerspecialcharge csc,\n" +
                         "       costcenter            cc,\n" +
                         "       SPECIALCHARGE         sc\n" +
                         "   left outer join PLANTSPECIALCHARGE psc\n" +
                         "     on sc.SPECIALCHARGE_id = psc.SPECIALCHARGE_id\n" +
                         "     and psc.PLANT_ID = ?  where cc.costcenter_id = ?\n" +
                         "   and csc.specialcharge_id = sc.specialcharge_id\n" +
                         "   and cc.customer_id = csc.customer_id\n" +
                         "   and csc.specialcharge_id not in\n" +
                         "       (select ccsc.specialcharge_id\n" +
                         "          from costcenterspecialcharge ccsc\n" +
                         "         where ccsc.costcenter_id = cc.costcenter_id)\n";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            // The binds follow the same order as in loadAll: language for the description
            // subselect, then plant, then cost center id.
            stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
            stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setLong(idx++, costCenterID);

            rs = stmt.executeQuery();
            al = new ArrayList();
            while (rs.next()) {
                // The index is reset for each row because the columns are read strictly by
                // position. Column order here is special charge, customer, user, timestamp, code,
                // frequency, fixed flag, four amounts, and description last.
                idx = 1;
                CostCenterSpecialCharge costCenterSpecialCharge = new CostCenterSpecialCharge(rs.getLong(idx++));
                costCenterSpecialCharge.setCustomer(new Customer(rs.getLong(idx++)));
                costCenterSpecialCharge.setCostCenter(new CostCenter(costCenterID));
                costCenterSpecialCharge.setSystemUserID(rs.getLong(idx++));
                costCenterSpecialCharge.setTimestamp(rs.getTimestamp(idx++));
                costCenterSpecialCharge.setCode(rs.getString(idx++));
                costCenterSpecialCharge.setFrequency(rs.getInt(idx++));
                // Only the exact string "Y" gives true. Any other value, including SQL NULL, gives
                // false.
                costCenterSpecialCharge.setFixedAmount("Y".equals(rs.getString(idx++)));
                // getDouble returns 0 for SQL NULL, so a missing price or limit cannot be told
                // apart from zero.
                costCenterSpecialCharge.setNewAmount(rs.getDouble(idx++));
                costCenterSpecialCharge.setNewPercentage(rs.getDouble(idx++));
                costCenterSpecialCharge.setMinimumAmount(rs.getDouble(idx++));
                costCenterSpecialCharge.setMaximumAmount(rs.getDouble(idx++));
                costCenterSpecialCharge.addDescription(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
                al.add(costCenterSpecialCharge);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
	}

	@Override
	public ArrayList getCostCenterSpecialCharges(long parentID) throws ServerArchipelException {
		 Connection con = Transaction.getConnection();
	        PreparedStatement stmt = null;
	        ResultSet rs = null;
	        ArrayList al = null;
	        try {
	            // This selects the charges already linked to the cost center, with the same
	            // pricing columns as the available list. Here the description subselect sits
	            // sixth, between CODE and FREQUENCY, so the read order below differs from
	            // getAllAvailableCostCenterSpecialCharges.
	            String sqlStatement = "select ccsc.SPECIALCHARGE_ID,\n" +
	                        "       ccsc.CUSTOMER_ID,\n" +
	                        "       ccsc.SYSTEMUSER_ID,\n" +
	                        "       ccsc.TIMESTAMP,\n" +
	                        "       sc.CODE,\n" +
	                        getCFsDescriptionSubSelect("sc.SPECIALCHARGE_ID", "SPECIALCHARGE", "?") +
	                        ",       sc.FREQUENCY,\n" +
	                        "       sc.FIXEDAMOUNT,\n" +
	                        "       PACK_PRICE.SPECIALCHARGE_PRICE_DISPLAY(ccsc.CUSTOMER_ID,\n" +
	                        "                                              ccsc.SPECIALCHARGE_ID) price,\n" +
	                        "       PACK_PRICE.SPECIALCHARGE_PERCENTAGE_DISP(ccsc.CUSTOMER_ID,\n" +
	                        "                                                ccsc.SPECIALCHARGE_ID) percentage,\n" +
	                        "       PACK_PRICE.SPECIALCHARGE_MINAMOUNT_DISP(ccsc.CUSTOMER_ID,\n" +
	                        "                                               ccsc.SPECIALCHARGE_ID) minAmount,\n" +
	                        "       PACK_PRICE.SPECIALCHARGE_MAXAMOUNT_DISP(ccsc.CUSTOMER_ID,\n" +
	                        "                                               ccsc.SPECIALCHARGE_ID) maxAmount\n" +
	                        "  FROM COSTCENTERSPECIALCHARGE ccsc, SPECIALCHARGE sc\n" +
	                        "  left outer join PLANTSPECIALCHARGE psc\n" +
	                        "    on sc.SPECIALCHARGE_id = psc.SPECIALCHARGE_id\n" +
	                        "   and psc.PLANT_ID = ?\n" +
	                        " WHERE ccsc.COSTCENTER_ID = ?\n" +
	                        "   and ccsc.SPECIALCHARGE_ID = sc.SPECIALCHARGE_ID\n";

	            stmt = con.prepareStatement(sqlStatement);
	            int idx = 1;
	            // The language is still bound first because the description subselect comes before
	            // the join's plant placeholder in the statement text.
	            stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
	            stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getPlant().getID());
	            stmt.setLong(idx++, parentID);
	            rs = stmt.executeQuery();
	            al = new ArrayList();
	            while (rs.next()) {
	                idx = 1;
	                CostCenterSpecialCharge costCenterSpecialCharge = new CostCenterSpecialCharge(rs.getLong(idx++));
	                costCenterSpecialCharge.setCustomer(new Customer(rs.getLong(idx++)));
	                costCenterSpecialCharge.setCostCenter(new CostCenter(parentID));
	                costCenterSpecialCharge.setSystemUserID(rs.getLong(idx++));
	                costCenterSpecialCharge.setTimestamp(rs.getTimestamp(idx++));
	                costCenterSpecialCharge.setCode(rs.getString(idx++));
	                // The description is read at column 6, matching where the subselect appears in
	                // this select list.
	                costCenterSpecialCharge.addDescription(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
	                costCenterSpecialCharge.setFrequency(rs.getInt(idx++));
	                costCenterSpecialCharge.setFixedAmount("Y".equals(rs.getString(idx++)));
	                costCenterSpecialCharge.setNewAmount(rs.getDouble(idx++));
	                costCenterSpecialCharge.setNewPercentage(rs.getDouble(idx++));
	                costCenterSpecialCharge.setMinimumAmount(rs.getDouble(idx++));
	                costCenterSpecialCharge.setMaximumAmount(rs.getDouble(idx++));
	                al.add(costCenterSpecialCharge);
	            }
	        } catch (Exception e) {
	            ExceptionHandlerServer.handle(e);
	        } finally {
	            DbUtils.close(rs, stmt);
	        }
	        return al;
	}

	@Override
	public boolean existsCostCenterSpecialCharges(long costCenterID, long specialChargeID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		        PreparedStatement stmt = null;
		        ResultSet rs = null;
		        try {
		            try {
		                // The query matches on cost center and special charge only, so a row for
		                // any customer counts.
		                String sqlStatement = "select csc.specialcharge_id from costcenterspecialcharge csc where \r\n" +
		                            "csc.costcenter_id = ? and csc.specialcharge_id = ?";
		                stmt = con.prepareStatement(sqlStatement);
		                int idx = 1;
		                stmt.setLong(idx++, costCenterID);
		                stmt.setLong(idx++, specialChargeID);
		                rs = stmt.executeQuery();
		                // Only whether a first row exists is checked; extra matching rows do not
		                // change the result.
		                if (!rs.next()) {
		                    return false;
		                } else {
		                    return true;
		                }
		            } catch (Exception e) {
		                ExceptionHandlerServer.handle(e);
		                // After the handler returns, an error gives the same false as "not found".
		                return false;
		            }
		        } finally {
		            DbUtils.close(rs, stmt);
		        }
	}
	
	@Override
	public long create(PreparedStatement stmt, long parentId, CostCenterSpecialCharge costCenterSpecialCharge, long sysUserID)
		throws Exception {
		// The passed-in stmt is replaced by a new statement prepared from CREATE on the
		// transaction connection and is closed here. The caller's statement is therefore not used.
		Connection con = Transaction.getConnection();
		
		stmt = con.prepareStatement(CREATE);
		try {
		stmt.setLong(1, costCenterSpecialCharge.getCostCenter().getID());
		stmt.setLong(2, costCenterSpecialCharge.getCustomer().getID());
		stmt.setLong(3, costCenterSpecialCharge.getID());
		// The system user is taken from getSysUserID(), not from the sysUserID argument.
		stmt.setLong(4, getSysUserID());
		// The timestamp is the server clock at insert time, not a value carried by the object.
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		} finally {
			DbUtils.close(stmt);
		}
		
		// No generated key is returned. The row is identified by the three ids bound above, and -1
		// stands for "no id".
		return -1;
	}
	
	@Override	
	@Deprecated
	protected void store(PreparedStatement stmt, long parentId, CostCenterSpecialCharge costCenterSpecialCharge, long sysUserID)
		throws Exception {}
}
