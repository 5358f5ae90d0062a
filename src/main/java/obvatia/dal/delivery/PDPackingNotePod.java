/*
 * Stores proof-of-delivery records for packing notes in the PACKINGNOTEPOD table, keeping two blob
 * columns (binary content and internal POD) apart from the scalar columns. create and store write
 * the scalar columns and leave both blobs as empty_blob(). The after-create and after-store hooks
 * then fill the blobs through two BlobPDHelper instances keyed by packing note id. loadInfo reads
 * the scalars and loadDetails reads the blobs. The class also builds the list of packing notes due
 * for POD emailing, with each customer's contact addresses, and records the email status that
 * results; most methods pass caught errors to ExceptionHandlerServer.handle.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.PackingNotePod;
import obvatia.dal.BlobPDHelper;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.delivery.DTOPackingNotePOD;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPackingNotePod extends PersistenceDelegate<PackingNotePod> implements IPDPackingNotePod
{
    /**
     * Each of the four blob statements reads or updates one blob column by packingnote_id, so they
     * only act on a row that already exists.
     */
    private static final String STOREBLOB = "update PACKINGNOTEPOD set binarycontent = ? where packingnote_id = ? ";
    private static final String LOADBLOB = "select binarycontent from PACKINGNOTEPOD where packingnote_id = ? ";
    private static final String STOREBLOBINTERNAL = "update PACKINGNOTEPOD set internalpod = ? where packingnote_id = ? ";
    private static final String LOADBLOBINTERNAL = "select internalpod from PACKINGNOTEPOD where packingnote_id = ? ";
    /**
     * Both blob columns are inserted as empty_blob(), which leaves nine placeholders; create binds
     * them in column order, with the id first and INTERNALPODNUMBER last.
     */
    private final String CREATE_ORACLE = " insert into PACKINGNOTEPOD " +
            " (PACKINGNOTE_ID, EXTERNALID, TASKID, BINARYCONTENT, DOCUMENTPATH, DOCUMENTSIZE," +
            " EMAILSTATUS, SYSTEMUSER_ID, TIMESTAMP, INTERNALPOD, INTERNALPODNUMBER ) " +
            " values ( ?, ?, ?, empty_blob(), ?, ?, ?, ?, ?, empty_blob(), ? )";

    /**
     * Reads and writes the BINARYCONTENT column.
     */
    private final BlobPDHelper blobHelper = new BlobPDHelper(LOADBLOB, STOREBLOB);
    /**
     * Reads and writes the INTERNALPOD column.
     */
    private final BlobPDHelper blobHelperInternal = new BlobPDHelper(LOADBLOBINTERNAL, STOREBLOBINTERNAL);

    public PDPackingNotePod()
    {
        // create does not execute the statement it is given; it closes it and prepares
        // CREATE_ORACLE instead.
        CREATE = "dummy";
        // STORE resets both blobs to empty_blob(), and actionsAfterStorePO writes them again
        // afterwards. Its eight values are bound first and PACKINGNOTE_ID last, for the WHERE
        // clause.
        STORE =  " update PACKINGNOTEPOD " +
                 " set    EXTERNALID = ?, TASKID = ?, BINARYCONTENT = empty_blob(), DOCUMENTPATH = ?, DOCUMENTSIZE = ?," +
                 " EMAILSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, INTERNALPOD = empty_blob(), INTERNALPODNUMBER = ? " +
                 " where  PACKINGNOTE_ID = ? ";
        REMOVE = " delete from PACKINGNOTEPOD where PACKINGNOTE_ID = ? ";
        // loadInfo reads this result by position: INTERNALPOD is the ninth column and
        // INTERNALPODNUMBER the tenth.
        LOAD = " select PACKINGNOTE_ID, EXTERNALID, TASKID, DOCUMENTPATH, DOCUMENTSIZE, EMAILSTATUS, SYSTEMUSER_ID, TIMESTAMP, INTERNALPOD, INTERNALPODNUMBER " +
               " from PACKINGNOTEPOD " +
               " where PACKINGNOTE_ID = ? ";
    }

    /**
     *
     * @param sc SelectionCriteria
     * @return ArrayList
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try
        {
            // The always-true "0 = 0" lets an optional filter be appended with AND without
            // checking whether a WHERE already exists. Neither blob column is selected, so the
            // returned objects carry no blob data.
            String sqlStatement = " select PACKINGNOTE_ID, EXTERNALID, TASKID, DOCUMENTPATH, DOCUMENTSIZE, EMAILSTATUS, SYSTEMUSER_ID, TIMESTAMP, INTERNALPODNUMBER " +
                                  " from PACKINGNOTEPOD " +
                                  " where 0 = 0 ";

            final String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null)
            {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);

            // Values are bound only when a filter was appended, because without one the statement
            // has no placeholders.
            if (sqlWhere != null)
            {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();
            PackingNotePod packingNotePod = null;


            // The fetch size only sets the list's starting capacity; the list grows as rows are
            // added, and a value of zero works too.
            al = new ArrayList( rs.getFetchSize() );

            while (rs.next())
            {
                int i = 1;

                // Columns are read in select-list order; the ninth, INTERNALPODNUMBER, is stored
                // with setInternalId.
                packingNotePod = new PackingNotePod( rs.getLong( i++ ) );
                packingNotePod.setExternalId( rs.getString( i++ ) );
                packingNotePod.setTaskId( rs.getString( i++ ) );
                packingNotePod.setDocumentPath( rs.getString( i++ ) );
                packingNotePod.setDocumentSize( rs.getLong( i++ ));
                packingNotePod.setEmailStatus( rs.getInt( i++ ) );
                packingNotePod.setSystemUserID( rs.getLong( i++ ) );
                packingNotePod.setTimestamp( rs.getTimestamp( i++ ) );
                packingNotePod.setInternalId( rs.getString( i++ ) );

                al.add( packingNotePod );
            }
        }
        catch( Exception e )
        {
            // Errors from building, binding or running the query go to the handler; the result set
            // and statement are closed in finally either way.
            ExceptionHandlerServer.handle( e );
        }
        finally
        {
            try
            {
                DbUtils.close( rs, stmt );
            }
            catch( Exception e )
            {
                ExceptionHandlerServer.handle( e );
            }
        }
        return al;
    }

    /**
     * loadInfo
     * @param stmt PreparedStatement
     * @param packingNotePod PackingNotePod
     * @throws Exception
     */
    @Override
    public void loadInfo(PreparedStatement stmt, PackingNotePod packingNotePod)
        throws Exception
    {
        int i = 1;
        ResultSet rs = null;


        try
        {
            // i is shared between binding and reading. After the id is bound at position 1, i is
            // 2, so the first value read is EXTERNALID (column 2) and PACKINGNOTE_ID (column 1) is
            // never read back. TIMESTAMP is column 8, so i reaches 9 at INTERNALPOD.
            stmt.setLong(i++, packingNotePod.getID() );

            rs = stmt.executeQuery();

            if (rs.next())
            {
                packingNotePod.setExternalId( rs.getString( i++ ) );
                packingNotePod.setTaskId( rs.getString( i++ ) );
                packingNotePod.setDocumentPath( rs.getString( i++ ) );
                packingNotePod.setDocumentSize( rs.getLong( i++ ));
                packingNotePod.setEmailStatus( rs.getInt( i++ ) );
                packingNotePod.setSystemUserID( rs.getLong( i++ ) );
                packingNotePod.setTimestamp( rs.getTimestamp( i++ ) );
                // INTERNALPOD is loaded in loadDetails, so its column is skipped here.
                i++;
                packingNotePod.setInternalId( rs.getString( i++ ) );
            }
            else
            {
                // A missing row is reported as an SQLException whose vendor code is NO_DATA_FOUND.
                throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
            }
        }
        finally
        {
            // Only the result set is closed here; the statement was passed in by the caller.
            DbUtils.close( rs );
        }
    }

    /**
     *
     * @param packingnotepod PackingNotePod
     * @throws ServerArchipelException
     */
    @Override
    public void loadDetails(PackingNotePod packingnotepod) throws ServerArchipelException
    {

        // Each blob is read separately. A null buffer leaves that field of the object as it was.
        byte[] buffer = blobHelper.loadInfo(packingnotepod.getID());
        if( buffer != null)
        {
          packingnotepod.setBinaryContentData(buffer);
        }

        buffer = blobHelperInternal.loadInfo(packingnotepod.getID());
        if( buffer != null)
        {
          packingnotepod.setInternalPod(buffer);
        }
    }

    /**
     *
     * @param stmt PreparedStatement
     * @param packingnotepod PackingNotePod
     * @param sysUserID long
     * @throws Exception
     * @return long
     */
    @Override
    public long create(PreparedStatement stmt, PackingNotePod packingnotepod, long sysUserID) throws Exception
    {
        // id stays -1 when the next-id lookup fails, because the SQLException raised there goes to
        // the outer catch and on to the handler.
        long id = -1;

        try
        {
            try
            {
                id = getTableNextID( Transaction.getConnection(), "PACKINGNOTEPOD");
            }
            catch( Exception ex )
            {
               // Whatever failed in getTableNextID is replaced by a message from the resource
               // bundle.
               throw new SQLException( getResourceBundle().getString( "msgFail_to_get_nextID" ));
            }

            // The statement passed in is closed before being replaced, and finally closes the
            // replacement.
            stmt.close();
            stmt = Transaction.getConnection().prepareStatement( CREATE_ORACLE );

            // The id must be set on the object here, because actionsAfterCreatePO writes the blobs
            // using getID().
            packingnotepod.setID( id );
            int i = 1;

            stmt.setLong( i++, packingnotepod.getID() );
            stmt.setString( i++, packingnotepod.getExternalId() );
            stmt.setString( i++, packingnotepod.getTaskId() );
            stmt.setString( i++, packingnotepod.getDocumentPath() );
            stmt.setLong( i++, packingnotepod.getDocumentSize() );
            stmt.setInt( i++, packingnotepod.getEmailStatus() );
            stmt.setLong( i++, sysUserID );
            // The stored timestamp is the current time, not a value taken from the object; the
            // user id comes from the sysUserID argument.
            stmt.setTimestamp( i++, new Timestamp(System.currentTimeMillis()) );
            stmt.setString( i++, packingnotepod.getInternalId() );

            stmt.execute();
        }
        catch(Exception ex )
        {
            ExceptionHandlerServer.handle( ex );
        }
        finally
        {
            DbUtils.close( stmt );
        }

        return id;
    }

    /**
     * store
     * @param stmt PreparedStatement
     * @param packingnotepod PackingNotePod
     * @param sysUserID long
     * @throws Exception
     */
    @Override
    public void store(PreparedStatement stmt, PackingNotePod packingnotepod, long sysUserID) throws Exception
    {

        try
        {
            int i = 1;
            // Values are bound in STORE's column order, and the id goes last for the WHERE clause.
            stmt.setString( i++, packingnotepod.getExternalId() );
            stmt.setString( i++, packingnotepod.getTaskId() );
            stmt.setString( i++, packingnotepod.getDocumentPath() );
            stmt.setLong( i++, packingnotepod.getDocumentSize() );
            stmt.setInt( i++, packingnotepod.getEmailStatus() );
            stmt.setLong( i++, sysUserID );
            stmt.setTimestamp( i++, new Timestamp(System.currentTimeMillis()) );
            stmt.setString( i++, packingnotepod.getInternalId() );
            stmt.setLong( i++, packingnotepod.getID() );

            final int rows = stmt.executeUpdate();

            // Zero updated rows means no record has this id, which is reported as NO_DATA_FOUND.
            if (rows == 0)
                throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
        }
        catch( Exception ex )
        {
            ExceptionHandlerServer.handle( ex );
        }
        finally
        {
            DbUtils.close( stmt );
        }
    }


    /**
     * Blobs are written only after the insert, since the helpers' UPDATE statements need the row
     * to exist already.
     */
    @Override
    protected void actionsAfterCreatePO(PackingNotePod obj) throws ServerArchipelException
    {  final PackingNotePod packingnotepod = obj;
        blobHelper.storeBlob(packingnotepod.getID(), packingnotepod.getBinaryContentData());
        blobHelperInternal.storeBlob(packingnotepod.getID(), packingnotepod.getInternalPod());
    }

    /**
     * STORE emptied both blobs, so the same blob writes as after create are needed to put the
     * content back.
     */
    @Override
    protected void actionsAfterStorePO(PackingNotePod obj) throws ServerArchipelException
    { this.actionsAfterCreatePO(obj);
    }

    /**
     * EMAILSTATUS is the only supported property; any other value throws IllegalArgumentException,
     * and a null property throws NullPointerException from equals.
     */
    @Override
    public String getDBColumnByProperty(String property)
    {
        if (property.equals("EMAILSTATUS"))
        {
            return ("emailstatus");
        }
        else
        {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }

    /**
     *
     * @param plantId long
     * @param packingNoteIds long[]
     * @throws ServerArchipelException
     * @return ArrayList<DTOPackingNotePOD>
     */
    @Override
    public ArrayList<DTOPackingNotePOD> retrieveCollectionProofOfDeliveryProcess(long plantId, long[] packingNoteIds)
        throws ServerArchipelException
    {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtContact = null;
        ResultSet rs = null;
        ResultSet rsContact = null;
        ArrayList<DTOPackingNotePOD> data = null;


        try
        {
            // A non-null id array selects the given notes (client mode); a null array selects the
            // plant's notes by email status (menu mode).
            final boolean calledFromClient = (packingNoteIds != null);
            String whereCondition = null;


            if (calledFromClient)
            {
                // An empty id array returns null rather than an empty list.
                if (packingNoteIds.length == 0)
                    return data;

                // The condition is built for the number of ids; the loop below must bind exactly
                // that many, in order.
                whereCondition = prepareConditionsForSqlInSplitted("pn.packingnote_id", packingNoteIds.length);
            }

            // The outer join keeps packing notes that have no POD row, and for those
            // pod.packingnote_id is NULL. In menu mode the emailstatus filter removes such notes,
            // because a NULL status never equals the bound value. Rows are sorted by note number.
            String sqlStatement = "SELECT /*+ index(pod, XPKPACKINGNOTEPOD) */ \n" +
                                  "       pn.packingnote_id, pod.packingnote_id, pn.notenumber, c.customer_id, c.customernumber, c.name \n" +
                                  "FROM packingnote pn LEFT OUTER JOIN packingnotepod pod ON pod.packingnote_id = pn.packingnote_id \n" +
                                  "     , businessunit bu, distributionpoint dp, department d, customer c \n" +
                                  "WHERE bu.businessunit_id = pn.processbusinessunit_id \n" +
                                  "      AND pn.distributionpoint_id = dp.distributionpoint_id \n" +
                                  "      AND dp.department_id = d.department_id \n" +
                                  "      AND d.customer_id = c.customer_id \n" +
                                  ((whereCondition == null) ? (" AND pod.emailstatus = ? AND bu.plant_id = ? ") : (" AND (" + whereCondition + ") ")) +
                                  "\n ORDER BY pn.notenumber";

            stmt = con.prepareStatement( sqlStatement );

            // Caches each customer's contact result, so the contact query runs once per customer
            // and not once per note.
            final HashMap<Long, DTOPackingNotePOD> emailAddressesPerCustomer = new HashMap<Long, DTOPackingNotePOD>();

            String sqlContact = "";
            // Client mode accepts any podcontact of 1 or more (the value bound below); menu mode
            // accepts only podcontact 2.
            if (calledFromClient)
                sqlContact = "SELECT cp.email FROM contactperson cp WHERE cp.customer_id = ? AND cp.podcontact >= ? ORDER BY cp.contactpersonnumber";
            else
                sqlContact = "SELECT cp.email FROM contactperson cp WHERE cp.customer_id = ? AND cp.podcontact = ? ORDER BY cp.contactpersonnumber";

            stmtContact = con.prepareStatement( sqlContact );

            data = new ArrayList<DTOPackingNotePOD>();

            DTOPackingNotePOD dto = null;

            int i = 1;

            // Menu mode binds email status 0 and the plant id.
            if (whereCondition == null)
            {
              // calledFromMenu: select by email status and plant
              stmt.setInt( i++, 0 );
              stmt.setLong( i++, plantId );
            }
            else
            {
                for (int j = 0; j < packingNoteIds.length; j++)
                {
                    stmt.setLong( i++, packingNoteIds[j] );
                }
            }
            long id = 0;

            rs = stmt.executeQuery();

            while (rs.next())
            {
                i = 1;

                dto = new DTOPackingNotePOD( rs.getLong( i++ ) );
                // The POD-side id is read only so that wasNull can show whether a POD row was
                // joined.
                id = rs.getLong( i++ );
                dto.setPodInfoExists( !rs.wasNull() );
                dto.setNoteNumber( rs.getLong( i++ ) );
                dto.setCustomerId( rs.getLong( i++ ) );
                dto.setCustomerNumber( rs.getLong( i++ ) );
                dto.setCustomerName( rs.getString( i++ ) );
                // The flag defaults to false and is set to true only when the contact query
                // returns at least one row.
                dto.setContanctPersonExists( false );

                final Long key = dto.getCustomerId();

                DTOPackingNotePOD dummy = emailAddressesPerCustomer.get(key) ;

                if(dummy == null)
                {
                  String emailAddresses = null;
                  i = 1;

                  // Clearing the parameters matters because the contact statement is reused for
                  // every new customer.
                  stmtContact.clearParameters();

                  stmtContact.setLong( i++, dto.getCustomerId() );
                  stmtContact.setInt( i++, (calledFromClient) ? 1 : 2 );

                  rsContact = stmtContact.executeQuery();

                  while( rsContact.next() )
                  {
                      final String email = rsContact.getString( 1 );

                      // emailAddresses stays null when the customer has no matching contacts, and
                      // becomes "" when contacts exist but none of them has an email, so callers
                      // can tell the two cases apart.
                      if( emailAddresses == null )
                      {
                          emailAddresses = "";
                      }
                      if( email != null && ! "".equalsIgnoreCase(email) )
                      {
                          emailAddresses += ("; " + email.trim());
                      }

                      dto.setContanctPersonExists( true );
                  }
                  // Every address is added with a leading "; ". For emails "A ", null and "B" the
                  // string becomes "; A; B", and removing the first two characters gives "A; B".
                  if( emailAddresses != null && emailAddresses.startsWith("; ") )
                  {
                      emailAddresses = emailAddresses.substring(2, emailAddresses.length());
                  }
                  dto.setEmailAddresses( emailAddresses );

                  // The cache entry holds only the addresses and the contact flag, which are
                  // copied into later notes of the same customer.
                  dummy = new DTOPackingNotePOD();
                  dummy.setEmailAddresses(emailAddresses);
                  dummy.setContanctPersonExists(dto.isContanctPersonExists());
                  emailAddressesPerCustomer.put(key, dummy);
                }
                else
                {
                  dto.setEmailAddresses( dummy.getEmailAddresses() );
                  dto.setContanctPersonExists(dummy.isContanctPersonExists() );
                }

                data.add( dto );

            }

            // The cache is used only within this call.
            emailAddressesPerCustomer.clear();
        }
        catch( Exception e )
        {
            ExceptionHandlerServer.handle( e );
        }
        finally
        {
            try
            {
                // Result sets are closed before their statements. Errors raised while closing go
                // to the handler instead of replacing the result.
                DbUtils.close( rs );

                if( rsContact != null )
                {
                    rsContact.close();
                }
                DbUtils.close( stmt );

                if( stmtContact != null )
                {
                    stmtContact.close();
                }
            }
            catch( Exception e )
            {
                ExceptionHandlerServer.handle( e );
            }
        }
        return data;
    }
  //end retrieveCollectionProofOfDeliveryProcess

    @Override
    public void updateEmailStatus(long packingNoteId, int emailStatus) throws ServerArchipelException
    {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try
        {
            final String sqlStatement = "UPDATE packingnotepod " +
                                        "SET emailstatus = ?, systemuser_id = ?, timestamp = ? " +
                                        "WHERE packingnote_id = ?";

            stmt = con.prepareStatement( sqlStatement );
            int i = 1;

            // The user id and the timestamp come from getSysUserID() and the current time, not
            // from the caller.
            stmt.setInt( i++, emailStatus );
            stmt.setLong( i++, getSysUserID() );
            stmt.setTimestamp( i++, new Timestamp(System.currentTimeMillis()) );
            stmt.setLong( i++, packingNoteId );

            // The number of updated rows is not checked, so an id without a POD row updates
            // nothing and raises no error.
            stmt.executeUpdate();
        }
        catch( Exception e )
        {
            ExceptionHandlerServer.handle( e );
        }
        finally
        {
            DbUtils.close( stmt );
        }
    }
  //end updateEmailStatus

}//end PDPackingNotePod
