/*
 * Maps rows of the ERP_I_DEPARTMENT staging table to Erp_I_Department objects and back, and links
 * a staged row to customer, department and cost center data. The constructor fills the inherited
 * SQL string fields. create and store both go through createOrStore, which binds values in
 * TABLE_FIELDS order, and loadInfo and getCollection both read the shared run of columns through
 * readDataIntoObject. getCollection builds a filtered, ordered listing with existence flags and
 * keeps one row per customer and department pair. getAbsObjectForErpObject builds a Department
 * from one staged row, and getSqlStatement selects one customer's rows that have no department
 * yet.
 */
package obvatia.dal.erp;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.erp.Erp_I_Department;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDErp_I_Department extends PDErp_I_General<Erp_I_Department> implements IPDErp_I_Department{    
    
    public PDErp_I_Department()
    {
        // Column order matters: TRANSFER_ID is position 1, and the six data columns that follow
        // are the ones readDataIntoObject reads and createOrStore binds, in this same order.
        TABLE_FIELDS = "TRANSFER_ID, TRANSFER_STATUS, CUSTOMERNUMBER, DEPARTMENTNUMBER, DEPARTMENTNUMBER_OLD, DESCRIPTION, COSTCENTERCODE";
        // Seven placeholders, one for each column listed in TABLE_FIELDS, with TRANSFER_ID first.
        CREATE = " insert into ERP_I_DEPARTMENT (" + TABLE_FIELDS + ") values ( " + getParams(7) + " )";
        // The six SET columns come before the WHERE placeholder, so for an update createOrStore
        // binds TRANSFER_ID last, at position 7.
        STORE = " update ERP_I_DEPARTMENT " +
                " set " +
                "  TRANSFER_STATUS = ?" + "," +
                " CUSTOMERNUMBER = ?" + "," +
                " DEPARTMENTNUMBER = ?" + "," +
                " DEPARTMENTNUMBER_OLD = ?" + "," +
                " DESCRIPTION = ?" + "," +
                " COSTCENTERCODE = ?" +
                " " +
                " where TRANSFER_ID = ? ";
        REMOVE = " delete from ERP_I_DEPARTMENT where TRANSFER_ID = ? ";
        // TRANSFER_ID is selected first, so loadInfo starts reading data at column 2.
        LOAD= " select " +TABLE_FIELDS +" from ERP_I_DEPARTMENT where TRANSFER_ID = ? ";
    }
    
    @Override 
    public String getDBColumnByProperty(final String property) 
    { 
        // Names must match exactly, including case, and map to columns qualified with the IDEP
        // alias used in getCollection; any other name throws IllegalArgumentException, and a null
        // property throws NullPointerException.
        if(property.equals("TRANSFER_ID")) return "IDEP.TRANSFER_ID";
        if(property.equals("TRANSFER_STATUS")) return "IDEP.TRANSFER_STATUS";
        if(property.equals("CUSTOMERNUMBER")) return "IDEP.CUSTOMERNUMBER";
        if(property.equals("DEPARTMENTNUMBER")) return "IDEP.DEPARTMENTNUMBER";
        if(property.equals("DEPARTMENTNUMBER_OLD")) return "IDEP.DEPARTMENTNUMBER_OLD";
        if(property.equals("DESCRIPTION")) return "IDEP.DESCRIPTION";
        if(property.equals("COSTCENTERCODE")) return "IDEP.COSTCENTERCODE";
        throw new IllegalArgumentException("Wrong property : " + property  ); 
    } 
    
    @Override
    public ArrayList getCollection( SelectionCriteria sc ) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try 
        {
             // First we check for the fake condition that is destined for the PD
            SelectionCriteria.ConditionObject co = null;
            // This marker field is not a column; when present it is taken out of sc, which changes
            // the caller's object, before getSQLWhere runs, and it switches on the NOT EXISTS
            // filter instead.
            co = (sc == null)?null:sc.getConditionForField("KEYDOESNOTEXISTSINABSSOLUTE");
            boolean notExistsClause = false;
            // if the fake condition was found, we remove the fake condition from the sc object, set the flag "notExistsClause"
            // to true, and use the flag to create the correct NOT EXISTS clause in the SQL statement
            if(co != null)
            {
                // set the notExistsClause flag to true
                notExistsClause = true;
                //remove the CO since it was only faked
                sc.removeCondition(co);
            }
            // Each scalar subquery yields 1 or NULL and follows the columns of getTableFields;
            // "where 0 = 0" lets every later filter be appended with " AND ".
            String sqlStatement =
                    " select " + getTableFields("IDEP") +
                    "         "               +            
                    " , (SELECT 1 FROM customer c WHERE c.customernumber = IDEP.Customernumber) "+
                    " , (SELECT 1 FROM customer c, costcenter d WHERE d.customer_id = c.customer_id AND c.customernumber = IDEP.customernumber AND d.code = IDEP.costcentercode) "+
                    " from ERP_I_DEPARTMENT IDEP" +                    
                    "  where 0 = 0 ";
            
            // if the user set the fake condition, we generate the correct statement
            if(notExistsClause)
            {
                // Keeps only staged rows whose customer number and department number pair has no
                // matching row in DEPARTMENT.
                sqlStatement +=
                        " AND NOT EXISTS (SELECT 1 "+
                                "         FROM CUSTOMER C, DEPARTMENT D "+ 
                                "                 WHERE D.CUSTOMER_ID = C.CUSTOMER_ID "+
                                "                       AND C.CUSTOMERNUMBER = IDEP.CUSTOMERNUMBER "+
                                "                       AND D.DEPARTMENTNUMBER = IDEP.DEPARTMENTNUMBER) ";
            }
            
            // mvs is null when no filter remains, and then no variables are bound, so bound values
            // always match the placeholders in the appended text.
            String mvs = getSQLWhere( sc );
            if ( mvs != null ) sqlStatement = sqlStatement.concat( " AND " + mvs );
            // The duplicate-skipping loop depends on this order: rows with the same customer and
            // department are adjacent, and the one with the lowest TRANSFER_ID comes first.
            sqlStatement = sqlStatement + " ORDER BY IDEP.CUSTOMERNUMBER ASC, IDEP.DEPARTMENTNUMBER ASC, IDEP.TRANSFER_ID ASC ";
                    
            stmt = con.prepareStatement( sqlStatement );
                       
            if ( mvs != null ) doBindVariables( stmt, sc) ;           
            rs = stmt.executeQuery();
            Erp_I_Department erp_i_department = null;
            int idx = 0;
            // With -1 as starting values, the first row is only skipped if its own numbers are
            // both -1.
            long prevCustNr = -1;
            long prevDepNr = -1;
            
            // The fetch size is only a starting capacity; the list grows as rows are added.
            al = new ArrayList( rs.getFetchSize() );
            while ( rs.next() )
            {                
                idx = 1;
                // Column 1 is TRANSFER_ID; readDataIntoObject reads columns 2 to 7 and returns 8,
                // so the two existence flags are columns 8 and 9.
                erp_i_department = new Erp_I_Department( rs.getLong( idx++ ) );
                idx = readDataIntoObject( rs, erp_i_department, idx );
                               
                // only the first row per customer and department is kept
                if(prevCustNr == erp_i_department.getCustomerNumber() && prevDepNr == erp_i_department.getDepartmentNumber())
                    continue;
                // Updated only for kept rows; for rows (customer 10, department 5, ID 3), (10, 5,
                // ID 7), (10, 6, ID 8), IDs 3 and 8 are kept.
                prevCustNr = erp_i_department.getCustomerNumber();
                prevDepNr = erp_i_department.getDepartmentNumber();
                
                // getInt gives 0 for SQL NULL, so only wasNull tells whether the subquery found a
                // match; the value read is not used.
                int customerExists = rs.getInt(idx++);
                erp_i_department.setCustomerExists(!rs.wasNull());
                customerExists = rs.getInt(idx++);
                erp_i_department.setCostCenterExists(!rs.wasNull());

                al.add(erp_i_department);
            }
        } 
        catch ( Exception e ) 
        {                
            // If handle returns normally, whatever has been built is returned: null when failure
            // came before the list was created, otherwise the rows added so far.
            ExceptionHandlerServer.handle(e);
            return al;
        } 
        finally 
        {
            DbUtils.close( rs, stmt );
        }
        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, Erp_I_Department erp_i_department) throws Exception {
     int index = 1;
        ResultSet rs = null;
        
        try 
        {
            // Binds the ID to the single placeholder, as in LOAD.
            stmt.setLong(1, erp_i_department.getID() );
                        
            rs = stmt.executeQuery();
            // No row raises an SQLException with NO_DATA_FOUND as its vendor code; with a row,
            // reading starts at 2 to skip TRANSFER_ID.
            if(rs.next()) 
                index = 2;
            else    
                throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
            
            index = readDataIntoObject(rs,erp_i_department, index);
        } 
        finally 
        {
            DbUtils.close(rs);
        }
     
    }

    @Override
    public int readDataIntoObject(ResultSet rs, Erp_I_Department erp_i_department, int index) throws SQLException {
    
        // Reads six consecutive columns from index and returns index + 6; getLong and getInt give
        // 0 for SQL NULL, so only DEPARTMENTNUMBER_OLD keeps NULL apart, as Java null.
        erp_i_department.setTransfer_status(rs.getInt(index++));
        erp_i_department.setCustomerNumber(rs.getLong(index++));
        erp_i_department.setDepartmentNumber(rs.getLong(index++));
        long departmentNumberOld = rs.getLong(index++);
        if(rs.wasNull())
            erp_i_department.setDepartmentNumber_old(null);
        else
            erp_i_department.setDepartmentNumber_old(departmentNumberOld);
        erp_i_department.setDescription(rs.getString(index++));
        erp_i_department.setCostCenterCode(rs.getString(index++));
            
        return index;
    }
    
    
    /**
     * Has no body, so the object is left as loaded.
     */
    @Override
    public void loadDetails(Erp_I_Department po) throws ServerArchipelException {
    
    }

    /**
     * For create, the new ID goes to position 1 and the data to 2 to 7, matching CREATE; for
     * store, the data goes to 1 to 6 and the ID to 7, matching STORE. Returns the new ID on create
     * and 0 on store.
     */
    public long createOrStore( PreparedStatement stmt, PersistentObject po, boolean createOperation) throws Exception
    {
        long id = 0;
        int index = 1;    

        Erp_I_Department erp_i_department = ( Erp_I_Department ) po;        
        if(createOperation)
        {
            try
            {
                // Any failure to get the next ID is replaced by an SQLException with a localized
                // message, and the cause is not attached.
                id = this.getTableNextID(Transaction.getConnection(), "ERP_I_DEPARTMENT");
            }
            catch(Exception ex)
            {
                  throw new SQLException( this.getResourceBundle().getString( "msgFail_to_get_nextID" ) );               
            }

            // The ID is set on the object before the insert runs, so the object holds it even if
            // executeUpdate fails.
            erp_i_department.setID(id);
            stmt.setLong(index,erp_i_department.getID());  
            index++;
        }
        
        stmt.setInt(index++, erp_i_department.getTransfer_status() );
        stmt.setLong(index++, erp_i_department.getCustomerNumber() );
        stmt.setLong(index++, erp_i_department.getDepartmentNumber() );
        
        // A null old number is written as SQL NULL, which readDataIntoObject reads back as null.
        if(erp_i_department.getDepartmentNumber_old() == null )
            stmt.setNull( index++, java.sql.Types.NUMERIC );
        else
            stmt.setLong(index++, erp_i_department.getDepartmentNumber_old());
           
        stmt.setString( index++, erp_i_department.getDescription() );    
        stmt.setString( index++, erp_i_department.getCostCenterCode() );    
        
     
        
        if(!createOperation)
        {
             stmt.setLong(index++, po.getID() );
        }
        
        int rows = stmt.executeUpdate();
        // Zero updated rows means no row had this TRANSFER_ID; the row count of an insert is not
        // checked.
        if (!createOperation && rows == 0) throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND ) ;

        return id;
    }
    @Override
    public long create(PreparedStatement stmt, Erp_I_Department po, long sysUserID) throws Exception 
    {        
        return createOrStore( stmt, po, true );
    }

    @Override
    public void store(PreparedStatement stmt, Erp_I_Department po, long sysUserID) throws Exception 
    {        
        createOrStore( stmt, po, false );
    }

    @Override
    public PersistentObject getAbsObjectForErpObject(long erpObjectId) throws ServerArchipelException {
    
        Department dep = null;
        String sqlStatement = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try
        {
            // The inner join drops a staged row whose customer number has no customer, and then
            // the method returns null; the cost center subquery is NULL when that customer has no
            // cost center with the staged code.
            sqlStatement = 
              "SELECT c.customer_id, c.customernumber, c.name \n" +
              "       , d.departmentnumber, d.description \n" + 
              "       , (SELECT cc.costcenter_id FROM Costcenter cc WHERE cc.customer_id = c.customer_id AND cc.code = d.costcentercode) \n"+
              "FROM erp_i_department d, customer c \n" +
              "WHERE d.customernumber = c.customernumber \n" +
              "      AND d.transfer_id = ?";
            
            stmt = con.prepareStatement(sqlStatement);
            
            int idx = 1;
            stmt.setLong(idx++, erpObjectId);
            
            rs = stmt.executeQuery();
            if(rs.next())
            {
                idx = 1;
                // Built with ID -1, an empty distribution point list, active, and the staged row's
                // transfer ID; the customer holds only its ID, number and name.
                dep = new Department(-1);
                dep.setDistributionPoints(new ArrayList<>());
                dep.setCustomer(new Customer(rs.getLong(idx++)));
                dep.getCustomer().setNumber(rs.getLong(idx++));
                dep.getCustomer().setName(rs.getString(idx++));
                
                dep.setNumber(rs.getLong(idx++));               
                dep.setDescription(rs.getString(idx++));                
                dep.setActive(true);                
                dep.setTransferId(erpObjectId);
                
                // A NULL cost center ID leaves the department without a cost center.
                long id = rs.getLong(idx++);
                if(rs.wasNull())
                    dep.setCostCenter(null);
                else
                    dep.setCostCenter(new CostCenter(id));
            }            
        }                
        catch ( Exception e ) 
        {                
            // If handle returns normally, the department is null or holds whatever was set before
            // the failure.
            ExceptionHandlerServer.handle(e);
            return dep;
        } 
        finally 
        {
            DbUtils.close( rs, stmt );
        }
               
        return dep;
    }

    @Override
    public <U extends PersistentObject> String getInfo(U d) 
    {
        // Any other type yields null; a department with customer number 1200 and number 7 gives
        // "1200 7".
        if(!(d instanceof Department)) return null;
        
        return String.valueOf( (( Department) d).getCustomer().getNumber() ) + 
               " " + String.valueOf( ( (Department) d).getNumber());        
    }

    @Override
    protected String getSqlStatement()
    {
      // Selects rows with TRANSFER_STATUS 0 for the customer bound to the single placeholder that
      // have no matching department, lowest transfer ID first.
      return   " select e.transfer_id " +        
               "  from erp_i_department e " +
               " where e.transfer_status = 0 " +
               "   and e.customernumber = ? " +
               "   AND NOT EXISTS (SELECT 1 " +
               "          FROM customer c, department d " +
               "         WHERE d.customer_id = c.customer_id " +
               "           AND c.customernumber = e.customernumber " +
               "           AND d.departmentnumber = e.departmentnumber) " +
               " order by e.transfer_id asc ";          
    }
    
}
