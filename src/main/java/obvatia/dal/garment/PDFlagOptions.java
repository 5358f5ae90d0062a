package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.FlagOptions;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence Delegate for Flag Options. Handles storing and retrieving
 * information for Flag Options from the DB.
 */

@Repository
public final class PDFlagOptions extends PersistenceDelegate<FlagOptions>
    implements IPDFlagOptions {
  public PDFlagOptions() {
    this.CREATE =
        "insert into FLAGOPTIONS (flag_id, dialog_id, show, remove, selectable, confirm "
            + "\t, systemuser_id, timestamp, askaccept) values ("
            + getParams(9) + ")";
    this.STORE =
        "update FLAGOPTIONS set show = ?, remove = ?, selectable = ?,  "
            + "\tconfirm = ?, systemuser_id = ?, timestamp = ?, askaccept = ? where flag_id = ? and dialog_id = ? ";
    this.LOAD =
        "select flag_id, dialog_id, show, remove, selectable, confirm "
            + "\t, systemuser_id, timestamp, askaccept from FLAGOPTIONS where flag_id = ? and dialog_id = ? ";
    this.REMOVE =
        "delete from FLAGOPTIONS where flag_id = ? and dialog_id = ?";
  }

  /**
   * Fills in the FlagOptions table for all Dialogs for which the specified
   * FlagType is applicable
   * 
   * @param idFlag Flag Type ID to fill in
   * @param flagType Flag Type Type to fill in
   * @throws ServerArchipelException when table fill in fails
   */

  @Override
  public void fillTable(long idFlag, short flagType)
      throws ServerArchipelException {
    Connection con = null;
    PreparedStatement stmt = null;
    PreparedStatement stmtDialogs = null;
    ResultSet rs = null;
    try {
      con = Transaction.getConnection();

      // Every dialog starts with all option flags set to 'N'; only the flag id, dialog id, user
      // and timestamp are bound per row.
      String sqlFlagOptions =
          "insert into FLAGOPTIONS(FLAG_ID, DIALOG_ID,SHOW, REMOVE, SELECTABLE,CONFIRM,SYSTEMUSER_ID, TIMESTAMP, ASKACCEPT) values (?,?,'N','N','N','N',?, ?, 'N' )";
      // The condition is completed by the switch below; a flagType outside 1..4 leaves the
      // statement ending in "where", so preparing or executing it raises an SQLException that is
      // passed to the handler.
      String sqlDialogs = "select dialog_id from DIALOGS where ";

      // flag type decides which scan column marks the applicable dialogs
      switch(flagType) {
        case 1: {
          sqlDialogs += " GARMENTSCAN = 'Y' ";
          break;
        }
        case 2: {
          sqlDialogs += " ORPACKSCAN = 'Y' ";
          break;
        }
        case 3: {
          sqlDialogs += " CONTAINERSCAN = 'Y' ";
          break;
        }
        case 4: {
          sqlDialogs += " RESIDENTIALITEMSCAN = 'Y' ";
          break;
        }
      }

      stmtDialogs = con.prepareStatement(sqlDialogs);
      rs = stmtDialogs.executeQuery();
      ArrayList<Long> dialogs = new ArrayList<Long>();

      // Dialog ids are collected first so that the select cursor can be closed before the inserts
      // reuse the same connection.
      while (rs.next()) {
        dialogs.add(rs.getLong(1));
      }
      // close to free memory any already used cursor
      if (rs != null){ rs.close(); rs = null; }
      if (stmtDialogs != null){stmtDialogs.close(); stmtDialogs = null;}
      
      // One prepared insert is reused for every dialog; all four parameters are rebound on each
      // pass.
      stmt = con.prepareStatement(sqlFlagOptions);
      for (int i = 0; i < dialogs.size(); i++) {

        stmt.setLong(1, idFlag);
        stmt.setLong(2, dialogs.get(i).longValue());
        stmt.setLong(3, getSysUserID());
        // Each row gets its own timestamp taken at insert time, so rows from one call can differ
        // by a few milliseconds.
        stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));

        try {
          // Dialogs that already have a row for this flag fail with a duplicate or primary key
          // error; those are tolerated so a repeated fill only adds the missing dialogs.
          stmt.execute();
        } // end of try
        catch (final SQLException sqle) {
          // don't throw exception here, just ignore if exception is "dup
          // registry"
          if (sqle.getErrorCode() != ExceptionHandlerServer.DUP_VAL_ON_INDEX &&
              sqle.getErrorCode() != ExceptionHandlerServer.PRIMARY_KEY_VIOLATED) {
            // release the statements before rethrowing
            DbUtils.close(stmt);
            if (stmtDialogs != null) {
              stmtDialogs.close();
	    }
            // Any other SQL error stops the loop, and rows inserted before it are not undone here.
            throw sqle;
          }
        } // end of catch

      } // end of for

    } // end of try
    catch (final SQLException e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        DbUtils.close(rs, stmt);
      if (stmtDialogs != null) {
        stmtDialogs.close();
      }
      } catch (final Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    } // end of finally

  }

  /**
   * Gets a collection of all Screens (Dialogs) that are applicable to a specific flag type
   * 
   * @param sc Selection Criteria to use when doing retrieval.
   * @return the matched collection of Dialogs information (ONLY usable for
   *         retrieving available Dialogs for a specific Flag Type)
   * @throws ServerArchipelException when querying of the DB fails
   */

  @Override
  public ArrayList getScreens4FlagType(final SelectionCriteria sc)
      throws ServerArchipelException {
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    try {
      con = Transaction.getConnection();
      // "0=0" gives the query a WHERE so optional criteria can always be appended with " AND ".
      String sqlStatement =
          "select dialog_id, SYSTEMUSER_ID, TIMESTAMP from DIALOGS WHERE 0=0 ";
      final String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }

      // Bind variables are applied only when criteria produced a clause, so the placeholder count
      // matches the appended text.
      stmt = con.prepareStatement(sqlStatement);
      if (sqlWhere != null) {
        doBindVariables(stmt, sc);
      }
      rs = stmt.executeQuery();
      al = new ArrayList(rs.getFetchSize());
      
      // check if the dialog is licensed
      final List<Dialogs> licensedDialogs = ServerMgr.getInstance().getDialogsPerPlant(getSession().getCurrentBusinessUnit().getPlant().getID());
      while (rs.next()) {
        long id = 0L;
        // Rows carry no flag id, so every entry is built with id 0 and serves only as a template
        // for the dialogs a flag type can use.
        final FlagOptions flagOptions = new FlagOptions(id);
        flagOptions.setDialogs(new Dialogs(rs.getLong(1)));
        // The dialog details are loaded before the licence check because matching here is by
        // dialog code, not id.
        genericLoadInfo(flagOptions.getDialogs());
        boolean bIsLicensed = false;
        for (Dialogs d : licensedDialogs) {
          if (d.getCode().equals(flagOptions.getDialogs().getCode())) {
            bIsLicensed = true;
            break;
          } 
        } // end for
        // Unlicensed dialogs are dropped; licensed ones get every option set to false, mirroring
        // the defaults written by fillTable.
        if (bIsLicensed) {
          flagOptions.setShow(false);
          flagOptions.setRemove(false);
          flagOptions.setSelectable(false);
          flagOptions.setConfirm(false);
          flagOptions.setAskAccept(false);
          flagOptions.setSystemUserID(rs.getLong(2));
          flagOptions.setTimestamp(rs.getTimestamp(3));
          al.add(flagOptions);
        }
      }
    } // end of try
    catch (final SQLException e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }
  
  /**
   * Gets a collection of all Flag Options
   * 
   * @param sc Selection Criteria to use when doing retrieval.
   * @return the matched collection of Flag Options information
   * @throws ServerArchipelException when querying of the DB fails
   */

  @Override
  @SuppressWarnings({"unchecked"})
  public ArrayList getCollection(final SelectionCriteria sc)
      throws ServerArchipelException {
    Connection con = null;
    con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    String sqlStatement = "";
    try {
      // The join to DIALOGS lets criteria use dialog columns such as the scan flags or CODE mapped
      // in getDBColumnByProperty.
      sqlStatement =
          "SELECT FLAG_ID, FLAGOPTIONS.DIALOG_ID, SHOW, REMOVE, SELECTABLE, CONFIRM, ASKACCEPT,  FLAGOPTIONS.SYSTEMUSER_ID, FLAGOPTIONS.TIMESTAMP  FROM FLAGOPTIONS, DIALOGS " +
              " WHERE FLAGOPTIONS.DIALOG_ID=DIALOGS.DIALOG_ID ";
      final String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }

      stmt = con.prepareStatement(sqlStatement);
      if (sqlWhere != null) {
        doBindVariables(stmt, sc);
      }
      rs = stmt.executeQuery();
      al = new ArrayList(rs.getFetchSize());

      // check if the dialog is licensed
      final List<Dialogs> licensedDialogs = ServerMgr.getInstance().getDialogsPerPlant(getSession().getCurrentBusinessUnit().getPlant().getID());
      
      while (rs.next()) {
          long id = rs.getLong(1);
          final FlagOptions flagOptions = new FlagOptions(id);
          flagOptions.setDialogs(new Dialogs(rs.getLong(2)));

          boolean bIsLicensed = false;
          for (Dialogs d : licensedDialogs) {
            if (d.getID() == flagOptions.getDialogs().getID()) {
              bIsLicensed = true;
              break;
            } 
          } // end for
          
          if (bIsLicensed) {
            // Dialog details are loaded only for licensed rows, so skipped rows cost no extra
            // query.
            genericLoadInfo(flagOptions.getDialogs());
            // Only "Y" counts as true; "N", null or any other value reads as false.
            flagOptions.setShow("Y".equals(rs.getString(3)) ? true : false);
            flagOptions.setRemove("Y".equals(rs.getString(4)) ? true : false);
            flagOptions.setSelectable("Y".equals(rs.getString(5)) ? true : false);
            flagOptions.setConfirm("Y".equals(rs.getString(6)) ? true : false);
            flagOptions.setAskAccept("Y".equals(rs.getString(7)) ? true : false);
            flagOptions.setSystemUserID(rs.getLong(8));
            flagOptions.setTimestamp(rs.getTimestamp(9));
            al.add(flagOptions);
          }
      } // end while
      
    } // end of try
    catch (final Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }

  /**
   * Gets the list of flags for a given dialog filtered by flags which are defined at plant level
   * 
   * @param dialogCode the code of the dialog
   * @return an Arraylist containing as elements the 
   *         flag options visibility details (show, remove, selectable, confirm) for each flag type
   * @throws ServerArchipelException when querying of the DB fails
   */

  @Override
  public ArrayList<FlagOptions> getFlagsForDialog(String dialogCode)
      throws ServerArchipelException {
    Connection con = null;
    con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<FlagOptions> al = null;
    String sqlStatement = "";
    try {
      // The first branch returns global options only where the plant has no override for that flag
      // and dialog; the second returns the plant overrides, so each pair appears once from the
      // correct source.
      sqlStatement =
          "select FO.FLAG_ID,\n" +
             "       FO.SHOW,\n" +
             "       FO.REMOVE,\n" +
             "       FO.SELECTABLE,\n" +
             "       FO.CONFIRM,\n" +
             "       FO.ASKACCEPT\n" +
             "  from FLAGOPTIONS FO, DIALOGS D\n" +
             " where FO.DIALOG_ID = D.DIALOG_ID\n" +
             "   and D.CODE = ?\n" +
             "   and (select count(1)\n" +
             "          from PLANTFLAGOPTIONS PFO\n" +
             "         where PFO.PLANT_ID = ?\n" +
             "           and PFO.FLAG_ID = FO.FLAG_ID\n" +
             "           and PFO.DIALOG_ID = FO.DIALOG_ID) = 0\n" +
             "union all\n" +
             "select FO.FLAG_ID,\n" +
             "       FO.SHOW,\n" +
             "       FO.REMOVE,\n" +
             "       FO.SELECTABLE,\n" +
             "       FO.CONFIRM,\n" +
             "       FO.ASKACCEPT\n" +
             "  from PLANTFLAGOPTIONS FO, DIALOGS D\n" +
             " where FO.DIALOG_ID = D.DIALOG_ID\n" +
             "   and D.CODE = ?\n" +
             "   and FO.PLANT_ID = ?";

      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      // Without a current plant nothing is bound and null is returned instead of a list; the
      // statement prepared above is closed in finally.
      if (getSession().getCurrentBusinessUnit() == null ||
          getSession().getCurrentBusinessUnit().getPlant() == null) {
        return null;
      }
      final long plantID =
          getSession().getCurrentBusinessUnit().getPlant().getID();
      
      // Parameters alternate dialog code and plant id, in the order the two branches of the union
      // use them.
      stmt.setString(idx++, dialogCode);
      stmt.setLong(idx++, plantID);
      stmt.setString(idx++, dialogCode);
      stmt.setLong(idx++, plantID);

      rs = stmt.executeQuery();
      al = new ArrayList<FlagOptions>(rs.getFetchSize());

      while (rs.next()) {
          final FlagOptions flagOptions = new FlagOptions(rs.getLong(1));
          flagOptions.setShow("Y".equals(rs.getString(2)) ? true : false);
          flagOptions.setRemove("Y".equals(rs.getString(3)) ? true : false);
          flagOptions.setSelectable("Y".equals(rs.getString(4)) ? true : false);
          flagOptions.setConfirm("Y".equals(rs.getString(5)) ? true : false);
          flagOptions.setAskAccept("Y".equals(rs.getString(6)) ? true : false);
          // Duplicates are skipped according to FlagOptions.equals, which decides what counts as
          // the same flag.
          if (!al.contains(flagOptions)) {
            al.add(flagOptions);
          }
      } // end while
      
    } // end of try
    catch (final Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }

  /**
   * Gets the list of flags for a a list of dialogs filtered by flags which are defined at plant level
   * 
   * @param dialogsCodes the list of dialogs codes
   * @return an Hashmap having as key the dialog code and 
   *      as value an Arraylist containing the flag options visibility details (show, remove, selectable, confirm) for each flag type
   * @throws ServerArchipelException when querying of the DB fails
   */

  @Override
  public HashMap<String, ArrayList<FlagOptions>> getFlagsForMultipleDialogs(ArrayList<String> dialogsCodes)
      throws ServerArchipelException {
    // Null, empty input or no current plant gives null, not an empty map.
    if (dialogsCodes == null || 
        dialogsCodes.size() < 1 ||
        getSession().getCurrentBusinessUnit() == null ||
        getSession().getCurrentBusinessUnit().getPlant() == null ) {
      return null;
    }
    HashMap<String, ArrayList<FlagOptions>> hm = new HashMap<String, ArrayList<FlagOptions>>();
    // Each requested code starts with an empty list, so codes without matching flags still appear
    // in the result.
    for (int i = 0 ; i < dialogsCodes.size() ; i++){
      hm.put(dialogsCodes.get(i), new ArrayList<FlagOptions>());
    }    
    Connection con = null;
    con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = "";
    try {
      sqlStatement = 
          "select FO.FLAG_ID, FO.SHOW, FO.REMOVE, FO.SELECTABLE, FO.CONFIRM, FO.ASKACCEPT, DIALOGS.CODE " +
          "from FLAGOPTIONS FO, DIALOGS " +
          "where FO.DIALOG_ID = DIALOGS.DIALOG_ID and DIALOGS.CODE IN ( ";
       
       // One "?" per code; for codes "A","B" this yields "?,?," and the trailing comma is cut
       // below, giving IN ( ?,? ).
       StringBuffer placeholders = new StringBuffer();
       for(int i = 0 ; i < dialogsCodes.size() ; i++) {
           placeholders.append("?,");
       }

       sqlStatement += placeholders.toString();
       // Removes the trailing comma of the placeholder list; safe only because the list was
       // checked to be non-empty.
       sqlStatement = sqlStatement.substring(0, sqlStatement.length() - 1);       
       // As in getFlagsForDialog, plant overrides replace global rows; UNION also removes
       // identical rows.
       sqlStatement += 
          ") AND NOT EXISTS (SELECT PFO.FLAG_ID FROM PLANTFLAGOPTIONS PFO \n" +
          "                      WHERE PFO.PLANT_ID = ? AND \n" +
          "                            PFO.FLAG_ID = FO.FLAG_ID AND \n" +
          "                            PFO.DIALOG_ID = FO.DIALOG_ID) \n" +
          " UNION \n" +
          "select FO.FLAG_ID, FO.SHOW, FO.REMOVE, FO.SELECTABLE, FO.CONFIRM, FO.ASKACCEPT, DIALOGS.CODE \n" +
          "from PLANTFLAGOPTIONS FO, DIALOGS \n" +
          "where FO.DIALOG_ID = DIALOGS.DIALOG_ID and \n" +
          "DIALOGS.CODE IN (\n";
       
       placeholders = new StringBuffer();
       for(int i = 0 ; i < dialogsCodes.size() ; i++) {
           placeholders.append("?,");
       }
       
       sqlStatement += placeholders.toString();
       sqlStatement = sqlStatement.substring(0, sqlStatement.length() - 1);
       sqlStatement += ") AND FO.PLANT_ID = ? \n";
       
      stmt = con.prepareStatement(sqlStatement);
       int idx = 1;
      
      final long plantID =
          getSession().getCurrentBusinessUnit().getPlant().getID();

      // Bind order: all codes, plant id, all codes again, plant id; for two codes that is six
      // parameters.
      for(int i = 0 ; i < dialogsCodes.size() ; i++) {
        stmt.setString(idx++, dialogsCodes.get(i));
      }
      stmt.setLong(idx++, plantID);
      for(int i = 0 ; i < dialogsCodes.size() ; i++) {
        stmt.setString(idx++, dialogsCodes.get(i));
      }
       stmt.setLong(idx++, plantID);

      rs = stmt.executeQuery();

      while (rs.next()) {
          final FlagOptions flagOptions = new FlagOptions(rs.getLong(1));
          flagOptions.setShow("Y".equals(rs.getString(2)) ? true : false);
          flagOptions.setRemove("Y".equals(rs.getString(3)) ? true : false);
          flagOptions.setSelectable("Y".equals(rs.getString(4)) ? true : false);
          flagOptions.setConfirm("Y".equals(rs.getString(5)) ? true : false);
          flagOptions.setAskAccept("Y".equals(rs.getString(6)) ? true : false);
          String dialogCode = rs.getString(7);
          // The returned CODE must equal one of the requested strings exactly, otherwise get
          // returns null and the exception goes to the handler, leaving the map partly filled.
          hm.get(dialogCode).add(flagOptions);
      } // end while
      
    } // end of try
    catch (final Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return hm;
  }

  /**
   * Loads the option values of a Flag Options record into the given instance
   * 
   * @param stmt The PreparedStatement to use for execution
   * @param flagOptions   The Flag Options instance, which needs assignment of information
   * @throws Exception when querying of the DB fails
   */

  @Override
  public void loadInfo(final PreparedStatement stmt, final FlagOptions flagOptions)
      throws Exception {
    // LOAD is keyed by both flag id and dialog id, so the dialog must be set before loading.
    stmt.setLong(1, flagOptions.getID());
    stmt.setLong(2, flagOptions.getDialogs().getID());
    ResultSet rs = null;
    try {
      rs = stmt.executeQuery();
      // A missing row is reported as the NO_DATA_FOUND error code so callers can treat it like any
      // other not-found case.
      if (!rs.next()) {
        throw new SQLException("", "",
            ExceptionHandlerServer.NO_DATA_FOUND);
      }
      // Columns follow the LOAD select order, where askaccept comes last at index 9.
      flagOptions.setShow("Y".equals(rs.getString(3)) ? true : false);
      flagOptions.setRemove("Y".equals(rs.getString(4)) ? true : false);
      flagOptions.setSelectable("Y".equals(rs.getString(5)) ? true : false);
      flagOptions.setConfirm("Y".equals(rs.getString(6)) ? true : false);
      flagOptions.setSystemUserID(rs.getLong(7));
      flagOptions.setTimestamp(rs.getTimestamp(8));
      flagOptions.setAskAccept("Y".equals(rs.getString(9)) ? true : false);
    } finally {
      DbUtils.close(rs);
    }
  }

  /**
   * Loads additional data for the passed Flag Options
   * 
   * @param flagOptions the object needing details to be loaded
   * @throws ServerArchipelException when querying of the DB fails
   */

  @Override
  public void loadDetails(final FlagOptions flagOptions)
      throws ServerArchipelException {
    genericLoadInfo(flagOptions.getDialogs());
  }


  /*
   * Creates / Stores FlagOptions in the DB.
   */

  public long createOrStore(final PreparedStatement stmt,
      final PersistentObject po, final long sysUserID,
      final boolean createOperation) throws Exception {
    long id = 0;
    int index = 1;
    FlagOptions flagoptions = (FlagOptions) po;
    // On insert the two key columns come first; on update they go last, matching the where clause
    // of STORE.
    if (createOperation) {
      stmt.setLong(index++, flagoptions.getID());
      if (flagoptions.getDialogs() == null) {
        // An insert without a dialog writes a NULL dialog id; the update path has no such check
        // and needs a dialog.
        stmt.setNull(index++, java.sql.Types.NUMERIC);
      }
      else {
        stmt.setLong(index++, flagoptions.getDialogs().getID());
      }
    }
    stmt.setString(index++, flagoptions.isShow() ? "Y" : "N");
    stmt.setString(index++, flagoptions.isRemove() ? "Y" : "N");
    stmt.setString(index++, flagoptions.isSelectable() ? "Y" : "N");
    stmt.setString(index++, flagoptions.isConfirm() ? "Y" : "N");
    stmt.setLong(index++, sysUserID);
    // The timestamp is always the current time, not the value held by the object.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    stmt.setString(index++, flagoptions.isAskAccept() ? "Y" : "N");
    if (!createOperation) {
      stmt.setLong(index++, po.getID());
      stmt.setLong(index++, flagoptions.getDialogs().getID());
    }
    int rows = stmt.executeUpdate();
    // An update that touches no row is reported as NO_DATA_FOUND; inserts are not checked this
    // way.
    if ((!createOperation) && (rows == 0)) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
    // No generated key is used, so this always returns 0.
    return id;
  }

  /**
   * Creates a new Flag Options in the DB
   * 
   * @param stmt the PreparedStatement to use for execution
   * @param po   the Flag Options object to be created
   * @param sysUserID   the ID of the System User, who does the creation
   * @return always 0
   * @throws Exception when execution fails
   */

  @Override
  public long create(final PreparedStatement stmt, final FlagOptions po,
      final long sysUserID) throws Exception {
    return createOrStore(stmt, po, sysUserID, true);
  }

  /**
   * Stores data of an persistent object in the DB
   * 
   * @param stmt the PreparedStatement to use for execution
   * @param po   the Flag Options object to store in the DB
   * @param sysUserID   the ID of the System User, who does the execution
   * @throws Exception when storing fails
   */

  @Override
  public void store(final PreparedStatement stmt, final FlagOptions po,
      final long sysUserID) throws Exception {
    createOrStore(stmt, po, sysUserID, false);
  }

  /**
   * Gets the DB column name that corresponds to a particular property of the persistent object
   * 
   * @param property the property to search DB column for
   * @return the DB column name
   */

  @Override
  public String getDBColumnByProperty(final String property) {
    // Property names are matched exactly and case-sensitively; an unknown name throws
    // IllegalArgumentException.
    if (property.equals("flag_id")) {
      return "FLAGOPTIONS.FLAG_ID";
    }

    // The scan columns exist only on DIALOGS and are left unqualified, so they work only in
    // queries joined with DIALOGS.
    if (property.equals("GARMENTSCAN")) {
      return "GARMENTSCAN";
    }
    if (property.equals("ORPACKSCAN")) {
      return "ORPACKSCAN";
    }
    if (property.equals("CONTAINERSCAN")) {
      return "CONTAINERSCAN";
    }
    if (property.equals("RESIDENTIALITEMSCAN")) {
      return "RESIDENTIALITEMSCAN";
    }
    if (property.equals("show")) {
      return "FLAGOPTIONS.SHOW";
    }
    if (property.equals("selectable")) {
      return "FLAGOPTIONS.SELECTABLE";
    }
    if ("DIALOGCODE".equals(property)) {
      return "DIALOGS.CODE";
    }    
    throw new IllegalArgumentException("Wrong property : " + property
        + " in class PDFlagOptions");
  }

  /**
   * Gets the Flag Options of all licensed dialogs for a particular flag
   * 
   * @param flag_id the flag ID to search
   * @return the Flag Options of all licensed dialogs for the flag
   * @throws ServerArchipelException when querying of the DB fails
   */

  @Override
  public ArrayList<FlagOptions> getFlagOptionsForFlag(long flag_id)
      throws ServerArchipelException {
    Connection con = null;
    con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<FlagOptions> al = null;
    String sqlStatement = "";
    try {
      // This query has no DIALOGS join, so dialog details come from genericLoadInfo for licensed
      // rows only.
      sqlStatement =
          "SELECT FLAG_ID, FLAGOPTIONS.DIALOG_ID, SHOW, REMOVE, SELECTABLE, CONFIRM, ASKACCEPT,  FLAGOPTIONS.SYSTEMUSER_ID, FLAGOPTIONS.TIMESTAMP  FROM FLAGOPTIONS " +
              "WHERE FLAGOPTIONS.flag_id = ?";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, flag_id);
      rs = stmt.executeQuery();
      al = new ArrayList<FlagOptions>(rs.getFetchSize());

      // check if the dialog is licensed
      final List<Dialogs> licensedDialogs = ServerMgr.getInstance().getDialogsPerPlant(getSession().getCurrentBusinessUnit().getPlant().getID());
      
      while (rs.next()) {
          long id = rs.getLong(1);
          final FlagOptions flagOptions = new FlagOptions(id);
          flagOptions.setDialogs(new Dialogs(rs.getLong(2)));

          boolean bIsLicensed = false;
          for (Dialogs d : licensedDialogs) {
            if (d.getID() == flagOptions.getDialogs().getID()) {
              bIsLicensed = true;
              break;
            } 
          } // end for
          
          if (bIsLicensed) {
            genericLoadInfo(flagOptions.getDialogs());
            flagOptions.setShow("Y".equals(rs.getString(3)) ? true : false);
            flagOptions.setRemove("Y".equals(rs.getString(4)) ? true : false);
            flagOptions.setSelectable("Y".equals(rs.getString(5)) ? true : false);
            flagOptions.setConfirm("Y".equals(rs.getString(6)) ? true : false);
            flagOptions.setAskAccept("Y".equals(rs.getString(7)) ? true : false);
            flagOptions.setSystemUserID(rs.getLong(8));
            flagOptions.setTimestamp(rs.getTimestamp(9));
            al.add(flagOptions);
          }
      } // end while
      
    } // end of try
    catch (final Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }


  @Override
  public boolean isFlagUsedForDialog(long flagID, String dialogCode)  throws ServerArchipelException {
     Connection con = null;
     con = Transaction.getConnection();
     PreparedStatement stmt = null;
     ResultSet rs = null;
     try {
       // A flag counts as used when confirm, show or askaccept is 'Y'; remove and selectable are
       // ignored.
       String sqlStatement =
         "select case          when FO.CONFIRM = 'Y' or FO.SHOW = 'Y' or FO.ASKACCEPT = 'Y' then           'Y'          else           'N'        end   from FLAGOPTIONS FO  where FO.FLAG_ID = ?    and FO.DIALOG_ID = (select D.DIALOG_ID from DIALOGS D where D.CODE = ?) ";
       stmt = con.prepareStatement(sqlStatement);
       stmt.setLong(1, flagID);
       stmt.setString(2, dialogCode);
       rs = stmt.executeQuery();
       // No row, an unknown dialog code or an error that the handler does not rethrow all lead to
       // false.
       if (rs.next()) {
         return "Y".equals(rs.getString(1));
       }
      } catch (Exception ex) {
       ExceptionHandlerServer.handle(ex);
     } finally {
       DbUtils.close(rs, stmt);
     }
     return false;
    
  }

}
