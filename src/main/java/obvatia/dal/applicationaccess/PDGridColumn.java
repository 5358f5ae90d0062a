/*
 * Reads and writes grid column rows, each belonging to one grid, through the PDPOChild base, which
 * receives the insert, update and delete SQL in the constructor. Columns are read four ways: all
 * columns of a grid, one column by id, one column by name within a grid, and a lighter list of a
 * grid's columns without audit fields. The parent grid is represented only by a Grid object built
 * from its id and is never loaded. Writes go through createOrStore, which assigns a new id on
 * create and stamps the user and the current time.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Grid;
import obvatia.bl.applicationaccess.GridColumn;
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
public final class PDGridColumn extends PDPOChild<GridColumn> implements IPDGridColumn {
   /**
    * Selects GRID_ID as column 2, which load turns into a Grid holding only that id.
    */
   private static final String LOAD = getSQLSelectOneRecord();

   public PDGridColumn() {
      // Hands the base class the insert, update and delete SQL; their column order must match the
      // bind order in createOrStore.
      super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
   }

   /** loads all columns of the given grid from database */
   @Override
   public ArrayList loadAll(long parentID) throws ServerArchipelException {
      Connection con = Transaction.getConnection();;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList<GridColumn> al = null;

      try {
         String sqlStatement = " select GRIDCOLUMN_ID, NAME, SYSTEMUSER_ID, TIMESTAMP \n" +
            " from GRIDCOLUMN \n" +
            " where GRID_ID = ? \n";
         stmt = con.prepareStatement(sqlStatement);
         stmt.setLong(1, parentID);

         Grid grid = new Grid(parentID);
         GridColumn gridColumn = null;

         rs = stmt.executeQuery();
         al = new ArrayList<GridColumn>();
         while (rs.next()) {
            int index = 1;
            gridColumn = new GridColumn(rs.getLong(index++));

            gridColumn.setGrid(grid);
            gridColumn.setName(rs.getString(index++));
            gridColumn.setSystemUserID(rs.getLong(index++));
            gridColumn.setTimestamp(rs.getTimestamp(index++));

            al.add(gridColumn);
         }
      } // try
      catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      }
      finally {
         try {
            // Closing failures are routed through the same handler as query failures.
            DbUtils.close(rs, stmt);
         } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
         }
      }
      return al;
   } // loadAll

   // loads just this one instance
   @Override
   public void load(GridColumn gridcolumn) throws ServerArchipelException {
      int index = 1;

      Connection con = Transaction.getConnection();;
      PreparedStatement stmt = null;
      ResultSet rs = null;

      try {
         stmt = con.prepareStatement(LOAD);
         stmt.setLong(1, gridcolumn.getID());
         index++;
         rs = stmt.executeQuery();

         if (rs.next() == false) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
         }
         // Column 1 is the id the object already holds, so reading starts at GRID_ID.
         index = 2;
         gridcolumn.setGrid(new Grid(rs.getLong(index++)));
         gridcolumn.setName(rs.getString(index++));

         gridcolumn.setSystemUserID(rs.getLong(index++));
         gridcolumn.setTimestamp(rs.getTimestamp(index++));

      } // try
      catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      }
      finally {
         try {
            DbUtils.close(rs, stmt);
         } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
         }
      }
   }

   /**
    * Create binds the new id at 1 and grid, name, user and time at 2..5; update binds grid through
    * time at 1..4 and the id at 5 for the WHERE clause. The column must already have a grid set.
    * Returns the new id on create and 0 on update.
    */
   public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws
      SQLException {
      long id = 0;
      GridColumn gridcolumn = (GridColumn)po;
      int index = 1;
      if (createOperation) {
         try {
            id = getTableNextID(Transaction.getConnection(), "GRIDCOLUMN");
         } catch (Exception ex) {
            throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"));
         }
         gridcolumn.setID(id);
         stmt.setLong(1, gridcolumn.getID());
         index++;
      }
      // The grid id comes from the column's own Grid.
      stmt.setLong(index++, gridcolumn.getGrid().getID());
      stmt.setString(index++, gridcolumn.getName());

      stmt.setLong(index++, sysUserID);
      // The timestamp is always the current server time, not the object's value.
      stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
      if (createOperation == false) {
         stmt.setLong(index++, po.getID());
      }

      int rows = stmt.executeUpdate();
      // An update that matches no row is reported as NO_DATA_FOUND.
      if (createOperation == false && rows == 0) {
         throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
      return id;
   }

   @Override
   public long create(PreparedStatement stmt, long parentID, GridColumn po, long sysUserID) throws SQLException {
      return createOrStore(stmt, po, sysUserID, true);
   }

   @Override
   public void store(PreparedStatement stmt, long parentID, GridColumn po, long sysUserID) throws SQLException {
      createOrStore(stmt, po, sysUserID, false);
   }

   @Override
   public long getParentID(PersistentObject po) {
      return -1;
   }

   /**
    * return message specific for edited object
    * @param po specific PersistentObject
    * @return brief object characteristics
    */
   @Override
   public String getErrorMessage(PersistentObject po) {
      GridColumn gridcolumn = (GridColumn)po;
      // Relies on GridColumn.toString for the text shown with an error about this column.
      return gridcolumn.toString();
   }

   private static String getSQLSelectOneRecord() {
      return " select GRIDCOLUMN_ID, GRID_ID, NAME, SYSTEMUSER_ID, TIMESTAMP " +
         " from GRIDCOLUMN " +
         " where GRIDCOLUMN_ID = ? ";
   } // getSQLSelectOneRecord

   private static String getSQLInsert() {
      return " insert into GRIDCOLUMN " +
         " (GRIDCOLUMN_ID, GRID_ID, NAME, SYSTEMUSER_ID, TIMESTAMP ) " +
         " values ( " + getParams(5) + " )";
   }

   private static String getSQLUpdate() {
      return " update GRIDCOLUMN " +
         " set  GRID_ID = ?, NAME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
         " where GRIDCOLUMN_ID = ? ";
   } // getSQLUpdate

   private static String getSQLDelete() {
      return " delete from GRIDCOLUMN where GRIDCOLUMN_ID = ? ";
   }

   private static String getLockAndGetUpdateInfo() {
      return " select SYSTEMUSER_ID, TIMESTAMP from GRIDCOLUMN where GRIDCOLUMN_ID = ? for update ";
   }

   @Override
   public GridColumn getGridColumnByName(String name, long gridID) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      GridColumn gridColumn = null;
      String sqlStatement = "SELECT GC.GRIDCOLUMN_ID, GC.GRID_ID, GC.NAME, GC.SYSTEMUSER_ID, GC.TIMESTAMP" +
         " FROM GRIDCOLUMN GC WHERE GC.NAME = ? AND GC.GRID_ID = ?";
      try {
         stmt = con.prepareStatement(sqlStatement);
         stmt.setString(1, name);
         stmt.setLong(2, gridID);

         rs = stmt.executeQuery();
         int index = 1;
         if (rs.next()) {
            gridColumn = new GridColumn();
            gridColumn.setID(rs.getLong(index++));
            gridColumn.setGrid(new Grid(rs.getLong(index++)));
            gridColumn.setName(rs.getString(index++));
            gridColumn.setSystemUserID(rs.getLong(index++));
            gridColumn.setTimestamp(rs.getTimestamp(index++));
         }
      }
      catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }
      return gridColumn;
   } // getGridColumnByName

   @Override
   public ArrayList<GridColumn> getGridColumnsForGrid(long gridID) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      GridColumn gridColumn = null;
      ArrayList<GridColumn> gridColumns = new ArrayList<GridColumn>();
      String sqlStatement = "SELECT GC.GRIDCOLUMN_ID, GC.GRID_ID, GC.NAME FROM GRIDCOLUMN GC WHERE GC.GRID_ID = ?";
      try {
         stmt = con.prepareStatement(sqlStatement);
         stmt.setLong(1, gridID);

         rs = stmt.executeQuery();
         int index = 1;
         while (rs.next()) {
            // The index is reset for each row so every row is read from column 1.
            index = 1;
            gridColumn = new GridColumn();
            gridColumn.setID(rs.getLong(index++));
            gridColumn.setGrid(new Grid(rs.getLong(index++)));
            gridColumn.setName(rs.getString(index++));
            gridColumns.add(gridColumn);
         }
      }
      catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }
      return gridColumns;
   } // getGridColumnsForGrid

}
