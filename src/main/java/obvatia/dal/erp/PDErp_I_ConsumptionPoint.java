/*
 * Moves rows of the ERP_I_CONSUMPTIONPOINT staging table into Erp_I_ConsumptionPoint objects and
 * back, and builds a DistributionPoint with its department and customer from one staged row. The
 * constructor builds the insert, update, delete and load SQL over one fixed column order.
 * readDataIntoObject and createOrStore read and bind by position in that same order, so all three
 * must change together. getCollection lists staged rows, each flagged with whether its customer,
 * department, cost center and delivery point exist, and can keep only rows that have no matching
 * distribution point.
 */
package obvatia.dal.erp;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.erp.Erp_I_ConsumptionPoint;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDErp_I_ConsumptionPoint extends PDErp_I_General<Erp_I_ConsumptionPoint> implements IPDErp_I_ConsumptionPoint
{
    /**
     * Fills the SQL strings kept by the base class; the order of TABLE_FIELDS is the column order
     * every positional read and bind below relies on.
     */
    public PDErp_I_ConsumptionPoint() {
        TABLE_FIELDS = "TRANSFER_ID" + ", " +
                       "TRANSFER_STATUS" + ", " +
                       "CUSTOMERNUMBER"  + ", " +
                       "DEPARTMENTNUMBER" + ", " +
                       "CONSUMPTIONPOINTNUMBER" + ", " +
                       "CONSUMPTIONPOINTNUMBER_OLD" + ", " +
                       "LEGACYDISTRIBUTIONPOINTNUMBER" + ", " +
                       "DESCRIPTION" + ", " +
                       "DELIVERYPOINTCODE" + ", " +
                       "COSTCENTERCODE" + ", " +
                       "ACTIVE";

        // CREATE names all eleven columns with TRANSFER_ID first, matching createOrStore, which
        // binds the new ID at position 1 and then the ten data values.
        CREATE = " insert into ERP_I_CONSUMPTIONPOINT ("+TABLE_FIELDS+") values ( " + getParams(11) + " )";
        // The SET list follows the same order createOrStore binds in, and TRANSFER_ID is the
        // eleventh parameter, so reordering these assignments shifts every bound value.
        STORE  = " update ERP_I_CONSUMPTIONPOINT "+
                 " set  TRANSFER_STATUS = ?, CUSTOMERNUMBER = ?, DEPARTMENTNUMBER = ?, CONSUMPTIONPOINTNUMBER = ?, CONSUMPTIONPOINTNUMBER_OLD = ? "+
                 "     , LEGACYDISTRIBUTIONPOINTNUMBER = ?, DESCRIPTION = ?, DELIVERYPOINTCODE = ?, COSTCENTERCODE = ?, ACTIVE = ? "+
                 " where TRANSFER_ID = ? ";
        REMOVE = " delete from ERP_I_CONSUMPTIONPOINT where TRANSFER_ID = ? ";
        // TRANSFER_ID comes back as column 1, which is why loadInfo starts reading data at index
        // 2.
        LOAD   = " select " + TABLE_FIELDS + " from ERP_I_CONSUMPTIONPOINT where TRANSFER_ID = ? ";
    }

    @SuppressWarnings("unchecked")
    @Override
    public <U extends PersistentObject>String getInfo(U d)
    {
        // Anything that is not a DistributionPoint gives null; otherwise the result is the
        // customer number and the point number joined by a space, e.g. customer 4711 and point 12
        // give "4711 12". The point needs a department with a customer set.
        if (!(d instanceof DistributionPoint))
            return null;
        return String.valueOf(((DistributionPoint)d).getDepartment().getCustomer().getNumber()) + " " +
               String.valueOf(((DistributionPoint)d).getDistributionPointNumber());
    }

    @Override
    public String getDBColumnByProperty(String property) {
        // Maps selection-criteria property names to columns under the IDIP alias used in
        // getCollection's query; any other name throws IllegalArgumentException.
        if (property.equals("TRANSFER_ID")) return "IDIP.TRANSFER_ID";
        if (property.equals("TRANSFER_STATUS")) return "IDIP.TRANSFER_STATUS";
        if (property.equals("CUSTOMERNUMBER")) return "IDIP.CUSTOMERNUMBER";
        if (property.equals("DEPARTMENTNUMBER")) return "IDIP.DEPARTMENTNUMBER";
        if (property.equals("CONSUMPTIONPOINTNUMBER")) return "IDIP.CONSUMPTIONPOINTNUMBER";
        if (property.equals("CONSUMPTIONPOINTNUMBER_OLD")) return "IDIP.CONSUMPTIONPOINTNUMBER_OLD";
        if (property.equals("LEGACYDISTRIBUTIONPOINTNUMBER")) return "IDIP.LEGACYDISTRIBUTIONPOINTNUMBER";
        if (property.equals("DESCRIPTION")) return "IDIP.DESCRIPTION";
        if (property.equals("DELIVERYPOINTCODE")) return "IDIP.DELIVERYPOINTCODE";
        if (property.equals("COSTCENTERCODE")) return "IDIP.COSTCENTERCODE";
        if (property.equals("ACTIVE")) return "IDIP.ACTIVE";

        throw new IllegalArgumentException("Wrong property : " + property);
    }

	@SuppressWarnings("rawtypes")
	@Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        // The connection belongs to the current Transaction and is not closed here; only the
        // result set and statement are released in finally.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            SelectionCriteria.ConditionObject co = null;
            // KEYDOESNOTEXISTSINABSSOLUTE is not a column. It is taken out of the criteria so
            // getSQLWhere never sees it, since getDBColumnByProperty would throw for it, and it
            // switches on the NOT EXISTS filter instead. The removal changes the caller's criteria
            // object.
            co = sc == null ? null : sc.getConditionForField("KEYDOESNOTEXISTSINABSSOLUTE");
            boolean notExistsClause = false;
            if (co != null) {
                notExistsClause = true;
                sc.removeCondition(co);
            }

            // The four scalar subqueries give 1 when the related customer, department, cost center
            // or delivery point exists and NULL otherwise. The reads below expect them right after
            // the eleven table fields, at positions 12 to 15. "where 0 = 0" lets every later
            // condition start with AND.
            String sqlStatement =
                    " select " + getTableFields("IDIP") +
                    "  , (SELECT 1 FROM customer c WHERE c.customernumber = IDIP.customernumber) " + "\n" +
                    " , (SELECT 1 FROM customer c, department d WHERE d.customer_id = c.customer_id AND c.customernumber = IDIP.customernumber AND d.departmentnumber = IDIP.departmentnumber) " + "\n" +
                    " , (SELECT 1 FROM customer c, costcenter d WHERE d.customer_id = c.customer_id AND c.customernumber = IDIP.customernumber AND d.code = IDIP.costcentercode) " + "\n" +
                    " , (SELECT 1 FROM customer c, deliverypoint d WHERE d.customer_id = c.customer_id AND c.customernumber = IDIP.customernumber AND d.code = IDIP.deliverypointcode) " +
                    " from ERP_I_CONSUMPTIONPOINT IDIP "+
                    " where 0 = 0 ";
            // Keeps only staged rows whose customer, department and consumption point number have
            // no DISTRIBUTIONPOINT yet.
            if (notExistsClause)
                sqlStatement += " AND NOT EXISTS (SELECT 1 FROM CUSTOMER C, DEPARTMENT D, DISTRIBUTIONPOINT CP " +
                                "                 WHERE D.CUSTOMER_ID = C.CUSTOMER_ID " +
                                "                       AND CP.DEPARTMENT_ID = D.DEPARTMENT_ID " +
                                "                       AND C.CUSTOMERNUMBER = IDIP.CUSTOMERNUMBER " +
                                "                       AND D.DEPARTMENTNUMBER = IDIP.DEPARTMENTNUMBER " +
                                "                       AND CP.DISTRIBUTIONPOINTNUMBER = IDIP.CONSUMPTIONPOINTNUMBER) ";

            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            // Sorting by the business key and then by TRANSFER_ID puts duplicates of one key next
            // to each other with the lowest ID first, which the loop below depends on.
            sqlStatement += " ORDER BY IDIP.CUSTOMERNUMBER ASC, IDIP.DEPARTMENTNUMBER ASC, IDIP.CONSUMPTIONPOINTNUMBER ASC, IDIP.TRANSFER_ID ASC ";
            stmt = con.prepareStatement(sqlStatement);
            // Variables are bound only when getSQLWhere produced a condition, since otherwise the
            // statement has no placeholders.
            if (sqlWhere != null)
                doBindVariables(stmt, sc);
            rs = stmt.executeQuery();
            Erp_I_ConsumptionPoint erp_i_consumptionpoint = null;
            // The -1 starting values make the first row always count as a new key.
            long prevCustNr = -1;
            long prevDepNr = -1;
            long prevDipNr = -1;
            // The fetch size only sets the starting capacity; the list grows as rows are added.
            al = new ArrayList(rs.getFetchSize());
            while(rs.next()) {
                int index = 1;
                erp_i_consumptionpoint = new Erp_I_ConsumptionPoint(rs.getLong(index++));

                index = readDataIntoObject(rs, erp_i_consumptionpoint, index);

                // Only the first row of each customer/department/consumption point key is kept.
                // For example, rows with key (10, 1, 5) and IDs 7 and 9 yield just ID 7. Later
                // duplicates are parsed and dropped without reading their existence columns.
                if (prevCustNr != erp_i_consumptionpoint.getCustomerNumber() ||
                    prevDepNr != erp_i_consumptionpoint.getDepartmentNumber() ||
                    prevDipNr != erp_i_consumptionpoint.getConsumptionPointNumber()) {
                    prevCustNr = erp_i_consumptionpoint.getCustomerNumber();
                    prevDepNr = erp_i_consumptionpoint.getDepartmentNumber();
                    prevDipNr = erp_i_consumptionpoint.getConsumptionPointNumber();

                    // The int value is not used; wasNull alone shows whether the subquery found a
                    // match.
                    int i = rs.getInt(index++);
                    erp_i_consumptionpoint.setCustomerExists(!rs.wasNull());
                    i = rs.getInt(index++);
                    erp_i_consumptionpoint.setDepartmentExists(!rs.wasNull());
                    i = rs.getInt(index++);
                    erp_i_consumptionpoint.setCostCenterExists(!rs.wasNull());
                    i = rs.getInt(index++);
                    erp_i_consumptionpoint.setDeliveryPointExists(!rs.wasNull());

                    al.add(erp_i_consumptionpoint);
                }
            }
        }
        catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally{
            try {
                DbUtils.close(rs, stmt);
            }
            catch(Exception e){ ExceptionHandlerServer.handle(e); }
        }
        return al;
    }

	@Override
    public void loadInfo(PreparedStatement stmt, Erp_I_ConsumptionPoint erp_i_consumptionpoint) throws Exception {
        int index = 1;
        ResultSet rs = null;
        try {
            // The statement is expected to be LOAD, whose only parameter is TRANSFER_ID; the
            // caller owns the statement and closes it.
            stmt.setLong(index, erp_i_consumptionpoint.getID());
            rs = stmt.executeQuery();
            // A missing row is reported as an SQLException carrying
            // ExceptionHandlerServer.NO_DATA_FOUND as its vendor code.
            if (!rs.next())
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

            // Column 1 is the TRANSFER_ID already held by the object, so reading starts at column
            // 2.
            index = 2;
            index = readDataIntoObject(rs, erp_i_consumptionpoint, index);
        } finally {
            DbUtils.close(rs);
        }
    }

	@Override
    public int readDataIntoObject(ResultSet rs, Erp_I_ConsumptionPoint erp_i_consumptionpoint, int index) throws SQLException {
        // Reads ten consecutive columns starting at index and returns the next unread position,
        // e.g. start 2 returns 12. getCollection uses that position to find its existence flags.
        erp_i_consumptionpoint.setTransfer_status(rs.getInt(index++));
        erp_i_consumptionpoint.setCustomerNumber(rs.getLong(index++));
        erp_i_consumptionpoint.setDepartmentNumber(rs.getLong(index++));
        erp_i_consumptionpoint.setConsumptionPointNumber(rs.getLong(index++));
        // getLong yields 0 for SQL NULL, so wasNull is what separates a missing old number (null)
        // from a real 0.
        long consumptionPointNumberOld = rs.getLong(index++);
        if (rs.wasNull())
            erp_i_consumptionpoint.setConsumptionPointNumber_old(null);
        else
            erp_i_consumptionpoint.setConsumptionPointNumber_old(consumptionPointNumberOld);
        erp_i_consumptionpoint.setLegacyDistributionPointNumber(rs.getString(index++));
        erp_i_consumptionpoint.setDescription(rs.getString(index++));
        erp_i_consumptionpoint.setDeliveryPointCode(rs.getString(index++));
        erp_i_consumptionpoint.setCostCenterCode(rs.getString(index++));
        // Only an exact "Y" counts as active; "y", "N" and NULL all give false.
        erp_i_consumptionpoint.setActive("Y".equals(rs.getString(index++)));
        return index;
    }

	/**
	 * The staged row has no child data, so there is nothing more to load.
	 */
	@Override
    public void loadDetails(Erp_I_ConsumptionPoint po) throws ServerArchipelException{}

	@SuppressWarnings("rawtypes")
    public long createOrStore(PreparedStatement stmt, PersistentObject po, boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;
        Erp_I_ConsumptionPoint erp_i_consumptionpoint = (Erp_I_ConsumptionPoint)po;
        if (createOperation) {
            try {
                // Any failure while getting the next ID is turned into an SQLException with the
                // localized msgFail_to_get_nextID text.
                id = getTableNextID(Transaction.getConnection(), "ERP_I_CONSUMPTIONPOINT");
            } catch(Exception ex){ throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID")); }
            // The ID is set on the object before the insert runs, so the caller's object carries
            // its new key.
            erp_i_consumptionpoint.setID(id);
            stmt.setLong(index, erp_i_consumptionpoint.getID());
            ++index;
        }
        stmt.setInt(index++, erp_i_consumptionpoint.getTransfer_status());
        stmt.setLong(index++, erp_i_consumptionpoint.getCustomerNumber());
        stmt.setLong(index++, erp_i_consumptionpoint.getDepartmentNumber());
        stmt.setLong(index++, erp_i_consumptionpoint.getConsumptionPointNumber());
        // A null old number is written as a NUMERIC NULL, the same case readDataIntoObject turns
        // back into null.
        if (erp_i_consumptionpoint.getConsumptionPointNumber_old() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, erp_i_consumptionpoint.getConsumptionPointNumber_old());
        stmt.setString(index++, erp_i_consumptionpoint.getLegacyDistributionPointNumber());
        stmt.setString(index++, erp_i_consumptionpoint.getDescription());
        stmt.setString(index++, erp_i_consumptionpoint.getDeliveryPointCode());
        stmt.setString(index++, erp_i_consumptionpoint.getCostCenterCode());
        // ACTIVE is stored as "Y" or "N", matching the exact "Y" test used when reading.
        stmt.setString(index++, erp_i_consumptionpoint.isActive() ? "Y" : "N");
        if (!createOperation)
            stmt.setLong(index++, po.getID());
        
        // For an update, zero affected rows means no row has this TRANSFER_ID and is reported as
        // NO_DATA_FOUND. An insert's row count is not checked.
        int rows = stmt.executeUpdate();
        if (!createOperation && rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        // Returns the new ID for an insert and 0 for an update.
        return id;
    }

	@Override
    public long create(PreparedStatement stmt, Erp_I_ConsumptionPoint po, long sysUserID) throws Exception
    {
        // create and store only choose the mode of createOrStore; both need a statement prepared
        // from the matching SQL.
        return createOrStore(stmt, po, true);
    }

	@Override
    public void store(PreparedStatement stmt, Erp_I_ConsumptionPoint po, long sysUserID) throws Exception {
        createOrStore(stmt, po, false);
    }

	@Override
    public PersistentObject getAbsObjectForErpObject(long erpObjectId) throws ServerArchipelException {
        // Builds a DistributionPoint with ID -1 from the staged row, joined to the existing
        // customer and department. If either of those is absent the inner join returns no row and
        // the result is null.
        DistributionPoint dip = null;
        String sqlStatement = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Column positions: 1 number, 2 old number, 3 legacy number, 4 description, 5 delivery
            // point id, 6 its code, 7 cost center id, 8 its code, 9 active, 10 to 13 department,
            // 14 to 19 customer.
            sqlStatement = "SELECT ICP.consumptionpointnumber, ICP.consumptionpointnumber_old, ICP.legacydistributionpointnumber, ICP.description " + "\n" +
                           "       , (SELECT dep.deliverypoint_id FROM deliverypoint dep " + "\n" +
                           "          WHERE dep.customer_id = c.customer_id " + "\n" +
                           "                AND dep.code = ICP.deliverypointcode) " + "\n" +
                           "       , ICP.deliverypointcode        , (SELECT cc.costcenter_id FROM costcenter cc " + "\n" +
                           "          WHERE cc.customer_id = c.customer_id " + "\n" +
                           "                AND cc.code = ICP.costcentercode)" + "\n" +
                           "       , ICP.costcentercode       , ICP.active " + "\n" +
                           "       , d.department_id, d.departmentnumber, d.description, d.costcenter_id " + "\n" +
                           "       , c.customer_id, c.customernumber, c.name, c.labelcolor, c.active, c.dateinactive " + "\n" +
                           "FROM erp_i_consumptionpoint ICP, department d, customer c " + "\n" +
                           "WHERE ICP.transfer_id = ? " + "\n" +
                           "      AND ICP.customernumber = c.customernumber " + "\n" +
                           "      AND d.customer_id = c.customer_id " + "\n" +
                           "      AND ICP.departmentnumber = d.departmentnumber ";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, erpObjectId);
            rs = stmt.executeQuery();
            if (rs.next()) {

                idx = 1;
                dip = new DistributionPoint(-1);
                dip.fillDefaultValues();
                dip.setDistributionPointNumber(rs.getLong(idx++));
                // Skips column 2, the old consumption point number, which the distribution point
                // does not take.
                ++idx;
                dip.setLegacyDistributionPointNumber(rs.getString(idx++));
                dip.setDescription(rs.getString(idx++));

                // The id is NULL when the customer has no delivery point with this code. The code
                // column is then skipped, so idx moves from 5 to 7 on both paths.
                long id = rs.getLong(idx++);
                if (rs.wasNull()) {
                    dip.setDeliveryPoint(null);
                    ++idx;
                }
                else {
                    dip.setDeliveryPoint(new DeliveryPoint(id));
                    dip.getDeliveryPoint().setCode(rs.getString(idx++));
                }

                // Same pattern for the cost center: idx goes from 7 to 9 whether or not one is
                // found.
                id = rs.getLong(idx++);
                if (rs.wasNull()) {
                    dip.setCostCenter(null);
                    ++idx;
                }
                else {
                    dip.setCostCenter(new CostCenter(id));
                    dip.getCostCenter().setCode(rs.getString(idx++));
                }

                // Unlike readDataIntoObject, active is matched without regard to case here.
                dip.setActive("Y".equalsIgnoreCase(rs.getString(idx++)));

                dip.setDepartment(new Department(rs.getLong(idx++)));
                dip.getDepartment().setNumber(rs.getLong(idx++));
                dip.getDepartment().setDescription(rs.getString(idx++));
                // The department's cost center is built from its id alone; an SQL NULL there reads
                // as 0.
                dip.getDepartment().setCostCenter(new CostCenter(rs.getLong(idx++)));
                dip.getDepartment().setCustomer(new Customer(rs.getLong(idx++)));
                dip.getDepartment().getCustomer().setNumber(rs.getLong(idx++));
                dip.getDepartment().getCustomer().setName(rs.getString(idx++));
                dip.getDepartment().getCustomer().setLabelColor(rs.getString(idx++));
                dip.getDepartment().getCustomer().setActive("Y".equalsIgnoreCase(rs.getString(idx++)));
                dip.getDepartment().getCustomer().setDateInactive(rs.getDate(idx++));

                // Keeps the staged row's TRANSFER_ID on the new distribution point.
                dip.setTransferId(erpObjectId);
            }
        }
        catch(Exception e){
            ExceptionHandlerServer.handle(e);
        }
        finally{
            DbUtils.close(rs, stmt);
        }

        return dip;
    }

    @Override
    protected String getSqlStatement() {
        // Returns the transfer IDs of pending rows (status 0) for the customer number bound to the
        // single parameter that still have no matching distribution point, oldest ID first.
        return " select e.transfer_id" + "\n"+
               "  from erp_i_consumptionpoint e" + "\n" +
               " where e.transfer_status = 0" + "\n" +
               "   and e.customernumber = ?" + "\n" +
               "   AND NOT EXISTS" + "\n" +
               " (SELECT 1" + "\n" +
               "          FROM customer c, distributionpoint dp, department d" + "\n" +
               "         WHERE d.customer_id = c.customer_id" + "\n" +
               "           and dp.department_id = d.department_id" + "\n" +
               "           AND c.customernumber = e.customernumber" + "\n" +
               "           AND d.departmentnumber = e.departmentnumber" + "\n" +
               "           and dp.distributionpointnumber = e.consumptionpointnumber)" + "\n" +
               " order by e.transfer_id asc ";
    }
}
