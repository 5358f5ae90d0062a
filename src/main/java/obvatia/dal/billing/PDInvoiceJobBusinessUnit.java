/*
 * Reads and writes rows of INVOICEJOBBUSINESSUNIT, each linking an invoice job to a business unit
 * with an email address, simulation and generation flags, the acting user and a timestamp. The
 * constructor gives the PDPOChild base its insert, update and delete SQL and sets REMOVE_ALL and
 * LOAD; create and store bind the insert and update placeholders in exactly the column order
 * written there. load reads one row by id, loadAll reads every row of one invoice job, and
 * getCollection runs a criteria-filtered query joined with business unit and plant. Flags are
 * stored as "Y"/"N" text, and caught failures are passed to ExceptionHandlerServer.handle.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.billing.InvoiceJobBusinessUnit;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDInvoiceJobBusinessUnit extends PDPOChild<InvoiceJobBusinessUnit> implements IPDInvoiceJobBusinessUnit
{
    /**
     * Used by loadAll, which reads columns by position, so its order matters: business unit code
     * and description come before EMAILADDRESS here, unlike the other queries. The inner join
     * returns only rows whose BUSINESSUNIT_ID matches an existing business unit.
     */
    private static final String loadAll =
            "select INVOICEJOBBUSINESSUNIT_ID, INVOICEJOB_ID, ijBU.BUSINESSUNIT_ID, bu.code, bu.description, " +
                    "EMAILADDRESS, SIMULATIONRUN, GENERATIONRUN, ijBU.SYSTEMUSER_ID, ijBU.TIMESTAMP " +
                    "from INVOICEJOBBUSINESSUNIT ijBU, businessunit bu " +
                    "where ijBU.INVOICEJOB_ID = ? "+
                    "and ijBU.businessunit_id = bu.businessunit_id ";

    public PDInvoiceJobBusinessUnit()
    {
        // The insert has eight placeholders filled by create; the update has eight with the row id
        // last for the where clause, filled by store; the delete takes only the row id.
        super("insert into INVOICEJOBBUSINESSUNIT " +
                "(INVOICEJOBBUSINESSUNIT_ID, INVOICEJOB_ID, BUSINESSUNIT_ID, " +
                "            EMAILADDRESS, SIMULATIONRUN, GENERATIONRUN, SYSTEMUSER_ID, TIMESTAMP ) " +
                "values  (?, ?, ?, ?, ?, ?, ? , ?) ",
                "update INVOICEJOBBUSINESSUNIT set " +
                "INVOICEJOB_ID = ?, " +
                "BUSINESSUNIT_ID =?, " +
                "EMAILADDRESS = ?, " +
                "SIMULATIONRUN = ?, " +
                "                  GENERATIONRUN = ?, " +
                "SYSTEMUSER_ID = ?, " +
                "TIMESTAMP = ? " +
                " where INVOICEJOBBUSINESSUNIT_ID = ? ",
                "delete from INVOICEJOBBUSINESSUNIT where INVOICEJOBBUSINESSUNIT_ID = ? ");
        // Deletes every business unit row of one invoice job, keyed by the same parent id that
        // getParentID returns.
        REMOVE_ALL = "delete from INVOICEJOBBUSINESSUNIT where INVOICEJOB_ID = ? ";

        // The id is not selected because load already has it, so load starts reading at index 1
        // with INVOICEJOB_ID.
        LOAD =                " select INVOICEJOB_ID, BUSINESSUNIT_ID, " +
                "        EMAILADDRESS, SIMULATIONRUN, GENERATIONRUN, SYSTEMUSER_ID, TIMESTAMP " +
                "from INVOICEJOBBUSINESSUNIT " +
                "     where INVOICEJOBBUSINESSUNIT_ID = ? ";

    }

    /**
     * Returns one object per joined row, each with business unit and plant fields filled from the
     * join rather than from extra queries.
     */
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        Connection con  = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try
        {
            String sqlStatement ="SELECT  ";
            sqlStatement+=
                    "ijbu.INVOICEJOBBUSINESSUNIT_ID,"+
                    "\t\t\t\tijbu.INVOICEJOB_ID,"+
                    "       ijbu.BUSINESSUNIT_ID,"+
                    "       ijbu.EMAILADDRESS,"+
                    "       ijbu.SIMULATIONRUN,"+
                    "       ijbu.GENERATIONRUN,"+
                    "       ijbu.SYSTEMUSER_ID,"+
                    "       ijbu.TIMESTAMP,"+
                    "       bu.code,"+
                    "       bu.description,"+
                    "       p.plant_id, "+
                    "       p.language_id, "+
                    "       p.code, "+
                    "       p.name "+
                    "FROM INVOICEJOBBUSINESSUNIT ijbu, Businessunit bu, plant p ";
            // The joins are always present, so any criteria clause is appended with AND rather
            // than WHERE.
            sqlStatement+="  where ijbu.businessunit_id = bu.businessunit_id and bu.plant_id = p.plant_id ";
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
            {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            // Values are bound only when a clause was produced, and the binding must follow the
            // placeholders getSQLWhere generated for the same criteria.
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null)
            {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();

            // The fetch size is only a driver hint used as the initial capacity; the list grows as
            // rows are added.
            al = new ArrayList(rs.getFetchSize());
            InvoiceJobBusinessUnit invoicejobbusinessunit;
            int index;
            while(rs.next() )
            {
                // Column 1 is the row id, so the later read starts at index 2.
                long id = rs.getLong(1);
                invoicejobbusinessunit = new InvoiceJobBusinessUnit(id);
                invoicejobbusinessunit.setID( id ) ;

                // skip the id column, already read above
                index=1;
                index++;
                long invoiceJobId = rs.getLong(index++);
                // getLong returns 0 for SQL NULL, so wasNull is what tells a missing job apart
                // from an id of 0.
                if(rs.wasNull())
                {
                    invoicejobbusinessunit.setInvoiceJob(null);
                }
                else
                {
                    invoicejobbusinessunit.setInvoiceJob(new InvoiceJob(invoiceJobId));
                }
                long businessUnitId = rs.getLong(index++);
                if(rs.wasNull())
                {
                    invoicejobbusinessunit.setBusinessUnit(null);
                }
                else
                {
                    invoicejobbusinessunit.setBusinessUnit(new BusinessUnit(businessUnitId));
                }
                invoicejobbusinessunit.setEmailAddress(rs.getString(index++));
                // Only the exact text "Y" gives true; "N", NULL or lowercase "y" all give false.
                invoicejobbusinessunit.setSimulationRun("Y".equals(rs.getString(index++)));
                invoicejobbusinessunit.setGenerationRun("Y".equals(rs.getString(index++)));
                invoicejobbusinessunit.setSystemUserID( rs.getLong(index++));
                invoicejobbusinessunit.setTimestamp(rs.getTimestamp(index++));
                // Columns 9 to 14 are bu.code, bu.description, p.plant_id, p.language_id, p.code
                // and p.name, read in that order into the business unit and its plant.
                if(invoicejobbusinessunit.getBusinessUnit() != null)
                {
                    invoicejobbusinessunit.getBusinessUnit().setCode(rs.getString(index++));
                    invoicejobbusinessunit.getBusinessUnit().setDescription(rs.getString(index++));
                    // Plant and language are created from ids only; their other fields are not
                    // loaded here.
                    invoicejobbusinessunit.getBusinessUnit().setPlant(new Plant(rs.getLong(index++)));
                    invoicejobbusinessunit.getBusinessUnit().getPlant().setLanguage(new Language(rs.getLong(index++)));
                    invoicejobbusinessunit.getBusinessUnit().getPlant().setCode(rs.getString(index++));
                    invoicejobbusinessunit.getBusinessUnit().getPlant().setName(rs.getString(index++));
                }
                al.add(invoicejobbusinessunit);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle( e ) ;
        }
        finally
        {
            // Only the result set and statement are closed; the connection belongs to Transaction
            // and stays open.
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Fills an object whose id is already set; a missing row raises a NO_DATA_FOUND SQLException
     * that goes to the handler.
     */
    public void load( InvoiceJobBusinessUnit invoicejobbusinessunit) throws ServerArchipelException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            Connection con = Transaction.getConnection();
            stmt  = con.prepareStatement(LOAD);
            stmt.setLong(1, invoicejobbusinessunit.getID());
            rs = stmt.executeQuery();

            if(!rs.next())
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            int index=1;
            // Invoice job and business unit are always created here, without a wasNull check, so a
            // NULL column becomes an id of 0.
            invoicejobbusinessunit.setInvoiceJob(new InvoiceJob(rs.getLong(index++)));
            invoicejobbusinessunit.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
            String emailAddress = rs.getString(index++);
            if(rs.wasNull())
                invoicejobbusinessunit.setEmailAddress(null);
            else
                invoicejobbusinessunit.setEmailAddress(emailAddress);
            invoicejobbusinessunit.setSimulationRun("Y".equals(rs.getString(index++)));
            invoicejobbusinessunit.setGenerationRun("Y".equals(rs.getString(index++)));
            invoicejobbusinessunit.setSystemUserID( rs.getLong(index++));
            invoicejobbusinessunit.setTimestamp(rs.getTimestamp(index++));
            // Fills the referenced invoice job, business unit and plant after the row's own
            // columns are set.
            loadDetails( invoicejobbusinessunit);
        }
        catch(Exception sqle)
        {
            ExceptionHandlerServer.handle( sqle ) ;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * The business unit is loaded before its plant, and the plant is reached through getPlant only
     * when a business unit is set.
     */
    public void loadDetails( InvoiceJobBusinessUnit  invoiceJobBusinessUnit ) throws ServerArchipelException
    {
        if (invoiceJobBusinessUnit.getInvoiceJob() != null)
            genericLoadInfo(invoiceJobBusinessUnit.getInvoiceJob());
        if (invoiceJobBusinessUnit.getBusinessUnit() != null)
        {
            genericLoadInfo(invoiceJobBusinessUnit.getBusinessUnit());
            genericLoadInfo(invoiceJobBusinessUnit.getBusinessUnit().getPlant());
        }
    }

    /**
     * Takes a new id from the table counter, binds the insert in its column order and returns the
     * number of rows inserted.
     */
    protected long create(PreparedStatement stmt, long parentID, InvoiceJobBusinessUnit invoicejobbusinessunit, long sysUserID ) throws ServerArchipelException, SQLException
    {
        long id  = 0;
        int index = 1;
            try
            {
                id = getTableNextID(Transaction.getConnection(), "INVOICEJOBBUSINESSUNIT");
            }
            catch(java.lang.Exception ex)
            {
                // Any failure to get the next id is turned into an SQLException carrying a
                // resource-bundle message.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The id is set on the object before the insert, so the caller holds the new id
            // afterwards.
            invoicejobbusinessunit.setID(id);

        stmt.setLong(index++, invoicejobbusinessunit.getID());
        // The invoice job must be set, since its id is read directly; a missing business unit is
        // written as SQL NULL.
        stmt.setLong(index++,invoicejobbusinessunit.getInvoiceJob().getID() );
        if (invoicejobbusinessunit.getBusinessUnit() == null)
            stmt.setNull(index, Types.NUMERIC);
        else
            stmt.setLong(index, invoicejobbusinessunit.getBusinessUnit().getID());
        // The index is advanced once after the if/else so both branches bind the same position, 3.
        index++;
            stmt.setString(index++,invoicejobbusinessunit.getEmailAddress()  );
        stmt.setString(index++,invoicejobbusinessunit.isSimulationRun()?"Y":"N"  );
        stmt.setString(index++,invoicejobbusinessunit.isGenerationRun()?"Y":"N"  );
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is the current time, not the object's own timestamp.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        int rows = 0;
            try
            {
                // An update failure goes to the handler; if the handler returns, rows stays 0.
                rows = stmt.executeUpdate();
            }

            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }

        return rows;
    }

    /**
     * Binds placeholders 1 to 7 for the new values and 8 for the row id in the where clause.
     */
    public void store( PreparedStatement stmt, long workstationID, InvoiceJobBusinessUnit invoicejobbusinessunit, long sysUserID) throws SQLException
    {
        int index = 1;

        stmt.setLong(index++, invoicejobbusinessunit.getInvoiceJob().getID() );


        if (invoicejobbusinessunit.getBusinessUnit() == null)
            stmt.setNull(index, Types.NUMERIC);
        else
            stmt.setLong(index, invoicejobbusinessunit.getBusinessUnit().getID());
        index++;
        stmt.setString(index++, invoicejobbusinessunit.getEmailAddress());
        stmt.setString(index++, invoicejobbusinessunit.isSimulationRun()?"Y":"N");
        stmt.setString(index++, invoicejobbusinessunit.isGenerationRun()?"Y":"N");
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(index++, invoicejobbusinessunit.getID());

        int rows = stmt.executeUpdate();
        // No matching row means the id no longer exists, reported as a NO_DATA_FOUND SQLException.
        if(rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }

    /**
     * Returns every row of one invoice job, each followed by loadDetails, so each row triggers
     * further loads for its job, business unit and plant.
     */
    public ArrayList loadAll(long parentID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList objectList = null;
        InvoiceJobBusinessUnit invoicejobbusinessunit;
        int index;
        String sqlStatement = loadAll;
        try
        {
            stmtLoadAll = con.prepareStatement(sqlStatement);
            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();

            objectList = new ArrayList();

            while(rs.next())
            {
                index = 1;
                invoicejobbusinessunit  = new InvoiceJobBusinessUnit(rs.getLong(index++)) ;
                long invoiceJobId = rs.getLong(index++);
                if(rs.wasNull())
                {
                    invoicejobbusinessunit.setInvoiceJob(null);
                }
                else
                {
                    invoicejobbusinessunit.setInvoiceJob(new InvoiceJob(invoiceJobId));
                }
                // No wasNull check is made here; the inner join in the query returns only rows
                // with a matching business unit.
                long businessUnitId = rs.getLong(index++);
                invoicejobbusinessunit.setBusinessUnit(new BusinessUnit(businessUnitId));
                // Code and description are read before the email address to follow the loadAll
                // query's column order.
                invoicejobbusinessunit.getBusinessUnit().setCode(rs.getString(index++));
                invoicejobbusinessunit.getBusinessUnit().setDescription(rs.getString(index++));
                invoicejobbusinessunit.setEmailAddress(rs.getString(index++));
                invoicejobbusinessunit.setSimulationRun("Y".equals(rs.getString(index++)));
                invoicejobbusinessunit.setGenerationRun("Y".equals(rs.getString(index++)));
                invoicejobbusinessunit.setSystemUserID( rs.getLong(index++));
                invoicejobbusinessunit.setTimestamp(rs.getTimestamp(index++));
                loadDetails( invoicejobbusinessunit);
                objectList.add(invoicejobbusinessunit);
            }
        }
        catch (SQLException sqle)
        {
            ExceptionHandlerServer.handle( sqle ) ;
            // After a handled SQLException the method returns null rather than a partial list.
            objectList = null ;
        }
        finally
        {
            try
            {
                // The result set and statement are closed separately, and a failure while closing
                // also goes to the handler.
                DbUtils.close(rs);
                if (stmtLoadAll != null) stmtLoadAll.close ();
            }
            catch (SQLException sqle)
            {
                ExceptionHandlerServer.handle( sqle ) ;
            }
        }
        return objectList;
    }

    /**
     * The parent is the invoice job, so the returned id is the INVOICEJOB_ID that REMOVE_ALL
     * deletes by.
     */
    protected long getParentID(PersistentObject po)
    {
        InvoiceJobBusinessUnit invoicejobbusinessunit  = (InvoiceJobBusinessUnit) po;
        return invoicejobbusinessunit.getInvoiceJob().getID();
    }

    protected String getErrorMessage(PersistentObject po)
    {
        InvoiceJobBusinessUnit invoicejobbusinessunit  = (InvoiceJobBusinessUnit) po;
        return "InvoiceJobBusinessUnit " + invoicejobbusinessunit.toString();
    }

    /**
     * Maps criteria property names to columns under the aliases ijbu, bu and p, which only the
     * getCollection query defines; any other name throws IllegalArgumentException.
     */
    public String getDBColumnByProperty(String property)
    {
        if (property.equals("invoiceJob"))
            return "ijbu.INVOICEJOB_ID";
        else if (property.equals("buCode"))
            return "bu.CODE";
        else if (property.equals("buDescription"))
            return "bu.DESCRIPTION";
        else if (property.equals("emailAddress"))
            return "ijbu.EMAILADDRESS";
        else if (property.equals("generationRun"))
            return "ijbu.GENERATIONRUN";
        else if (property.equals("simulationRun"))
            return "ijbu.SIMULATIONRUN";
        else if (property.equals("plantCode"))
            return "p.CODE";
        else if (property.equals("plantDescription"))
            return "p.DESCRIPTION";
        else if(property.equals("systemUser"))
            return "ijbu.SYSTEMUSER_ID";
        else
            throw new IllegalArgumentException("Wrong property : " + property);

    }

}
