/*
 * Persists WORKSTATIONPLCCONFIG rows as children of a workstation, each linking a workstation and
 * relay number to an optional business unit, depot and sound. The PDPOChild superclass gets the
 * insert, update and delete strings, and createOrStore binds them, generating the ID on create.
 * loadAll and load read rows back and resolve the linked objects. Before a create or store, a
 * sound with ID -1 is saved first so its new ID can be written. Three further queries each pick
 * one config for a workorder at a workstation: by the workorder's route depot, by the depot of an
 * active route stop of its customer, or by its business unit.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.WorkstationPLCConfig;
import obvatia.bl.garment.Sound;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Depot;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkstationPLCConfig
        extends PDPOChild<WorkstationPLCConfig>
        implements IPDWorkstationPLCConfig {

    /**
     * Used only by loadAll to load business units, so it must be set before loadAll reads a row
     * with a non-null BUSINESSUNIT_ID.
     */
    IPDBusinessUnit pdBusinessUnit;

	/**
	 * Only the three write strings go to the superclass; the select strings are prepared and run
	 * by the methods of this class.
	 */
	public PDWorkstationPLCConfig(){
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
    }

    /** Load all records belong to a master record from the database
     *
     * @param parentID
     * @throws ServerArchipelException
     */
    public ArrayList<WorkstationPLCConfig> loadAll(long parentID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList<WorkstationPLCConfig> al = null;

        try {
            String loadAll = getSQLSelectAll();

            stmtLoadAll = con.prepareStatement(loadAll);
            stmtLoadAll.setLong(1, parentID);

            rs = stmtLoadAll.executeQuery();
            al = new ArrayList<WorkstationPLCConfig>();

            while (rs.next()) {
                long id = rs.getLong(1);//generate pk with first value from sql resultset
                // Column 1 is the ID, already read above; index is bumped to 2 so the remaining
                // reads start at WORKSTATION_ID and end with TIMESTAMP at 8.
                int index = 1;

                index ++;
                WorkstationPLCConfig workstationplcconfig = new WorkstationPLCConfig(id);
                workstationplcconfig.setWorkstation(new Workstation(rs.getLong(index++)));
                workstationplcconfig.setRelaisNumber(rs.getInt(index++));
                
                // getLong returns 0 for SQL NULL, so wasNull, called right after each read, tells
                // an absent link from a real ID; the same check guards the depot and sound reads
                // below.
                long id1 = rs.getLong(index++);
                if (rs.wasNull()) {
                    workstationplcconfig.setBusinessUnit(null);
                } else {
                    // Unlike load, loadAll resolves every present link. The business unit comes
                    // through pdBusinessUnit, and the depot and sound through genericLoadInfo, so
                    // each non-null link triggers a further load call per row.
                    BusinessUnit bu = pdBusinessUnit.loadMinimalInfoWithDescription(id1);
                    workstationplcconfig.setBusinessUnit(bu);
                }

                long id2 = rs.getLong(index++);
                if (rs.wasNull()) {
                    workstationplcconfig.setDepot(null);
                } else {
                    workstationplcconfig.setDepot(new Depot(id2));
                    this.genericLoadInfo(workstationplcconfig.getDepot());
                }

                long id3 = rs.getLong(index++);
                if (rs.wasNull()) {
                    workstationplcconfig.setSound(null);
                } else {
                    workstationplcconfig.setSound(new Sound(id3));
                    this.genericLoadInfo(workstationplcconfig.getSound());
                }

                workstationplcconfig.setSystemUserID(rs.getLong(index ++));
                workstationplcconfig.setTimestamp(rs.getTimestamp(index ++));

                al.add(workstationplcconfig);
            }
        }
        catch (Exception e) {
            // If the handler returns instead of throwing, the caller gets the rows read so far, or
            // null when preparing or running the query failed.
            ExceptionHandlerServer.handle(e);

            return al;
        } finally {
            DbUtils.close(rs, stmtLoadAll);
        }

        return al;
    }

    /**
     * Fills an object that already carries its ID. Business unit and depot are left as objects
     * holding only their ID; only the sound is loaded in full, through genericLoad.
     */
    public void load(WorkstationPLCConfig workstationplcconfig) throws ServerArchipelException {

        int index = 1;

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = getSQLSelectOneRecord();

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workstationplcconfig.getID());
            index++;

            rs = stmt.executeQuery();

            // A missing row is thrown inside the try, so it reaches ExceptionHandlerServer like
            // any other failure, and the object keeps its previous field values.
            if (rs.next()) {
                // The single-row select has no ID column, so index restarts at 1. Reads run
                // WORKSTATION_ID 1, RELAISNUMBER 2, BUSINESSUNIT_ID 3, DEPOT_ID 4, SOUND_ID 5,
                // SYSTEMUSER_ID 6, TIMESTAMP 7.
                index = 1;
                workstationplcconfig.setWorkstation(new Workstation(rs.getLong(index++)));
                workstationplcconfig.setRelaisNumber(rs.getInt(index++));
                long id4 = rs.getLong(index++);
                if (rs.wasNull()) {
                    workstationplcconfig.setBusinessUnit(null);
                } else {
                    workstationplcconfig.setBusinessUnit(new BusinessUnit(id4));
                }
                long id5 = rs.getLong(index++);
                if (rs.wasNull()) {
                    workstationplcconfig.setDepot(null);
                } else {
                    workstationplcconfig.setDepot(new Depot(id5));
                }
                long id6 = rs.getLong(index++);
                if (rs.wasNull()) {
                    workstationplcconfig.setSound(null);
                } else {
                    workstationplcconfig.setSound(new Sound(id6));
                }
                if (workstationplcconfig.getSound() != null) {
                    this.genericLoad(workstationplcconfig.getSound());
                }
                workstationplcconfig.setSystemUserID(rs.getLong(index++));
                workstationplcconfig.setTimestamp(rs.getTimestamp(index++));

            } else
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return;

        } finally {
            DbUtils.close(rs, stmt);
        }

    }

        /**
         * On create, a new ID comes from getTableNextID and is set on the object before binding;
         * any failure there becomes an SQLException with a message from the resource bundle.
         * Create binds in insert order: ID 1, WORKSTATION_ID 2, through TIMESTAMP 8. Store binds
         * the seven SET values at 1 to 7 and the ID at 8 for the WHERE.
         */
        public long createOrStore(PreparedStatement stmt, WorkstationPLCConfig workstationplcconfig, long sysUserID, boolean createOperation) throws SQLException {
        long id = 0;
		int index = 1;
        if (createOperation) {
            try {
                id = getTableNextID(stmt.getConnection(), "WORKSTATIONPLCCONFIG");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            workstationplcconfig.setID(id);
			stmt.setLong(index++, workstationplcconfig.getID());
        }
		// The workstation must be set, because its ID is bound on every call; the same workstation
		// is what getParentID returns.
		stmt.setLong(index++, workstationplcconfig.getWorkstation().getID());
        stmt.setInt(index++, workstationplcconfig.getRelaisNumber());
        // Missing links are bound as typed NUMERIC NULLs, so each link takes its position whether
        // or not it is present and the later positions do not shift.
        if(workstationplcconfig.getBusinessUnit() == null){
            stmt.setNull(index++, Types.NUMERIC);
         }  else {
            stmt.setLong(index++, workstationplcconfig.getBusinessUnit().getID());
         }

         if(workstationplcconfig.getDepot() == null){
            stmt.setNull(index++, Types.NUMERIC);
         }  else {
            stmt.setLong(index++, workstationplcconfig.getDepot().getID());
         }
         if(workstationplcconfig.getSound() == null){
            stmt.setNull(index++, Types.NUMERIC);
         }  else {
            stmt.setLong(index++, workstationplcconfig.getSound().getID());
         }
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if(!createOperation) {
			stmt.setLong(index++, workstationplcconfig.getID());
		}
		int rows = stmt.executeUpdate();

		// Zero rows updated means no row has this ID, which is reported as NO_DATA_FOUND.
		if(!createOperation) {
			if(rows==0){
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}
		// Returns the generated ID on create and 0 on store.
		return id;
    }

	/**
	 * parentID is not read here; the parent key is taken from the object's workstation inside
	 * createOrStore.
	 */
	public long create(PreparedStatement stmt, long parentID, WorkstationPLCConfig workstationplcconfig, long sysUserID) throws SQLException {
		return createOrStore(stmt, workstationplcconfig, sysUserID, true);
	}

	public void store(PreparedStatement stmt, long parentID, WorkstationPLCConfig workstationplcconfig, long sysUserID) throws SQLException {
		createOrStore(stmt, workstationplcconfig, sysUserID, false);
	}


    /**
     * Creation reuses the store hook, so both paths save an unsaved sound the same way.
     */
    protected void actionsBeforeCreate(WorkstationPLCConfig obj) throws ServerArchipelException{
        actionsBeforeStore(obj);
    }
    /**
     * A sound whose ID is -1 has not been saved yet. It is created through genericCreate and the
     * returned ID is put back on it, so the SOUND_ID bound later by createOrStore points at a
     * stored row. A sound with any other ID is left as it is.
     */
    protected void actionsBeforeStore(WorkstationPLCConfig obj) throws ServerArchipelException{
        //Create the Sound if not already exist
        long idSound = -1;
        Sound sound = obj.getSound();

        if (sound != null) {
            if (sound.getID() == -1) {
                idSound = this.genericCreate(sound);
                obj.getSound().setID(idSound);
            }
      }
    }

    /**
     * The parent key is the workstation ID, the same value loadAll filters on.
     */
    public long getParentID(PersistentObject po){
        WorkstationPLCConfig workstationplcconfig = (WorkstationPLCConfig)po;
        return workstationplcconfig.getWorkstation().getID();
    }

    /**
     * The config's own toString serves as the message text.
     */
    public String getErrorMessage(PersistentObject po){
        WorkstationPLCConfig workstationplcconfig = (WorkstationPLCConfig)po;
        return workstationplcconfig.toString();
    }

	/**
	 * Filters on the parent's WORKSTATION_ID and returns the config ID first, which loadAll reads
	 * separately before starting its index at 2.
	 */
	private static String getSQLSelectAll() {
		return " select WORKSTATIONPLCCONFIG_ID, WORKSTATION_ID, RELAISNUMBER, BUSINESSUNIT_ID, DEPOT_ID, SOUND_ID, SYSTEMUSER_ID, TIMESTAMP "
		       + " from WORKSTATIONPLCCONFIG "
		       + " where WORKSTATION_ID = ?";
    }

    private static String getSQLSelectOneRecord() {
		return " select WORKSTATION_ID, RELAISNUMBER, BUSINESSUNIT_ID, DEPOT_ID, SOUND_ID, SYSTEMUSER_ID, TIMESTAMP "
		       + " from WORKSTATIONPLCCONFIG "
		       + " where WORKSTATIONPLCCONFIG_ID = ?";
    }

    private static String getSQLInsert() {
		return " insert into WORKSTATIONPLCCONFIG "
		       + " (WORKSTATIONPLCCONFIG_ID, WORKSTATION_ID, RELAISNUMBER, BUSINESSUNIT_ID, DEPOT_ID, SOUND_ID, SYSTEMUSER_ID, TIMESTAMP ) "
               + " values ( " + getParams(8) + " )";
    }

    private static String getSQLUpdate() {
		return " update WORKSTATIONPLCCONFIG "
		       + " set "
		       + " WORKSTATION_ID = ?, RELAISNUMBER = ?, BUSINESSUNIT_ID = ?, DEPOT_ID = ?, SOUND_ID = ?,"
		       + " SYSTEMUSER_ID = ?, TIMESTAMP = ? "
		       + " where WORKSTATIONPLCCONFIG_ID = ? ";
    }

    private static String getSQLDelete() {
        return  " delete from WORKSTATIONPLCCONFIG"
				+ " where WORKSTATIONPLCCONFIG_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo(){
        return " select SYSTEMUSER_ID, TIMESTAMP"
               + " from WORKSTATIONPLCCONFIG"
               + " where WORKSTATIONPLCCONFIG_ID = ? for update ";
    }

    /**
     * Only whether a row exists matters, so the first next() decides. If the handler returns on an
     * error, the result stays false.
     */
    public boolean existsPLCConfigForWorkstation(long workstationID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;

        try {
            String sqlStatement =
                    " select 1 from WORKSTATIONPLCCONFIG PLC where PLC.WORKSTATION_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, workstationID);
            rs = stmt.executeQuery();

            if (rs.next()) {
                result = true;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);

        } finally {
            DbUtils.close(rs, stmt);
        }

        return result;
    }

    /**
     * Matches through the workorder's route: the route's depot must equal the config's depot. Only
     * the first row is read and the query has no ORDER BY, so when several configs share that
     * depot the database decides which is returned. Null means no match.
     */
    public WorkstationPLCConfig getPLCConfigForWorkorderPrio1(long workstationID, long workorderID ) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        WorkstationPLCConfig workstationPLCConfig = null;

        try {
            String sqlStatement =
                    "select WPLC.WORKSTATIONPLCCONFIG_ID,\n" +
                    "       WPLC.RELAISNUMBER,\n" +
                    "\t\t\t\tWPLC.SOUND_ID,\n" +
                    "       WPLC.DEPOT_ID,\n" +
                    "       D.CODE,\n" +
                    "       D.DESCRIPTION\n" +
                    "  from WORKSTATIONPLCCONFIG WPLC, WORKORDER WO, ROUTE R, DEPOT D\n" +
                    " where WO.ROUTE_ID = R.ROUTE_ID\n" +
                    "   and R.DEPOT_ID = WPLC.DEPOT_ID\n" +
                    "   and WPLC.DEPOT_ID = D.DEPOT_ID\n" +
                    "   and WO.WORKORDER_ID = ?\n" +
                    "   and WPLC.WORKSTATION_ID = ?\n ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, workorderID);
            stmt.setLong(idx++, workstationID);
            rs = stmt.executeQuery();
            idx = 1;

            if (rs.next())
            {
                // Columns are 1 config ID, 2 relay, 3 sound, 4 depot ID, 5 depot code, 6 depot
                // description. The sound is loaded in full via genericLoad when it is not NULL.
                // The workstation and business unit are not set on the result.
                workstationPLCConfig = new WorkstationPLCConfig(rs.getLong(idx++));
                workstationPLCConfig.setRelaisNumber(rs.getInt(idx++));
                long soundID = rs.getLong(idx++);
                if(!rs.wasNull()){
                    workstationPLCConfig.setSound(new Sound(soundID));
                    this.genericLoad(workstationPLCConfig.getSound());
                }
                workstationPLCConfig.setDepot(new Depot(rs.getLong(idx++)));
                workstationPLCConfig.getDepot().setCode(rs.getString(idx++));
                workstationPLCConfig.getDepot().setDescription(rs.getString(idx++));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);

        } finally {
            DbUtils.close(rs, stmt);
        }

        return workstationPLCConfig;
    }

     /**
      * Matches through the workorder's customer. A route stop of that customer must be active on
      * the workorder's NEEDEDDATE (DATEACTIVE on or before it, DATEINACTIVE after it). Its route
      * must belong to the plant of the workorder's business unit, and its depot must equal the
      * config's depot. Results are ordered by depot code, so the single row read is the one with
      * the lowest code.
      */
     public WorkstationPLCConfig getPLCConfigForWorkorderPrio2(long workstationID, long workorderID ) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        WorkstationPLCConfig workstationPLCConfig = null;

        try {
            // The DECODE yields 1 when the route stop has no delivery point (NULL or 0), 2 when it
            // equals the delivery point of the wearer employment's locker, 3 when it equals that
            // employment's garment dispenser delivery point, and 4 otherwise. Keeping values below
            // 4 drops stops tied to any other delivery point. Because the wearer employment,
            // locker and dispenser are outer-joined, a workorder without them still matches stops
            // that have no delivery point.
            String sqlStatement =
                    "select WPLC.WORKSTATIONPLCCONFIG_ID,\n" +
                    "       WPLC.RELAISNUMBER,\n" +
                    "\t\t\t\tWPLC.SOUND_ID,\n" +
                    "       WPLC.DEPOT_ID,\n" +
                    "       D.CODE,\n" +
                    "       D.DESCRIPTION\n" +
                    "  from WORKSTATIONPLCCONFIG WPLC, WORKORDER WO\n" +
                    "  left outer join WEAREREMPLOYMENT WEMP\n" +
                    "  left outer join LOCKER LK\n" +
                    "    on WEMP.LOCKER_ID = LK.LOCKER_ID\n" +
                    "  left outer join GARMENTDISPENSER GD\n" +
                    "    on WEMP.GARMENTDISPENSER_ID = GD.GARMENTDISPENSER_ID on\n" +
                    " WO.WEAREREMPLOYMENT_LINK_ID = WEMP.WEAREREMPLOYMENT_ID,\n" +
                    "  ROUTE R, DEPOT D, ROUTESTOP RS, BUSINESSUNIT BU\n" +
                    " where WO.CUSTOMER_LINK_ID = RS.CUSTOMER_ID\n" +
                    "   and RS.ROUTE_ID = R.ROUTE_ID\n" +
                    "   and R.DEPOT_ID = WPLC.DEPOT_ID\n" +
                    "   and WPLC.DEPOT_ID = D.DEPOT_ID\n" +
                    "   and WO.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID\n" +
                    "   and R.PLANT_ID = BU.PLANT_ID\n" +
                    "   and DECODE(NVL(RS.DELIVERYPOINT_ID, 0),\n" +
                    "              0,\n" +
                    "              1,\n" +
                    "              LK.DELIVERYPOINT_ID,\n" +
                    "              2,\n" +
                    "              GD.DELIVERYPOINT_ID,\n" +
                    "              3,\n" +
                    "              4) < 4\n" +
                    "   and RS.DATEACTIVE <= WO.NEEDEDDATE\n" +
                    "   and RS.DATEINACTIVE > WO.NEEDEDDATE\n" +
                    "   and WO.WORKORDER_ID = ?\n" +
                    "   and WPLC.WORKSTATION_ID = ?\n" +
                    " order by D.CODE";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, workorderID);
            stmt.setLong(idx++, workstationID);
            rs = stmt.executeQuery();
            idx = 1;

            if (rs.next())
            {
                // Reads the same six columns as getPLCConfigForWorkorderPrio1 and builds the
                // result the same way, with a depot and optional sound but no business unit.
                workstationPLCConfig = new WorkstationPLCConfig(rs.getLong(idx++));
                workstationPLCConfig.setRelaisNumber(rs.getInt(idx++));
                long soundID = rs.getLong(idx++);
                if(!rs.wasNull()){
                    workstationPLCConfig.setSound(new Sound(soundID));
                    this.genericLoad(workstationPLCConfig.getSound());
                }
                workstationPLCConfig.setDepot(new Depot(rs.getLong(idx++)));
                workstationPLCConfig.getDepot().setCode(rs.getString(idx++));
                workstationPLCConfig.getDepot().setDescription(rs.getString(idx++));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);

        } finally {
            DbUtils.close(rs, stmt);
        }

        return workstationPLCConfig;
    }

     /**
      * Matches directly on business unit: the config's BUSINESSUNIT_ID must equal the workorder's.
      * Columns 4 to 6 here are the business unit's ID, code and description, so the result carries
      * a business unit and no depot. With no ORDER BY, the database picks among several matches.
      */
     public WorkstationPLCConfig getPLCConfigForWorkorderPrio3(long workstationID, long workorderID ) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        WorkstationPLCConfig workstationPLCConfig = null;

        try {
            String sqlStatement =
                    "select WPLC.WORKSTATIONPLCCONFIG_ID,\n" +
                    "       WPLC.RELAISNUMBER,\n" +
                    "\t\t\t\tWPLC.SOUND_ID,\n" +
                    "       WPLC.BUSINESSUNIT_ID,\n" +
                    "       BU.CODE,\n" +
                    "       BU.DESCRIPTION\n" +
                    "  from WORKSTATIONPLCCONFIG WPLC, WORKORDER WO, BUSINESSUNIT BU\n" +
                    " where WO.BUSINESSUNIT_ID = WPLC.BUSINESSUNIT_ID\n" +
                    "   and WPLC.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID\n" +
                    "   and WO.WORKORDER_ID = ?\n" +
                    "   and WPLC.WORKSTATION_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, workorderID);
            stmt.setLong(idx++, workstationID);
            rs = stmt.executeQuery();
            idx = 1;

            if (rs.next())
            {
                workstationPLCConfig = new WorkstationPLCConfig(rs.getLong(idx++));
                workstationPLCConfig.setRelaisNumber(rs.getInt(idx++));
                long soundID = rs.getLong(idx++);
                if(!rs.wasNull()){
                    workstationPLCConfig.setSound(new Sound(soundID));
                    this.genericLoad(workstationPLCConfig.getSound());
                }
                workstationPLCConfig.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
                workstationPLCConfig.getBusinessUnit().setCode(rs.getString(idx++));
                workstationPLCConfig.getBusinessUnit().setDescription(rs.getString(idx++));
            }
        } catch (Exception e) {
            // If the handler returns, null is returned, the same value as when no config matches.
            ExceptionHandlerServer.handle(e);

        } finally {
            DbUtils.close(rs, stmt);
        }

        return workstationPLCConfig;
    }

}
