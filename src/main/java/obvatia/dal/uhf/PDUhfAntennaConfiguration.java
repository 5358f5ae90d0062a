/*
 * Maps UHF antenna configurations, which are children of a reader configuration, to the
 * UHFANTENNACONFIGURATION table on top of PDPOChild. loadAll reads every row for one parent ID,
 * and load fills a single object by its own ID. After reading a row, each of them calls
 * genericLoadInfo on that row's antenna model. The related reader configuration and antenna model
 * are built from their IDs alone. create and store both run createOrStore, which binds 13
 * parameters in the column order of the insert and update SQL.
 */
package obvatia.dal.uhf;

import obvatia.bl.PersistentObject;
import obvatia.bl.uhf.UhfAntennaConfiguration;
import obvatia.bl.uhf.UhfAntennaModel;
import obvatia.bl.uhf.UhfReaderConfiguration;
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

@Repository
public final class PDUhfAntennaConfiguration extends PDPOChild<UhfAntennaConfiguration> implements IPDUhfAntennaConfiguration {

    public PDUhfAntennaConfiguration() {
        // The insert, update and delete SQL are passed to PDPOChild in that order. Their
        // placeholders must match the bind order in createOrStore.
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
    }

    /**
     * parentID is a reader configuration ID. When no rows match, the result is an empty list, not
     * null.
     */
    @Override
    public ArrayList<UhfAntennaConfiguration> loadAll(long parentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList<UhfAntennaConfiguration> al = null;

        try {
            String loadAll = getSQLSelectAll();
            stmtLoadAll = con.prepareStatement(loadAll);
            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();

            al = new ArrayList<UhfAntennaConfiguration>();
            while (rs.next()) {
                int index = 1;
                
                UhfAntennaConfiguration uhfAntennaConfiguration = new UhfAntennaConfiguration(rs.getLong(index++));
                // Only the reader configuration's ID is set here. The antenna model also starts
                // with only its ID and is then given to genericLoadInfo for each row.
                uhfAntennaConfiguration.setUhfReaderConfiguration(new UhfReaderConfiguration(rs.getLong(index++)));
                uhfAntennaConfiguration.setAntennaNumber(rs.getInt(index++));
                // Only an exact "Y" gives true.
                uhfAntennaConfiguration.setActive("Y".equals(rs.getString(index++)));
                uhfAntennaConfiguration.setUhfAntennaModel(new UhfAntennaModel(rs.getLong(index++)));
                uhfAntennaConfiguration.setTxPowerActual(rs.getInt(index++));
                uhfAntennaConfiguration.setTxPowerCalculated(rs.getInt(index++));
                uhfAntennaConfiguration.setTxPowerIndex(rs.getInt(index++));
                uhfAntennaConfiguration.setRxSensitivity(rs.getInt(index++));
                uhfAntennaConfiguration.setRxSensitivityIndex(rs.getInt(index++));
                uhfAntennaConfiguration.setCableLoss(rs.getInt(index++));
                uhfAntennaConfiguration.setSystemUserID(rs.getLong(index++));
                uhfAntennaConfiguration.setTimestamp(rs.getTimestamp(index++));
                
                //Loadinfo
                genericLoadInfo(uhfAntennaConfiguration.getUhfAntennaModel());

                al.add(uhfAntennaConfiguration);
            }

        } catch (Exception e) {
            // If handle returns instead of throwing, al is returned, and it may be null or only
            // partly filled.
            ExceptionHandlerServer.handle(e);
        } finally {
            // Close failures are also passed to handle, so they do not hide the result already
            // built.
            try {
                DbUtils.close(rs);
                if (stmtLoadAll != null) stmtLoadAll.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }

    /**
     * Busca el objeto en la BBDD y si existe lo carga.
     */
    @Override
    public void load(UhfAntennaConfiguration uhfAntennaConfiguration) throws ServerArchipelException {
        int index = 1;

        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sql = getSQLSelectOneRecord();
            stmt = con.prepareStatement(sql);
            // The post-increment leaves index at 2, so the reads below start at column 2 and skip
            // the ID column, which the object already has.
            stmt.setLong(index++, uhfAntennaConfiguration.getID());
            rs = stmt.executeQuery();

            // A missing row is raised as an SQLException carrying NO_DATA_FOUND and then passed to
            // handle.
            if (!rs.next()) {throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);}

            uhfAntennaConfiguration.setUhfReaderConfiguration(new UhfReaderConfiguration(rs.getLong(index++)));
            uhfAntennaConfiguration.setAntennaNumber(rs.getInt(index++));
            uhfAntennaConfiguration.setActive("Y".equals(rs.getString(index++)));
            uhfAntennaConfiguration.setUhfAntennaModel(new UhfAntennaModel(rs.getLong(index++)));
            uhfAntennaConfiguration.setTxPowerActual(rs.getInt(index++));
            uhfAntennaConfiguration.setTxPowerCalculated(rs.getInt(index++));
            uhfAntennaConfiguration.setTxPowerIndex(rs.getInt(index++));
            uhfAntennaConfiguration.setRxSensitivity(rs.getInt(index++));
            uhfAntennaConfiguration.setRxSensitivityIndex(rs.getInt(index++));
            uhfAntennaConfiguration.setCableLoss(rs.getInt(index++));
            uhfAntennaConfiguration.setSystemUserID(rs.getLong(index++));
            uhfAntennaConfiguration.setTimestamp(rs.getTimestamp(index++));

            // LoadInfo
            genericLoadInfo(uhfAntennaConfiguration.getUhfAntennaModel());

        } catch (Exception e) {
            // A failure partway through reading leaves the object with only some of its fields
            // set.
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Crea o actualiza el registro del objeto en la BD segun el tipo de operacion indicado.
     * 
     * @param stmt - Objeto de tipo PreparedStatement con la instruccion DML a ejecutar.
     * @param po - Objeto persistente.
     * @param sysUserID - Identificador del usuario del sistema que ejecuto la operacion.
     * @param createOperation - Tipo de operacion a realizar; si es crear = true, si es actualizar = false.
     * @return el identificador generado al crear, 0 al actualizar.
     * @throws SQLException
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
            throws SQLException {

        long id = 0;
        UhfAntennaConfiguration uhfAntennaConfiguration = (UhfAntennaConfiguration) po;
        int index = 1;

        // On create, the new ID takes parameter 1 and the 12 value columns follow, filling 13
        // placeholders. On store, the values start at 1 and the ID ends up at 13, for the WHERE
        // clause.
        if (createOperation) {
            try {
                // Any failure to get the next ID is turned into an SQLException with the localized
                // message.
                id = getTableNextID(Transaction.getConnection(), "UHFANTENNACONFIGURATION");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }

            // The object gets its ID before the insert runs, so it keeps that ID even if the
            // insert fails.
            uhfAntennaConfiguration.setID(id);
            stmt.setLong(index++, uhfAntennaConfiguration.getID());
        }
        // The reader configuration and the antenna model must both be set, because their IDs are
        // read here without a null check.
        stmt.setLong(index++, uhfAntennaConfiguration.getUhfReaderConfiguration().getID());
        stmt.setInt(index++, uhfAntennaConfiguration.getAntennaNumber());
        stmt.setString(index++, uhfAntennaConfiguration.isActive() ? "Y" : "N");
        stmt.setLong(index++, uhfAntennaConfiguration.getUhfAntennaModel().getID());
        stmt.setInt(index++, uhfAntennaConfiguration.getTxPowerActual());
        stmt.setInt(index++, uhfAntennaConfiguration.getTxPowerCalculated());
        stmt.setInt(index++, uhfAntennaConfiguration.getTxPowerIndex());
        stmt.setInt(index++, uhfAntennaConfiguration.getRxSensitivity());
        stmt.setInt(index++, uhfAntennaConfiguration.getRxSensitivityIndex());
        stmt.setInt(index++, uhfAntennaConfiguration.getCableLoss());
        
        stmt.setLong(index++, sysUserID);
        // The saved user and timestamp come from the caller and the current server time, not from
        // the object.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        if (!createOperation) {stmt.setLong(index++, po.getID());}

        int rows = stmt.executeUpdate();
        // Only updates are checked. Zero rows means the record was not found, and this is reported
        // as NO_DATA_FOUND.
        if (!createOperation && rows == 0) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

        return id;
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, UhfAntennaConfiguration po, long sysUserID)
            throws SQLException {
        // Returns the ID that createOrStore generated and already set on po.
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, UhfAntennaConfiguration po, long sysUserID)
            throws SQLException {
        createOrStore(stmt, po, sysUserID, false);
    }

  /**
   * The parent is the reader configuration held by the object, so it must not be null.
   */
  @Override
  public long getParentID(PersistentObject po) {
	  UhfAntennaConfiguration uhfAntennaConfiguration = (UhfAntennaConfiguration) po;
	  return uhfAntennaConfiguration.getUhfReaderConfiguration().getID();
  }
  
  /**
   * The text comes entirely from the object's toString.
   */
  @Override
  public String getErrorMessage(PersistentObject po) {
	  UhfAntennaConfiguration uhfAntennaConfiguration = (UhfAntennaConfiguration) po;
	  return uhfAntennaConfiguration.toString();
  }

    /**
     * Selects every configuration of one reader. Its column order is the read order used by
     * loadAll.
     */
    private static final String getSQLSelectAll() {
        return  
	        " select UHFANTENNACONFIGURATION_ID, "
            + "UHFREADERCONFIGURATION_ID, "
            + "ANTENNANUMBER, "
            + "ACTIVE, "
            + "UHFANTENNAMODEL_ID, "
            + "TXPOWERACTUAL, "
            + "TXPOWERCALCULATED, "
            + "TXPOWERINDEX, "
            + "RXSENSITIVITY, "
            + "RXSENSITIVITYINDEX, "
            + "CABLELOSS, "
            + "SYSTEMUSER_ID, "
            + "TIMESTAMP "
            + " from UHFANTENNACONFIGURATION "
            + " where UHFREADERCONFIGURATION_ID = ?";
    }

    /**
     * Same columns as getSQLSelectAll, but keyed by the configuration's own ID for load.
     */
    private static final String getSQLSelectOneRecord() {
        return " select UHFANTENNACONFIGURATION_ID, "
            + "UHFREADERCONFIGURATION_ID, "
            + "ANTENNANUMBER, "
            + "ACTIVE, "
            + "UHFANTENNAMODEL_ID, "
            + "TXPOWERACTUAL, "
            + "TXPOWERCALCULATED, "
            + "TXPOWERINDEX, "
            + "RXSENSITIVITY, "
            + "RXSENSITIVITYINDEX, "
            + "CABLELOSS, "
            + "SYSTEMUSER_ID, "
            + "TIMESTAMP "
            + " from UHFANTENNACONFIGURATION "
            + " where UHFANTENNACONFIGURATION_ID = ? ";
    }

    /**
     * The 13 placeholders match the 13 columns, with the ID first.
     */
    private static final String getSQLInsert() {
        return " insert into UHFANTENNACONFIGURATION "
            + " (UHFANTENNACONFIGURATION_ID, "
            + "UHFREADERCONFIGURATION_ID, "
            + "ANTENNANUMBER, "
            + "ACTIVE, "
            + "UHFANTENNAMODEL_ID, "
            + "TXPOWERACTUAL, "
            + "TXPOWERCALCULATED, "
            + "TXPOWERINDEX, "
            + "RXSENSITIVITY, "
            + "RXSENSITIVITYINDEX, "
            + "CABLELOSS, "
            + "SYSTEMUSER_ID, "
            + "TIMESTAMP "
            + ") " + " values ( "
            + getParams(13)
            + " )";
    }

    /**
     * Twelve columns are updated, and the ID comes last as the 13th parameter.
     */
    private static final String getSQLUpdate() {
        return " update UHFANTENNACONFIGURATION "
	        + " set "
            + " UHFREADERCONFIGURATION_ID = ?, "
            + "ANTENNANUMBER = ?, "
            + "ACTIVE = ?, "
            + "UHFANTENNAMODEL_ID = ?, "
            + "TXPOWERACTUAL = ?, "
            + "TXPOWERCALCULATED = ?, "
            + "TXPOWERINDEX = ?, "
            + "RXSENSITIVITY = ?, "
            + "RXSENSITIVITYINDEX = ?, "
            + "CABLELOSS = ?, "
            + "SYSTEMUSER_ID = ?, "
            + "TIMESTAMP = ? "
            + " where UHFANTENNACONFIGURATION_ID = ? ";
    }

    /**
     * Deletes one configuration by its own ID.
     */
    private static final String getSQLDelete() {
        return " delete from UHFANTENNACONFIGURATION"
        + " where UHFANTENNACONFIGURATION_ID = ? ";
    }

    
    /**
     * @return SQL query to lock and get information to accomplish Update Concurrence
     */
    private static final String getLockAndGetUpdateInfo() {
		return " select SYSTEMUSER_ID, TIMESTAMP"
			+ " from UHFANTENNACONFIGURATION"
			+ " where UHFANTENNACONFIGURATION_ID = ? for update ";
	}

}
