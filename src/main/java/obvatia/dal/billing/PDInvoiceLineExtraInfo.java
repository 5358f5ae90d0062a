/*
 * Stores tax details for single invoice lines in the INVOICELINEEXTRAINFO table, keyed by
 * INVOICELINE_ID: tax percentage, tax amount, two tax area ids, the user who wrote the row and a
 * write time. The constructor builds the insert, update, delete and single-row select SQL once.
 * create, store and loadInfo then bind or read values in the column order of TABLE_COLUMNS. The
 * other methods each prepare their own statement on the connection from
 * Transaction.getConnection(), pass any failure to ExceptionHandlerServer.handle and close what
 * they opened in a finally block. The bulk methods work on all lines of one invoice header:
 * deleting rows, filling them from a joined log, copying a row for a credit line and summing tax.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineExtraInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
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
public final class PDInvoiceLineExtraInfo
                                         extends
                                             PersistenceDelegate<InvoiceLineExtraInfo>
                                                                                      implements
                                                                                          IPDInvoiceLineExtraInfo
{

    /**
     * Column order shared by every select, insert and read in this class; positions 1 to 7 here
     * match the ResultSet and placeholder indexes used below, so reordering this list means
     * changing each index walk.
     */
    private static final String TABLE_COLUMNS =
            " INVOICELINE_ID, TOTALTAXPERCENTAGE, TOTALTAX, TAXAREAID, "
                    + "TAXAREAID2, SYSTEMUSER_ID, TIMESTAMP ";

    public PDInvoiceLineExtraInfo()
    {
        // The SQL strings are fixed at construction and stored in the inherited fields; they set
        // the placeholder order that createOrStore and loadInfo bind to.
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
    }

    /*
     * (non-Javadoc)
     * @see obvatia.dal.PersistenceDelegate#getCollection(obvatia.util.SelectionCriteria)
     */
    @Override
    public ArrayList<InvoiceLineExtraInfo> getCollection(SelectionCriteria sc)
                                                                              throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        int index = 0;
        ArrayList<InvoiceLineExtraInfo> al = null;

        try
        {
            // The base select ends in "where 0 = 0", so criteria can always be joined with " AND "
            // without checking whether a WHERE clause already exists.
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            if ( sqlWhere != null )
            {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            // Variables are bound only when criteria produced a WHERE fragment; with no criteria
            // the statement has no placeholders and every row of the table is returned.
            if ( sqlWhere != null )
            {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();
            // The fetch size only sets the starting capacity; the list still grows as rows are
            // added, and it stays null only if a failure happens before this line and the handler
            // returns.
            al = new ArrayList<InvoiceLineExtraInfo>(rs.getFetchSize());

            while (rs.next())
            {
                // The index is reset for each row: column 1 becomes the constructor's ID, then
                // columns 2 to 7 follow TABLE_COLUMNS order.
                index = 1;
                InvoiceLineExtraInfo invoicelineextrainfo =
                                                            new InvoiceLineExtraInfo(
                                                                                     rs.getLong(index++));

                invoicelineextrainfo.setTotalTaxPercentage(rs.getDouble(index++));
                invoicelineextrainfo.setTotalTax(rs.getDouble(index++));
                invoicelineextrainfo.setTaxAreaId(rs.getString(index++));
                invoicelineextrainfo.setTaxAreaId2(rs.getString(index++));
                invoicelineextrainfo.setSystemUserID(rs.getLong(index++));
                invoicelineextrainfo.setTimestamp(rs.getTimestamp(index++));

                al.add(invoicelineextrainfo);
            }

        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return al;

    }

    /**
     * @param stmt
     * @param invoicelineextrainfo
     * @throws SQLException
     */
    @Override
    public void loadInfo(PreparedStatement stmt,
            InvoiceLineExtraInfo invoicelineextrainfo) throws SQLException
    {
        // A null target is ignored and no query runs.
        if ( invoicelineextrainfo == null )
        {
            return;
        }

        // The statement must take the line ID as its only parameter and return columns in
        // TABLE_COLUMNS order, as the single-row select does.
        stmt.setLong(1, invoicelineextrainfo.getID());
        ResultSet rs = null;
        try
        {
            
            stmt.setLong(1, invoicelineextrainfo.getID());
            
            rs = stmt.executeQuery();
            if ( rs.next() )
            {
                // Reading starts at column 2 because column 1 is INVOICELINE_ID, which the object
                // already holds.
                int index = 2;

                invoicelineextrainfo.setTotalTaxPercentage(rs.getDouble(index++));
                invoicelineextrainfo.setTotalTax(rs.getDouble(index++));
                invoicelineextrainfo.setTaxAreaId(rs.getString(index++));
                invoicelineextrainfo.setTaxAreaId2(rs.getString(index++));
                invoicelineextrainfo.setSystemUserID(rs.getLong(index++));
                invoicelineextrainfo.setTimestamp(rs.getTimestamp(index++));
            }
            else
            {
                // A missing row is reported as an SQLException carrying the handler's
                // NO_DATA_FOUND code rather than leaving the object unchanged.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }
        finally
        {
            DbUtils.close(rs);
        }
    }

    /**
     * @param stmt
     * @param invoicelineextrainfo
     * @param sysUserID
     * @return new ID
     * @throws SQLException
     */
    @Override
    public long create(PreparedStatement stmt,  InvoiceLineExtraInfo invoicelineextrainfo,
            long sysUserID) throws SQLException
    {
        // Insert and update share one binding routine; the flag decides where the ID placeholder
        // goes.
        return createOrStore(stmt, invoicelineextrainfo, sysUserID, true);
    }

    /**
     * @param stmt
     * @param invoicelineextrainfo
     * @param sysUserID
     * @throws SQLException
     */
    @Override
    public void store(PreparedStatement stmt,  InvoiceLineExtraInfo invoicelineextrainfo,
            long sysUserID) throws SQLException
    {
        createOrStore(stmt, invoicelineextrainfo, sysUserID, false);
    }

    /**
     * @return new ID
     * @throws SQLException
     */
    public long createOrStore(PreparedStatement stmt, InvoiceLineExtraInfo invoicelineextrainfo,
            long sysUserID, boolean createOperation) throws SQLException
    {
            // For an insert the indexes run from ID at 1 to timestamp at 7, as in TABLE_COLUMNS;
            // for an update the six SET values take 1 to 6 and the ID goes last at 7 for the WHERE
            // clause.
            int index = 1;
            
            if (createOperation)
            {
                stmt.setLong(index++, invoicelineextrainfo.getID());            
            }
            stmt.setDouble(index++, invoicelineextrainfo.getTotalTaxPercentage());
            stmt.setDouble(index++, invoicelineextrainfo.getTotalTax());
            stmt.setString(index++, invoicelineextrainfo.getTaxAreaId());
            stmt.setString(index++, invoicelineextrainfo.getTaxAreaId2());
            // The stored user and time come from the argument and the clock, not from the object,
            // so any values already on the object are overwritten in the row.
            stmt.setLong(index++, sysUserID);
            stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
            if (!createOperation)
            {
                stmt.setLong(index, invoicelineextrainfo.getID());
            }
            int rows = stmt.executeUpdate();

            // An update that touches no row means the line has no extra-info row yet; an insert's
            // row count is not checked.
            if ( !createOperation && rows == 0 )
            {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        
        // The key is the line's own ID supplied by the caller, so the "new ID" is the one passed
        // in, not one generated by the database.
        return invoicelineextrainfo.getID();
    }

    /*
     * (non-Javadoc)
     * @see
     * obvatia.dal.billing.IPDInvoiceLineExtraInfo#deleteLinesForInvoiceHeader(long)
     */
    @Override
    public void deleteLinesForInvoiceHeader(long invoiceHeaderID)
                                                                 throws ServerArchipelException
    {
        // Rows are removed through a subquery over INVOICELINE; the invoice line rows themselves
        // are left in place, and a header with no lines deletes nothing.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        // @formatter:off
            String sqlStatement =  "delete from INVOICELINEEXTRAINFO ILEI " +
                                   " where ILEI.INVOICELINE_ID in " +
                                   "       (select IL.INVOICELINE_ID " +
                                   "          from INVOICELINE IL " +
                                   "         where IL.INVOICEHEADER_ID = ?)";
        // @formatter:on

        try
        {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceHeaderID);
            stmt.executeUpdate();
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(stmt);
        }
    }
    

    
    /*
     * (non-Javadoc)
     * @see
     * obvatia.dal.billing.IPDInvoiceLineExtraInfo#getTotalTax(long)
     */
    @Override
    public double getTotalTax(long invoiceLineID)
                                                 throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Stays 0.0 when the line has no row; a NULL TOTALTAX also reads as 0.0 through getDouble.
        double totalTax = 0.0;
        try
        {
            // @formatter:off
            String sqlStatement = "select ILEI.TOTALTAX " +
                                  "  from INVOICELINEEXTRAINFO ILEI " +
                                  " where ILEI.INVOICELINE_ID = ?";
            // @formatter:on
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceLineID);

            rs = stmt.executeQuery();
            if ( rs.next() )
            {
                totalTax = rs.getDouble(1);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return totalTax;
    }

    /**
     * Used as a prefix by getCollection, which appends criteria after the always-true condition.
     */
    private static String getSQLSelectAll()
    {
        // @formatter:off
        return " select " + TABLE_COLUMNS + 
               " from INVOICELINEEXTRAINFO "+
               " where 0 = 0 ";
        // @formatter:on
    }

    private static String getSQLSelectOneRecord()
    {
        // @formatter:off
        return " select " + TABLE_COLUMNS + 
               " from INVOICELINEEXTRAINFO "+
               " where INVOICELINE_ID = ? ";
        // @formatter:on
    }

    /**
     * Seven placeholders, one per column in TABLE_COLUMNS, bound in that order by createOrStore
     * with the create flag set.
     */
    private static String getSQLInsert()
    {
        // @formatter:off

        return " insert into INVOICELINEEXTRAINFO " + 
               " (" + TABLE_COLUMNS +") "
                     + " values ( " + getParams(7) + " )";
        // @formatter:on
    }

    /**
     * The ID is the last placeholder (7) because it sits in the WHERE clause after the six SET
     * values.
     */
    private static String getSQLUpdate()
    {
        // @formatter:off
        return " update INVOICELINEEXTRAINFO " 
                + " set "
                + " TOTALTAXPERCENTAGE = ?, TOTALTAX = ?, TAXAREAID = ?, TAXAREAID2 = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                  " where INVOICELINE_ID = ? ";
        // @formatter:on
    }

    private static String getSQLDelete()
    {
        return " delete from INVOICELINEEXTRAINFO where INVOICELINE_ID = ? ";
    }

    /*
     * (non-Javadoc)
     * @see
     * obvatia.dal.billing.IPDInvoiceLineExtraInfo#createOrUpdateLinesForVertex
     * (long, String, long)
     */
    @Override
    public void createOrUpdateLinesForVertex(long batchID, String invoiceNumber,
            long invoiceHeaderID) throws ServerArchipelException
    {
        // The MERGE upserts one row per invoice line of the header that has a matching VTL row for
        // the batch and trimmed document number; lines with no match are absent from INFO and left
        // untouched.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try
        {
            // @formatter:off
            String sqlStatement = 
            "merge into INVOICELINEEXTRAINFO ILEI " +
            "                        using (select IL.INVOICELINE_ID, " +
            "                                      VTL.COMBINEDRATE, " +
            "                                      VTL.TOTALLINEITEMTAX, " +
            "                                      VTL.TAXAREAID " +
            "                                 from INVOICELINE IL " +
            "                                 join VERTEXTRANSACTIONLOG VTL " +
            "                                   on VTL.LINEITEMNUMBER = IL.LINENUMBER " +
            "                                  and VTL.BATCHID = ? " +
            "                                  and RTRIM(VTL.DOCUMENTNUMBER, ?) = ? " +
            "                                where IL.INVOICEHEADER_ID = ?) INFO " +
            "                           on (ILEI.INVOICELINE_ID = INFO.INVOICELINE_ID) " +
            "                    when matched then " +
            "                          update " +
            "                             set ILEI.TOTALTAXPERCENTAGE = INFO.COMBINEDRATE, " +
            "                                 ILEI.TOTALTAX           = INFO.TOTALLINEITEMTAX, " +
            "                                 ILEI.SYSTEMUSER_ID      = ?, " +
            "                                 ILEI.TIMESTAMP          = ?, " +
            "                                 ILEI.TAXAREAID          = INFO.TAXAREAID " +
            "                    when not matched then " +
            "                          insert " +
            "                             (INVOICELINE_ID, " +
            "                              TOTALTAXPERCENTAGE, " +
            "                              TOTALTAX, " +
            "                              SYSTEMUSER_ID, " +
            "                              timestamp, " +
            "                              TAXAREAID) " +
            "                          values " +
            "                             (INFO.INVOICELINE_ID, " +
            "                              INFO.COMBINEDRATE, " +
            "                              INFO.TOTALLINEITEMTAX, " +
            "                              ?, " +
            "                              ?, " +
            "                              INFO.TAXAREAID) " ;
            
            // @formatter:on
            stmt = con.prepareStatement(sqlStatement);
            
            // Placeholder order: 1 batch, 2 trim characters, 3 invoice number, 4 header, 5 and 6
            // user and time for the update branch, 7 and 8 user and time for the insert branch.
            // The user and time appear twice because each branch has its own placeholders.
            int index = 1;
            stmt.setLong(index++, batchID);
            // characters trimmed from the end of the document number before matching
            stmt.setString(index++, "LD");
            stmt.setString(index++, invoiceNumber);
            stmt.setLong(index++, invoiceHeaderID);
            stmt.setLong(index++, getSysUserID());
            stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSysUserID());
            stmt.setTimestamp(index, new java.sql.Timestamp(System.currentTimeMillis()));

            // On update TAXAREAID2 is kept; on insert TAXAREAID2 is not given a value. If several
            // log rows match one line, INFO holds that line more than once.
            stmt.executeUpdate();
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(stmt);
        }
    }

    
    /*
     * (non-Javadoc)
     * @see
     * obvatia.dal.billing.IPDInvoiceLineExtraInfo#copyLinesForCreditInvoice
     * (long, long, boolean)
     */
    @Override
    public void copyLinesForCreditInvoice(long fromInvoiceLineID,
          long toInvoiceLineID, boolean isPartlyCreditedForPercentageSpecialChargeLine)
            throws ServerArchipelException
    {
        // Inserts a row for the new credit line by selecting the original line's row, so nothing
        // is inserted when fromInvoiceLineID has no extra-info row.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try
        {
            // @formatter:off
            // partly credited lines take the tax from the new line's amount, others negate the original tax
            String sqlStatement =
            "insert into INVOICELINEEXTRAINFO " +
            "          ( " + TABLE_COLUMNS +" ) " +
            "  (select ?,  " +
            "          TOTALTAXPERCENTAGE, " +
            (isPartlyCreditedForPercentageSpecialChargeLine?
                "         nvl((select AMOUNT from INVOICELINE where INVOICELINE_ID = ?),0) * TOTALTAXPERCENTAGE, ":
                "        -TOTALTAX, ") + 
            "				  TAXAREAID, " +
            "				  TAXAREAID2, " +
            "          ?, " +
            "          ? " +
            "     from INVOICELINEEXTRAINFO " +
            "    where INVOICELINE_ID = ?)" ;


            
            // @formatter:on
            stmt = con.prepareStatement(sqlStatement);
            // Placeholders shift with the flag. Without it: 1 new ID, 2 user, 3 time, 4 source ID.
            // With it the new ID is bound again at 2 for the AMOUNT subquery, and the others move
            // to 3, 4 and 5.
            int index = 1;
            stmt.setLong(index++, toInvoiceLineID);
            if (isPartlyCreditedForPercentageSpecialChargeLine)
            {
                // Example: AMOUNT 100 on the new line and TOTALTAXPERCENTAGE 0.2 give a tax of 20;
                // without the flag a source tax of 12.5 is copied as -12.5. nvl makes a missing
                // AMOUNT count as 0.
                stmt.setLong(index++, toInvoiceLineID);
            }
            stmt.setLong(index++, getSysUserID());
            stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, fromInvoiceLineID);

            stmt.executeUpdate();
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(stmt);
        }
    }
    
    

    /**
     * Get the TAXAREAID for the specified invoice lineID
     *
     */
    @Override
    public String getLineTaxAreaID(long invoiceLineID)
                                                      throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            // @formatter:off
            String sqlStatement = 
                  " select ILE.TAXAREAID " +
                    "  from INVOICELINEEXTRAINFO ILE " +
                    " inner join INVOICELINE IL " +
                    "    on IL.INVOICELINE_ID = ILE.INVOICELINE_ID " +
                    " where IL.INVOICELINE_ID = ?";
            // @formatter:on
            
            stmt = con.prepareStatement(sqlStatement);
            // The inner join only checks that the line exists in INVOICELINE as well; the value
            // still comes from the extra-info row.
            stmt.setLong(1, invoiceLineID);

            rs = stmt.executeQuery();

            if ( !rs.next() )
            {
                // No row gives an empty string, while a row with a NULL TAXAREAID gives null from
                // getString.
                return "";
            }

            return rs.getString(1);
        }

        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            // If the handler returns instead of throwing, the caller gets an empty string as for a
            // missing row.
            return "" ;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }
    
    @Override
    public double getSumTotalTax(long invoiceHeaderID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        double result = 0;

        // SUM with no matching rows still returns one row holding NULL, which getDouble reads as
        // 0, so a header with no extra-info rows yields 0.
        String sqlStatement = " select sum(ILEI.TOTALTAX) " +
                              "  from INVOICELINEEXTRAINFO ILEI " +
                              "  join INVOICELINE IL " +
                              "    on IL.INVOICELINE_ID = ILEI.INVOICELINE_ID" +
                              " where IL.INVOICEHEADER_ID = ? ";

        try 
        {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceHeaderID);

            rs = stmt.executeQuery();

            if ( rs.next() )
            {
                // NULL tax values are left out of the SUM, so they count as zero in the total.
                result = rs.getDouble(1);
            }

        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return result;

    }
}
