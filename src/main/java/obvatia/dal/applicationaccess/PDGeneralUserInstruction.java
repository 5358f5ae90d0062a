/*
 * Reads and writes general user instruction records, together with their per-language descriptions
 * and instructions and their child per-screen instructions. The constructor builds the insert,
 * update, delete, single-row load and row-lock SQL and assigns it to the statement fields
 * inherited from PersistenceDelegate. Every read fills the main columns first, then asks the
 * description helper for a two-element list: descriptions at index 0 and long instructions at
 * index 1. Create and store both go through createOrStore, which binds the columns, stamps the
 * user and the current time, and writes the descriptions. The after-create and after-store hooks
 * then apply each screen's D/I/U flag.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.GeneralUserInstruction;
import obvatia.bl.applicationaccess.UserInstructionPerScreen;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public final class PDGeneralUserInstruction extends PersistenceDelegate<GeneralUserInstruction> implements IPDGeneralUserInstruction {
   /**
    * Loads and stores the description and instruction rows keyed by the instruction id; every read
    * and write path in this class uses it.
    */
   private final DescriptionObjectPDHelper pdDescriptionObject;

   @Autowired
   public PDGeneralUserInstruction(DescriptionObjectPDHelper pdDescriptionObject) {
      this.pdDescriptionObject = pdDescriptionObject;
      // The column order in each of these statements must match the bind order in createOrStore
      // and the read order in loadInfo and getCollection.
      CREATE = getSQLInsert();
      STORE = getSQLUpdate();
      REMOVE = getSQLDelete();
      LOAD = getSQLSelectOneRecord();
      LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
   }

   @PostConstruct
   public void initialize() {
      // Runs after injection, so the helper is bound to the GENERALUSERINSTRUCTION_DESC table
      // before any load or store reaches it.
      pdDescriptionObject.initialize("GENERALUSERINSTRUCTION_DESC");
   }

   @Override
   protected void actionsAfterStorePO(GeneralUserInstruction generalUserInstruction) throws ServerArchipelException {
      // Runs after the main row and its descriptions are written, so the screens see the
      // instruction's final id.
      storeAllScreens(generalUserInstruction, generalUserInstruction.getAllScreens());
   }

   @Override
   protected void actionsAfterCreatePO(GeneralUserInstruction po) throws ServerArchipelException {
      // Create reuses the store hook, so screens on a new instruction are written with the same
      // flag logic once createOrStore has assigned the id.
      actionsAfterStorePO(po);
   }

   @Override
   public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList al = null;
      try {
         String sqlStatement = getSQLSelectAll();
         String sqlWhere = getSQLWhere(sc);
         if (sqlWhere != null) {
            sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
         }
         stmt = con.prepareStatement(sqlStatement);
         if (sqlWhere != null) {
            doBindVariables(stmt, sc);
         }
         rs = stmt.executeQuery();
         // The fetch size is only an initial capacity; the list still grows with each row added.
         al = new ArrayList(rs.getFetchSize());
         while (rs.next()) {
            long id = rs.getLong(1);
            int index = 1;

            // skip the id column
            index++;
            GeneralUserInstruction generaluserinstruction = new GeneralUserInstruction(id);

            generaluserinstruction.setCode(rs.getString(index++));
            generaluserinstruction.setDateActive(rs.getDate(index++));
            generaluserinstruction.setDateInactive(rs.getDate(index++));
            generaluserinstruction.setSystemUserID(rs.getLong(index++));
            generaluserinstruction.setTimestamp(rs.getTimestamp(index++));
            generaluserinstruction.setEndDateAutoMsg(rs.getDate(index++));

            // Runs one extra description query per row returned.
            ArrayList descriptionsAndLongDescriptions = (ArrayList)pdDescriptionObject.loadCodesAndDescriptions(id);
            generaluserinstruction.setAllDescriptions((ArrayList)descriptionsAndLongDescriptions.get(0));
            generaluserinstruction.setAllInstructions((ArrayList)descriptionsAndLongDescriptions.get(1));
            al.add(generaluserinstruction);
         } // while
      } // try
      catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }
      return al;
   } // getCollection

   @Override
   public GeneralUserInstruction getGeneralUserInstructionsForCode(final String code, final Date date) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      GeneralUserInstruction generaluserinstruction = null;
      try {
         String sqlStatement = "SELECT g.generaluserinstruction_id, g.code, g.dateactive, g.dateinactive, g.systemuser_id, g.timestamp, g.enddateautomsg \n" +
            "FROM generaluserinstruction g \n" +
            "WHERE g.code = ? \n" +
            "      AND g.dateactive <= ? \n" +
            "      AND g.dateinactive > ?";
         stmt = con.prepareStatement(sqlStatement);
         int index = 1;
         stmt.setString(index++, code);
         // The same date fills both the lower-bound and the upper-bound placeholder.
         stmt.setDate(index++, date);
         stmt.setDate(index++, date);

         rs = stmt.executeQuery();

         if (rs.next()) {
            index = 1;
            generaluserinstruction = new GeneralUserInstruction(rs.getLong(index++));
            generaluserinstruction.setCode(rs.getString(index++));
            generaluserinstruction.setDateActive(rs.getDate(index++));
            generaluserinstruction.setDateInactive(rs.getDate(index++));
            generaluserinstruction.setSystemUserID(rs.getLong(index++));
            generaluserinstruction.setTimestamp(rs.getTimestamp(index++));
            generaluserinstruction.setEndDateAutoMsg(rs.getDate(index++));

            ArrayList descriptionsAndLongDescriptions = (ArrayList)pdDescriptionObject.loadCodesAndDescriptions(generaluserinstruction.getID());
            generaluserinstruction.setAllDescriptions((ArrayList)descriptionsAndLongDescriptions.get(0));
            generaluserinstruction.setAllInstructions((ArrayList)descriptionsAndLongDescriptions.get(1));

         } // if
      } // try
      catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }
      return generaluserinstruction;
   } // getGeneralUserInstructionsForCode

   @Override
   public void loadInfo(PreparedStatement stmt, GeneralUserInstruction generaluserinstruction) throws Exception {
      int index = 1;

      stmt.setLong(1, generaluserinstruction.getID());
      ResultSet rs = null;
      try {
         rs = stmt.executeQuery();

         if (rs.next() == false) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
         }
         // Column 1 is the id the object already holds, so reading starts at column 2.
         index = 2;
         generaluserinstruction.setCode(rs.getString(index++));

         generaluserinstruction.setDateActive(rs.getDate(index++));
         generaluserinstruction.setDateInactive(rs.getDate(index++));
         generaluserinstruction.setSystemUserID(rs.getLong(index++));
         generaluserinstruction.setTimestamp(rs.getTimestamp(index++));
         generaluserinstruction.setEndDateAutoMsg(rs.getDate(index++));

         ArrayList descriptionsAndLongDescriptions = (ArrayList)pdDescriptionObject.loadCodesAndDescriptions(generaluserinstruction.getID());
         generaluserinstruction.setAllDescriptions((ArrayList)descriptionsAndLongDescriptions.get(0));
         generaluserinstruction.setAllInstructions((ArrayList)descriptionsAndLongDescriptions.get(1));

      } // try
      finally {
         DbUtils.close(rs);
      }
   }

   @Override
   public void loadDetails(GeneralUserInstruction generaluserinstruction) throws ServerArchipelException {
      // Screens are not fetched by loadInfo; they are loaded here through genericGetAll with an
      // equality condition on this instruction's id.
      generaluserinstruction.setAllScreens(loadAllScreens(generaluserinstruction.getID()));
   }// loadDetails

   /**
    * On create, a new id is fetched from GENERALUSERINSTRUCTION, set on the object and bound at
    * position 1, which shifts the other columns by one: create binds the id at 1 and the fields at
    * 2..7, while update binds the fields at 1..6 and the id at 7 for the WHERE clause. The
    * timestamp is always the current server time, not the object's own value. The method returns
    * the new id on create and 0 on update.
    */
   public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
      throws Exception {
      long id = 0;
      int index = 1;

      // handle input
      GeneralUserInstruction generaluserinstruction = (GeneralUserInstruction)po;
      // handle id if the record is being created. If the record is being edited then the id has already been assigned
      if (createOperation) {
         try {
            id = getTableNextID(Transaction.getConnection(), "GENERALUSERINSTRUCTION");
         } catch (Exception ex) {
            // Any failure while getting the id is rethrown as an SQLException with a localized
            // message.
            throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"));
         }
         generaluserinstruction.setID(id);
         stmt.setLong(1, generaluserinstruction.getID());
         index++;
      }

      stmt.setString(index++, generaluserinstruction.getCode());
      stmt.setDate(index++, generaluserinstruction.getDateActive());
      stmt.setDate(index++, generaluserinstruction.getDateInactive());
      stmt.setLong(index++, sysUserID);
      stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
      stmt.setDate(index++, generaluserinstruction.getEndDateAutoMsg());
      if (!createOperation) {
         stmt.setLong(index++, po.getID());
      }
      int rows = stmt.executeUpdate();
      // An update that matches no row means no record with that id exists, and this is reported as
      // NO_DATA_FOUND; inserts are not checked.
      if (createOperation == false && rows == 0) {
         throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }

      // Descriptions are written after the main row so that they carry its id, including a freshly
      // assigned one.
      pdDescriptionObject.storeDescriptions(generaluserinstruction.getID(), sysUserID, generaluserinstruction.getAllDescriptions(),
                                            generaluserinstruction.getAllInstructions());

      return id;
   }

   @Override
   public long create(PreparedStatement stmt, GeneralUserInstruction po, long sysUserID) throws Exception {
      return createOrStore(stmt, po, sysUserID, true);
   } // create

   @Override
   public void store(PreparedStatement stmt, GeneralUserInstruction po, long sysUserID) throws Exception {
      createOrStore(stmt, po, sysUserID, false);
   }

   private static String getSQLSelectAll() {
      return "select" +
         " GENERALUSERINSTRUCTION_ID, CODE, DATEACTIVE, DATEINACTIVE, SYSTEMUSER_ID, TIMESTAMP, ENDDATEAUTOMSG" +
         " from GENERALUSERINSTRUCTION where 0=0";

   } // getSQLSelectAll

   private static String getSQLSelectOneRecord() {
      return "select" +
         " GENERALUSERINSTRUCTION_ID, CODE, DATEACTIVE, DATEINACTIVE, SYSTEMUSER_ID, TIMESTAMP, ENDDATEAUTOMSG" +
         " from GENERALUSERINSTRUCTION where GENERALUSERINSTRUCTION_ID = ?";
   }

   private static String getSQLInsert() {
      // getParams(7) supplies the placeholders for the seven listed columns, in the order
      // createOrStore binds them on create.
      return "insert into GENERALUSERINSTRUCTION" +
         " (GENERALUSERINSTRUCTION_ID, CODE, DATEACTIVE, DATEINACTIVE, SYSTEMUSER_ID, TIMESTAMP, ENDDATEAUTOMSG ) values ( " + getParams(7) + " )";
   }

   private static String getSQLUpdate() {
      return "update GENERALUSERINSTRUCTION " +
         "set CODE = ?, DATEACTIVE = ?, DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? , ENDDATEAUTOMSG = ? where GENERALUSERINSTRUCTION_ID = ? ";
   }

   private static String getSQLDelete() {
      return "delete from GENERALUSERINSTRUCTION where GENERALUSERINSTRUCTION_ID = ? ";
   }

   private static String getLockAndGetUpdateInfo() {
      // "for update" locks the row while its last user and timestamp are read.
      return "select SYSTEMUSER_ID, TIMESTAMP from GENERALUSERINSTRUCTION where GENERALUSERINSTRUCTION_ID = ? for update ";
   }

   private static String getSQLInsertDesc() {
      return "insert into GENERALUSERINSTRUCTION_DESC" +
         " (GENERALUSERINSTRUCTION_ID, LANGUAGE_ID, DESCRIPTION, INSTRUCTION, SYSTEMUSER_ID, TIMESTAMP ) values ( " + getParams(6) + " )";
   }

   private static String getSQLUpdateDesc() {
      return "update GENERALUSERINSTRUCTION_DESC set DESCRIPTION = ?, INSTRUCTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where GENERALUSERINSTRUCTION_ID = ? ";
   }


   private static String getSQLSelectOneRecordDesc() {
      return "select" +
         " GENERALUSERINSTRUCTION_ID, LANGUAGE_ID, DESCRIPTION, INSTRUCTION, SYSTEMUSER_ID, TIMESTAMP" +
         " from GENERALUSERINSTRUCTION_DESC where GENERALUSERINSTRUCTION_ID = ?";
   }

   // ---------------------------------------------------------------------------

   private ArrayList loadAllScreens(long generalUserInstructionID) throws ServerArchipelException {
      // Restricts the generic load to screens whose generalUserInstruction equals this id.
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("generalUserInstruction", SelectionCriteria.EQUAL, Long.valueOf(generalUserInstructionID), SelectionCriteria.AND);

      return genericGetAll(sc, UserInstructionPerScreen.class);
   }

   private void storeAllScreens(GeneralUserInstruction generalUserInstruction, List<UserInstructionPerScreen> screens)
      throws ServerArchipelException {
      // A null list means there is nothing to synchronize; an empty list also writes nothing.
      if (screens == null) {
         return;
      }
      for (Iterator<UserInstructionPerScreen> it = screens.iterator(); it.hasNext();) {
         UserInstructionPerScreen uips = it.next();
         // Every screen is linked back to this instruction before it is written, so a newly
         // created instruction's id reaches its children.
         uips.setGeneralUserInstruction(generalUserInstruction);
         // D = deleted, I = inserted, U = updated
         switch (uips.getDbFlag()) {
            case 'D':
               genericRemove(uips.getID(), UserInstructionPerScreen.class);
               break;
            case 'I':
               genericCreate(uips);
               break;
            case 'U':
               genericStore(uips);
               break;
         }
      }
   }

}
