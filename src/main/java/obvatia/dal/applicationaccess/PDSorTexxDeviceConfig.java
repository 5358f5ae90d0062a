/*
 * Maps SorTexxDeviceConfig objects to rows of the SORTEXXDEVICECONFIG table and back through JDBC,
 * with each row's plant and up to three workstation references. The constructor gives the
 * inherited persistence machinery its insert, update, delete, single-row select and lock
 * statements. createOrStore binds parameters in the column order those statements list, and
 * loadInfo reads them back in that order. After a create the compartments are stored under the new
 * id, and loadDetails fills compartments, plant and workstations for a loaded row. Two further
 * queries find the configuration that uses a given workstation, and the plant's workstations that
 * no other configuration uses.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SorTexxDevCompartment;
import obvatia.bl.applicationaccess.SorTexxDeviceConfig;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.Plant;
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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
final public class PDSorTexxDeviceConfig
extends PersistenceDelegate< SorTexxDeviceConfig >
implements IPDSorTexxDeviceConfig
{
    /**
     * Fills the inherited statement fields. The parameter order of CREATE and STORE must match
     * createOrStore, and the column order of LOAD must match loadInfo, so any column change has to
     * be made in both places.
     */
    public PDSorTexxDeviceConfig()
    {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }
                
    /**
     * Passes the config's id and its compartment list to genericStoreAll. On a create the id is
     * only assigned inside createOrStore, so this needs the row to have been inserted first, or
     * the compartments would be stored under id 0.
     */
    protected void actionsAfterCreatePO( SorTexxDeviceConfig sorTexxDeviceConfig )
        throws ServerArchipelException
    {
        genericStoreAll( sorTexxDeviceConfig.getID(), sorTexxDeviceConfig.getCompartments() );
    }
    
    /**
     * PLANT_ID is the only property accepted. It maps to the sdc alias used in getCollection's
     * query. Any other name, including a differently cased one, throws IllegalArgumentException,
     * and a null property throws NullPointerException from equals.
     */
    public String getDBColumnByProperty( String property )
    {
        if ( property.equals( "PLANT_ID" ) )
            return "sdc.PLANT_ID";
        else
            throw new IllegalArgumentException( "Wrong property : " + property );
    }
    
    /**
     * Returns every configuration matching the criteria. Plant code and name and each assigned
     * workstation's code and description come from one joined query. Errors go to
     * ExceptionHandlerServer.handle; if that returns instead of throwing, the result is null or
     * the rows read so far.
     */
    public ArrayList getCollection( SelectionCriteria sc )
        throws ServerArchipelException
    {
        // The connection belongs to the current Transaction and is not closed here; only the
        // result set and statement are closed in finally.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        SorTexxDeviceConfig sorTexxDeviceConfig = null;
        ArrayList< SorTexxDeviceConfig > al = null;
        
        try 
        {
            // Workstations use LEFT OUTER JOIN because each of the three ids may be null. The
            // plant is an inner join in the where clause, so a config whose plant_id matches no
            // plant row is left out. The text ends with a where clause so that the criteria
            // condition can be appended with AND.
            String sqlStatement = " select sdc.SORTEXXDEVICECONFIG_ID, sdc.PLANT_ID, sdc.IPNUMBER, sdc.PORT, sdc.DESCRIPTION, sdc.SENSORSATTACHED, sdc.SENSORPOLLINTERVAL \n" +
                                  "        , sdc.SENSORDELAYTIME, sdc.WARNINGLIGHTATTACHED, sdc.NOOFSIMULTANEOUSITEMS, sdc.CONFIRMMODEDEFON, sdc.USERMAYCHANGEMODE \n" +
                                  "        , sdc.DEBUGMODE, sdc.GREENWORKSTATION_ID, sdc.REDWORKSTATION_ID, sdc.YELLOWWORKSTATION_ID, sdc.SYSTEMUSER_ID, sdc.TIMESTAMP \n" +
                                  "        , p.code, p.name, w1.code, w1.description, w2.code, w2.description, w3.code, w3.description \n" +
                             " from SORTEXXDEVICECONFIG sdc \n" +
                                  "     LEFT OUTER JOIN workstation w1 ON w1.workstation_id = sdc.greenworkstation_id \n" +
                                  "     LEFT OUTER JOIN workstation w2 ON w2.workstation_id = sdc.redworkstation_id \n" +
                                  "     LEFT OUTER JOIN workstation w3 ON w3.workstation_id = sdc.yellowworkstation_id \n" +
                                  "     , plant p \n" +
                             " where sdc.plant_id = p.plant_id \n";
            
            // A null condition means no filter; in that case no variables are bound either, so
            // this check and the one before doBindVariables must stay paired.
            String sqlWhere = getSQLWhere( sc );
            if ( sqlWhere != null )
                sqlStatement = sqlStatement.concat( " AND " + sqlWhere );

            stmt = con.prepareStatement( sqlStatement );

            if ( sqlWhere != null )
                doBindVariables( stmt, sc );

            rs = stmt.executeQuery();

            int index = 1;
            long iLong = 0;
            sorTexxDeviceConfig = null;
            // getFetchSize is only the driver's fetch hint, used here as initial capacity; a value
            // of 0 is accepted by ArrayList.
            al = new ArrayList< SorTexxDeviceConfig >( rs.getFetchSize() );
            
            while ( rs.next() )
            {
                // Reset for each row. Columns are read strictly in select order, 26 in all: 18
                // from sdc, 2 from the plant and 2 for each of the three workstations.
                index = 1;
                sorTexxDeviceConfig = new SorTexxDeviceConfig( rs.getLong( index++) );
                sorTexxDeviceConfig.setPlant( new Plant( rs.getLong( index++ ) ) );
                sorTexxDeviceConfig.setIpNumber( rs.getString( index++) );
                sorTexxDeviceConfig.setPort( rs.getInt( index++) );
                sorTexxDeviceConfig.setDescription( rs.getString( index++ ) );
                // Flag columns hold "Y" or "N"; any other value, including null, reads as false.
                sorTexxDeviceConfig.setSensorsAttached( "Y".equals( rs.getString( index++ ) ) );
                sorTexxDeviceConfig.setSensorPollInterval( rs.getInt( index++ ) );
                sorTexxDeviceConfig.setSensorDelayTime( rs.getInt( index++) );
                sorTexxDeviceConfig.setWarningLightAttached( "Y".equals( rs.getString( index++) ) );
                sorTexxDeviceConfig.setNoOfSimultaneousItems( rs.getInt( index++) );
                sorTexxDeviceConfig.setConfirmModeDefOn( "Y".equals( rs.getString( index++) ) );
                sorTexxDeviceConfig.setUserMayChangeMode( "Y".equals( rs.getString( index++) ) );
                sorTexxDeviceConfig.setDebugMode( "Y".equals( rs.getString( index++) ) );

                // getLong returns 0 for SQL NULL, so wasNull is what tells an unassigned
                // workstation apart from a stored id of 0.
                iLong = rs.getLong( index++);
                if ( rs.wasNull() )
                    sorTexxDeviceConfig.setGreenWorkstation( null );
                else
                    sorTexxDeviceConfig.setGreenWorkstation( new Workstation( iLong ) );

                iLong = rs.getLong( index++);
                if ( rs.wasNull() )
                    sorTexxDeviceConfig.setRedWorkstation( null );
                else
                    sorTexxDeviceConfig.setRedWorkstation( new Workstation( iLong ) );

                iLong = rs.getLong( index++);
                if ( rs.wasNull() )
                    sorTexxDeviceConfig.setYellowWorkstation( null );
                else
                    sorTexxDeviceConfig.setYellowWorkstation( new Workstation( iLong ) );

                sorTexxDeviceConfig.setSystemUserID( rs.getLong( index++ ) );
                sorTexxDeviceConfig.setTimestamp( rs.getTimestamp( index++ ) );

                // The Plant was created from PLANT_ID above, and the inner join ensures its code
                // and name columns come from a matching plant row.
                sorTexxDeviceConfig.getPlant().setCode( rs.getString( index++ ) );
                sorTexxDeviceConfig.getPlant().setName( rs.getString( index++ ) );

                // A null workstation has nothing to set, but its two joined columns still take two
                // slots, so index is moved on by two to keep later reads aligned. For example,
                // with no green workstation, columns 21 and 22 are skipped and the red code is
                // still read from column 23.
                if ( sorTexxDeviceConfig.getGreenWorkstation() != null )
                {
                    sorTexxDeviceConfig.getGreenWorkstation().setCode( rs.getString( index++ ) );
                    sorTexxDeviceConfig.getGreenWorkstation().setDescription( rs.getString( index++ ) );
                }
                else {index++; index++;}
                
                if ( sorTexxDeviceConfig.getRedWorkstation() != null )
                {
                    sorTexxDeviceConfig.getRedWorkstation().setCode( rs.getString( index++ ) );
                    sorTexxDeviceConfig.getRedWorkstation().setDescription( rs.getString( index++ ) );
                }
                else {index++; index++;}
                
                if ( sorTexxDeviceConfig.getYellowWorkstation() != null )
                {
                    sorTexxDeviceConfig.getYellowWorkstation().setCode( rs.getString( index++ ) );
                    sorTexxDeviceConfig.getYellowWorkstation().setDescription( rs.getString( index++ ) );
                }
                else {index++; index++;}
                
                al.add( sorTexxDeviceConfig );
            }
        }
        catch( Exception ex )
        {
            ExceptionHandlerServer.handle( ex );
        }
        finally { try { DbUtils.close( rs, stmt ); } catch ( Exception ignore ) { ExceptionHandlerServer.handle( ignore ); } }
        
        return al;
    }
    
    /**
     * Binds the id as the only parameter of the single-row select and fills the passed object in
     * place. A missing row raises SQLException with NO_DATA_FOUND as its vendor code. The
     * statement belongs to the caller; only the result set is closed here.
     */
    public void loadInfo( PreparedStatement stmt, SorTexxDeviceConfig sorTexxDeviceConfig )
        throws Exception
    {
        ResultSet rs = null;
        int index = 1;
        try
        {
            long iLong = 0;
            stmt.setLong( 1, sorTexxDeviceConfig.getID() );
        
            rs = stmt.executeQuery();
            if ( !rs.next() )
                throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );

            // Column 1 is the id already bound above, so reading starts at column 2; from there
            // the order must match getSQLSelectOneRecord.
            index = 2;
            sorTexxDeviceConfig.setPlant( new Plant( rs.getLong( index++ ) ) );
            sorTexxDeviceConfig.setIpNumber( rs.getString( index++) );
            sorTexxDeviceConfig.setPort( rs.getInt( index++) );
            sorTexxDeviceConfig.setDescription( rs.getString( index++ ) );
            sorTexxDeviceConfig.setSensorsAttached( "Y".equals( rs.getString( index++) ) );
            sorTexxDeviceConfig.setSensorPollInterval( rs.getInt( index++ ) );
            sorTexxDeviceConfig.setSensorDelayTime( rs.getInt( index++) );
            sorTexxDeviceConfig.setWarningLightAttached( "Y".equals( rs.getString( index++) ) );
            sorTexxDeviceConfig.setNoOfSimultaneousItems( rs.getInt( index++) );
            sorTexxDeviceConfig.setConfirmModeDefOn( "Y".equals( rs.getString( index++) ) );
            sorTexxDeviceConfig.setUserMayChangeMode( "Y".equals( rs.getString( index++) ) );
            sorTexxDeviceConfig.setDebugMode( "Y".equals( rs.getString( index++) ) );

            iLong = rs.getLong( index++);
            if ( rs.wasNull() )
                sorTexxDeviceConfig.setGreenWorkstation( null );
            else
                sorTexxDeviceConfig.setGreenWorkstation( new Workstation( iLong ) );

            iLong = rs.getLong( index++);
            if ( rs.wasNull() )
                sorTexxDeviceConfig.setRedWorkstation( null );
            else
                sorTexxDeviceConfig.setRedWorkstation( new Workstation( iLong ) );

            iLong = rs.getLong( index++);
            if ( rs.wasNull() )
                sorTexxDeviceConfig.setYellowWorkstation( null );
            else
                sorTexxDeviceConfig.setYellowWorkstation( new Workstation( iLong ) );

            // Unlike getCollection, plant code and name and workstation details are not read here;
            // loadDetails fetches them separately.
            sorTexxDeviceConfig.setSystemUserID( rs.getLong( index++ ) );
            sorTexxDeviceConfig.setTimestamp( rs.getTimestamp( index++ ) );
        }
        finally { DbUtils.close( rs ); }
    }
    
    /**
     * Expects the plant and workstation ids already set, as loadInfo or getCollection leave them.
     * getPlant() must not be null, since genericLoadInfo is called on it without a check, while
     * each workstation is loaded only when present. Compartments are loaded by the config's id.
     */
    public void loadDetails( SorTexxDeviceConfig sorTexxDeviceConfig )
        throws ServerArchipelException
    {
        sorTexxDeviceConfig.setCompartments( genericLoadAll( sorTexxDeviceConfig.getID(), SorTexxDevCompartment.class ) );
        
        genericLoadInfo( sorTexxDeviceConfig.getPlant() );
        
        if ( sorTexxDeviceConfig.getGreenWorkstation() != null)
            genericLoadInfo( sorTexxDeviceConfig.getGreenWorkstation() );
        
        if ( sorTexxDeviceConfig.getRedWorkstation() != null)
            genericLoadInfo( sorTexxDeviceConfig.getRedWorkstation() );
        
        if ( sorTexxDeviceConfig.getYellowWorkstation() != null)
            genericLoadInfo( sorTexxDeviceConfig.getYellowWorkstation() );
    }
        
    /**
     * Binds the same 17 data columns for both operations. On create the new id goes first, giving
     * the 18 parameters of getSQLInsert. On store the id goes last as the where parameter, also 18
     * in all. Returns the new id on create and 0 on store.
     */
    public long createOrStore( PreparedStatement stmt,
                               PersistentObject po,
                               long sysUserID,
                               boolean createOperation )
        throws Exception
    {
        long id = 0;
        int rows = 0;
        int index = 1;
        SorTexxDeviceConfig sorTexxDeviceConfig = (SorTexxDeviceConfig) po;

        if ( createOperation )
        {
            try
            {
                // The id is drawn before the insert and written into the object, so the caller and
                // actionsAfterCreatePO see it. A failure is replaced by a SQLException carrying a
                // localized message, without the original cause.
                id = getTableNextID( Transaction.getConnection(), "SORTEXXDEVICECONFIG" );
            }
            catch ( Exception ex )
            {
                throw new SQLException( getResourceBundle().getString( "msgFail_to_get_nextID" ) );
            }
            sorTexxDeviceConfig.setID( id );
            stmt.setLong( index, sorTexxDeviceConfig.getID() );
            index++;
        }

        // The plant is required: a config without one fails here with NullPointerException, while
        // the three workstations below may be null.
        stmt.setLong( index++, sorTexxDeviceConfig.getPlant().getID());
        stmt.setString( index++, sorTexxDeviceConfig.getIpNumber() );
        stmt.setInt( index++, sorTexxDeviceConfig.getPort() );
        stmt.setString( index++, sorTexxDeviceConfig.getDescription() );
        stmt.setString( index++, sorTexxDeviceConfig.isSensorsAttached()? "Y" : "N" );
        stmt.setInt( index++, sorTexxDeviceConfig.getSensorPollInterval() );
        stmt.setInt( index++, sorTexxDeviceConfig.getSensorDelayTime() );
        stmt.setString( index++, sorTexxDeviceConfig.isWarningLightAttached() ? "Y" : "N" );
        stmt.setInt( index++, sorTexxDeviceConfig.getNoOfSimultaneousItems() );
        stmt.setString( index++, sorTexxDeviceConfig.isConfirmModeDefOn() ? "Y" : "N" );
        stmt.setString( index++, sorTexxDeviceConfig.isUserMayChangeMode() ? "Y" : "N" );
        stmt.setString( index++, sorTexxDeviceConfig.isDebugMode() ? "Y" : "N" );
        
        // A missing workstation is written as a NUMERIC NULL. index is advanced after the if, so
        // both branches use exactly one slot.
        if ( sorTexxDeviceConfig.getGreenWorkstation() == null)
            stmt.setNull( index, Types.NUMERIC );
        else
            stmt.setLong( index, sorTexxDeviceConfig.getGreenWorkstation().getID());
        index++;

        if ( sorTexxDeviceConfig.getRedWorkstation() == null)
            stmt.setNull( index, Types.NUMERIC );
        else
            stmt.setLong( index, sorTexxDeviceConfig.getRedWorkstation().getID());
        index++;

        if ( sorTexxDeviceConfig.getYellowWorkstation() == null)
            stmt.setNull( index, Types.NUMERIC );
        else
            stmt.setLong( index, sorTexxDeviceConfig.getYellowWorkstation().getID());
        index++;
        
        // Records the acting user and the current server time, the two columns the lock statement
        // reads back.
        stmt.setLong( index++, sysUserID );
        stmt.setTimestamp( index++, new Timestamp( System.currentTimeMillis() ) );

        // On store the id fills the final where placeholder of getSQLUpdate.
        if ( !createOperation )
            stmt.setLong( index++, po.getID() );

        rows = stmt.executeUpdate();

        // An update that touches no row means the id does not exist. It is reported as
        // NO_DATA_FOUND, like a missing row in loadInfo; the row count of a create is not checked.
        if ( !createOperation && rows == 0 )
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        
        return id;
    }

    public long create( PreparedStatement stmt, SorTexxDeviceConfig po, long sysUserID )
        throws Exception
    {
        return createOrStore( stmt, (PersistentObject) po, sysUserID, true );
    }
    
    public void store( PreparedStatement stmt, SorTexxDeviceConfig po, long sysUserID )
        throws Exception
    {
        createOrStore( stmt, (PersistentObject) po, sysUserID, false );
    }
    
    /**
     * This column order is the read order of loadInfo: id, plant, the ten device columns, three
     * workstation ids, user and timestamp.
     */
    static private String getSQLSelectOneRecord()
    {
        return  " select SORTEXXDEVICECONFIG_ID, PLANT_ID, IPNUMBER, PORT, DESCRIPTION, SENSORSATTACHED, SENSORPOLLINTERVAL, SENSORDELAYTIME, " +
                "WARNINGLIGHTATTACHED, NOOFSIMULTANEOUSITEMS, CONFIRMMODEDEFON, USERMAYCHANGEMODE, DEBUGMODE, " +
                "GREENWORKSTATION_ID, REDWORKSTATION_ID, YELLOWWORKSTATION_ID, " +
                "SYSTEMUSER_ID, TIMESTAMP " +
                " from SORTEXXDEVICECONFIG " +
                " where SORTEXXDEVICECONFIG_ID = ? ";
    }

    /**
     * getParams(18) must supply one placeholder per listed column: the id plus the 17 columns
     * bound by createOrStore.
     */
    static private String getSQLInsert()
    {
        return  " insert into SORTEXXDEVICECONFIG " +
                " (SORTEXXDEVICECONFIG_ID, PLANT_ID, IPNUMBER, PORT, DESCRIPTION, SENSORSATTACHED, SENSORPOLLINTERVAL, SENSORDELAYTIME, " +
                "WARNINGLIGHTATTACHED, NOOFSIMULTANEOUSITEMS, CONFIRMMODEDEFON, USERMAYCHANGEMODE, DEBUGMODE, " +
                "GREENWORKSTATION_ID, REDWORKSTATION_ID, YELLOWWORKSTATION_ID, " +
                "SYSTEMUSER_ID, TIMESTAMP ) " +
                " values ( " + getParams( 18 ) + " )";
    }

    /**
     * Seventeen set placeholders come before the id, which is why createOrStore binds the id last
     * on store.
     */
    static private String getSQLUpdate()
    {
        return  " update SORTEXXDEVICECONFIG " +
                " set  PLANT_ID = ?, IPNUMBER = ?, PORT = ?, DESCRIPTION = ?, SENSORSATTACHED = ?, SENSORPOLLINTERVAL = ?, SENSORDELAYTIME = ?, " +
                "WARNINGLIGHTATTACHED = ?, NOOFSIMULTANEOUSITEMS = ?, CONFIRMMODEDEFON = ?, USERMAYCHANGEMODE = ?, DEBUGMODE = ?, " +
                "GREENWORKSTATION_ID = ?, REDWORKSTATION_ID = ?, YELLOWWORKSTATION_ID = ?, " +
                "SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                " where SORTEXXDEVICECONFIG_ID = ? ";
    }

    static private String getSQLDelete()
    {
        return  " delete from SORTEXXDEVICECONFIG where SORTEXXDEVICECONFIG_ID = ? ";
    }

    /**
     * FOR UPDATE locks the row until the surrounding transaction ends and returns the user and
     * timestamp written by createOrStore.
     */
    static private String getLockAndGetUpdateInfo()
    {
        return  " select SYSTEMUSER_ID, TIMESTAMP from SORTEXXDEVICECONFIG where SORTEXXDEVICECONFIG_ID = ? for update ";
    }

    /**
     * Finds a configuration that uses the workstation in any of its three colour slots, other than
     * the one excluded. An exclude id of 0 or less turns the exclusion off. Only the first row is
     * read, so if several match, the one returned depends on the database's row order. Without
     * loadDetails only the id, plant id, address, port, description and workstation ids are
     * filled; returns null when nothing matches.
     */
    @Override
    public SorTexxDeviceConfig getSorTexxDeviceConfigForWorkstation( long excludeSorTexxDeviceConfigId, long workstationId, boolean loadDetails )
        throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        SorTexxDeviceConfig sorTexxDeviceConfig = null;
        
        try
        {
            String sqlStatement = "SELECT sdc.sortexxdeviceconfig_id, sdc.plant_id, sdc.ipnumber, sdc.port, sdc.description \n" +
                                  "       , sdc.greenworkstation_id, sdc.redworkstation_id, sdc.yellowworkstation_id \n" +
                                  "FROM sortexxdeviceconfig sdc \n" +
                                  "WHERE (sdc.greenworkstation_id = ? \n" +
                                  "        OR sdc.redworkstation_id = ? \n" +
                                  "        OR sdc.yellowworkstation_id = ?) \n" +
                                  ( excludeSorTexxDeviceConfigId > 0 ? " AND sdc.sortexxdeviceconfig_id <> ? \n" : "" );

            // The parameter count follows the exclusion: 3 when excludeSorTexxDeviceConfigId is 0
            // or less, otherwise 4, so the binds below repeat the same condition.
            stmt = con.prepareStatement( sqlStatement );

            int index = 1;
            stmt.setLong( index++, workstationId );
            stmt.setLong( index++, workstationId );
            stmt.setLong( index++, workstationId );
            if ( excludeSorTexxDeviceConfigId > 0 )
                stmt.setLong( index++, excludeSorTexxDeviceConfigId );

            rs = stmt.executeQuery();

            // The -1 start is always overwritten before use; wasNull after each read decides
            // whether a Workstation is built.
            long stationId = -1;
            if ( rs.next() )
            {
                index = 1;
                sorTexxDeviceConfig = new SorTexxDeviceConfig( rs.getLong( index++ ) );
                sorTexxDeviceConfig.setPlant( new Plant( rs.getLong( index++ ) ) );
                sorTexxDeviceConfig.setIpNumber( rs.getString( index++ ) );
                sorTexxDeviceConfig.setPort( rs.getInt( index++ ));
                sorTexxDeviceConfig.setDescription( rs.getString( index++ ) );

                stationId = rs.getLong( index++ );
                if ( rs.wasNull() )
                    sorTexxDeviceConfig.setGreenWorkstation( null );
                else
                    sorTexxDeviceConfig.setGreenWorkstation( new Workstation( stationId ) );

                stationId = rs.getLong( index++ );
                if ( rs.wasNull() )
                    sorTexxDeviceConfig.setRedWorkstation( null );
                else
                    sorTexxDeviceConfig.setRedWorkstation( new Workstation( stationId ) );

                stationId = rs.getLong( index++ );
                if ( rs.wasNull() )
                    sorTexxDeviceConfig.setYellowWorkstation( null );
                else
                    sorTexxDeviceConfig.setYellowWorkstation( new Workstation( stationId ) );
            }
        }
        catch ( Exception ex )
        {
            ExceptionHandlerServer.handle( ex );
        }
        finally
        {
            try { DbUtils.close( rs, stmt ); }
            catch( Exception ignore ) { ExceptionHandlerServer.handle( ignore ); }
        }

        // load runs only after this statement and result set are closed, and only when a row was
        // found.
        if ( loadDetails && sorTexxDeviceConfig != null )
            load( sorTexxDeviceConfig );

        return sorTexxDeviceConfig;
    }

    /**
     * Lists the plant's workstations that no configuration other than the given one uses in any
     * colour slot. Passing the id of the config being edited keeps its own workstations in the
     * list. Unlike the previous method the id is always bound, with no check for 0 or less.
     */
    @Override
    public List< Workstation > getWorkstationsNotConnectedToSorTexxDeviceConfig( long exceptSorTexxDeviceConfigId, long plantId )
        throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List< Workstation > ret = null;
        
        try
        {
            String sqlStatement = "SELECT w.workstation_id, w.code, w.description \n" +
                                  "FROM workstation w \n" +
                                  "WHERE w.plant_id = ? \n" +
                                  "      AND NOT EXISTS (SELECT 1 FROM sortexxdeviceconfig c \n" +
                                  "                      WHERE c.sortexxdeviceconfig_id <> ? \n" +
                                  "                            AND (c.redworkstation_id = w.workstation_id \n" +
                                  "                                 OR c.greenworkstation_id = w.workstation_id \n" +
                                  "                                 OR c.yellowworkstation_id = w.workstation_id)) \n";

            stmt = con.prepareStatement( sqlStatement );

            int index = 1;
            stmt.setLong( index++, plantId );
            stmt.setLong( index++, exceptSorTexxDeviceConfigId );

            rs = stmt.executeQuery();
            // Starts empty, so a plant whose workstations are all taken returns an empty list
            // rather than null.
            ret = new ArrayList< Workstation >( rs.getFetchSize() );
            
            Workstation pwCurrent = null;
            // Every returned workstation shares this single Plant instance, which holds only the
            // id; its code and name are not loaded.
            Plant plant = new Plant( plantId );
            while ( rs.next() )
            {
                index = 1;
                pwCurrent = new Workstation( rs.getLong( index++ ) );
                pwCurrent.setCode( rs.getString( index++ ) );
                pwCurrent.setDescription( rs.getString( index++ ) );
                pwCurrent.setPlant( plant );
                ret.add( pwCurrent );
            }
        }
        catch ( Exception ex )
        {
            ExceptionHandlerServer.handle( ex );
        }
        finally
        {
            try { DbUtils.close( rs, stmt ); }
            catch( Exception ignore ) { ExceptionHandlerServer.handle( ignore ); }
        }

        return ret;
    }
}
