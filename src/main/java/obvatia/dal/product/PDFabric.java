package obvatia.dal.product;

import obvatia.bl.product.Fabric;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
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

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * This is the Fabric persistence delegate
 *
 */
@Repository
public class PDFabric extends PersistenceDelegate<Fabric> implements IPDFabric {

  private final DescriptionObjectPDHelper pdDescr;

  @Autowired
  public PDFabric(DescriptionObjectPDHelper pdDescriptionObject) {
    pdDescr = pdDescriptionObject;
    // The CREATE placeholders run id, code, user, timestamp, flag; create() binds them by those
    // fixed positions 1 to 5.
    CREATE = "insert into FABRIC (fabric_id, code, systemuser_id, "
        + "timestamp, usedforemblem) values (?, ?, ?, ?, ?)";
    LOAD = "select fabric_id, code, systemuser_id, timestamp, usedforemblem "
        + "from FABRIC where fabric_id = ? ";
    // The id is the last placeholder here, so store() binds it after the four value columns.
    STORE
        = "update FABRIC set code = ?, systemuser_id = ?, "
        + "timestamp = ?, usedforemblem = ? "
        + "  where fabric_id = ?";
    REMOVE = "delete from FABRIC where fabric_id = ?";
  }

  /**
   * Initializing descriptions
   */
  @PostConstruct
  public void initialize() {
    // Runs after construction so the injected helper is already set before it is pointed at the
    // FABRIC_DESC table.
    pdDescr.initialize("FABRIC_DESC");
  }

  /**
   * This is our update method. The fabric record is updated first.
   * Once the update has been executed and it has not thrown an Exception,
   * the descriptions are stored as well. This is the
   * implementation of strong association relationship.
   *
   * @see PersistenceDelegate#store
   * @see DescriptionObjectPDHelper#storeDescriptions
   */
  @Override
  public void store(PreparedStatement stmt, Fabric pObj, long sysUserID)
      throws Exception {
    // we will execute the update first
    // The bind order must follow STORE: code, user, timestamp, flag, and the id last in the where
    // clause.
    int col = 1;
    stmt.setString(col++, pObj.getCode());
    stmt.setLong(col++, sysUserID);   // SYSTEMUSER_ID
    stmt.setTimestamp(col++,
        new Timestamp(System.currentTimeMillis()));    // TIMESTAMP
    // USEDFOR EMBLEM
    stmt.setString(col++, pObj.isUsedForEmblem() ? "Y" : "N");
    // add the id to restrict the update
    stmt.setLong(col++, pObj.getID());

    // now execute the update
    int rowsUpdated = stmt.executeUpdate();
    // Zero rows means no record has this id; failing here keeps descriptions from being stored for
    // a missing fabric.
    if (rowsUpdated == 0) {
      throw new SQLException("", "",
          ExceptionHandlerServer.NO_DATA_FOUND);
    }

    // we have to adjust all detail now (Descriptions) if any
    pdDescr.storeDescriptions(pObj.getID(), sysUserID,
        pObj.getAllDescriptions());
  }

  /**
   * returns a List of Fabric objects based on the criteria.
   *
   * @param sc SelectionCriteria
   * @return ArrayList
   * @throws ServerArchipelException any exception or error
   * @see obvatia.util.SelectionCriteria
   */
  @Override
  public ArrayList<Fabric> getCollection(SelectionCriteria sc)
      throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<Fabric> al = null;
    try {
      String sqlStatement = "SELECT FABRIC_ID, CODE, "
          + "SYSTEMUSER_ID, TIMESTAMP, "
          + "USEDFOREMBLEM FROM FABRIC ";

      // now we will apply the filter based on the SelectionCriteria
      // object passed
      String sqlWhere = getSQLWhere(sc);
      // A null filter leaves the query without a WHERE clause, so every fabric is returned.
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat("WHERE " + sqlWhere);
      }
      // Rows come back sorted by code whatever the filter is.
      sqlStatement = sqlStatement.concat(" ORDER BY " + "FABRIC.CODE");

      // get the statement, bind variables if any
      stmt = con.prepareStatement(sqlStatement);
      // Only bind when a where clause was added; otherwise the statement has no placeholders.
      if (sqlWhere != null) {
        doBindVariables(stmt, sc);
      }

      // try to get the result
      rs = stmt.executeQuery();

      // we will set the size of the arraylist the one in the resultset
      // not to use vector as we do not need synchronization
      al = new ArrayList<Fabric>(rs.getFetchSize());

      // loop through the record set and add it to the list
      while (rs.next()) {
        // Column positions follow the select list: id, code, user, timestamp, flag.
        long oid = rs.getLong(1);
        Fabric o = new Fabric(oid);
        o.setCode(rs.getString(2));
        o.setSystemUserID(rs.getLong(3));
        o.setTimestamp(rs.getTimestamp(4));
        // Any value other than "Y", null included, reads as false.
        o.setUsedForEmblem("Y".equals(rs.getString(5)) ? true : false);
        // getting the descriptions
        o.setAllDescriptions(pdDescr.loadDescriptions(oid));
        // add it to the list
        al.add(o);
      }
    } catch (Exception ex) {
      // On failure the list is still null or only partly filled when it is returned, unless
      // handle() throws.
      ExceptionHandlerServer.handle(ex);
    } finally {
      DbUtils.close(rs, stmt);
    } // end try / catch

    // Can be null if an exception was handled before the list was created.
    return al;
  }  // end Fabric getCollection

  /**
   * This method loads the record data into the Fabric object.
   *
   * @param stmtLoad PreparedStatement
   * @param pObj PersistentObject
   * @throws Exception any exception
   * @see obvatia.dal.Transaction
   */
  @Override
  public void loadInfo(PreparedStatement stmtLoad, Fabric pObj)
      throws Exception {
    ResultSet rs = null;
    try {
      stmtLoad.setLong(1, pObj.getID());

      rs = stmtLoad.executeQuery();

      // Only the first row is read; the query filters on the primary key, so at most one row is
      // expected.
      if (rs.next()) {
        pObj.setCode(rs.getString(2));
        pObj.setSystemUserID(rs.getLong(3));
        pObj.setTimestamp(rs.getTimestamp(4));
        // USEDFOREMBLEM
        pObj.setUsedForEmblem(("Y".equals(rs.getString(5))) ? true : false);
        // getting descriptions as well
        pObj.setAllDescriptions(pdDescr.loadDescriptions(pObj.getID()));
      } else {
        // A missing record is reported with the same NO_DATA_FOUND code that store() uses.
        throw new SQLException("", "",
            ExceptionHandlerServer.NO_DATA_FOUND);
      } // end if / else
    } finally {
      DbUtils.close(rs);
    }
  } // end PDFabric loadInfo

  /**
   * This method executes the statement returning the new ID generated
   * for the persistent object.
   *
   * <br> Contract: All the constrains must be enforced for o <br>
   * Pre Condition: statement is ready to execute <br> Post Condition:
   * the long id of the persistent object <br>
   *
   * @param stmtCreate PreparedStatement to an already set statement
   * @param pObj PersistentObject which has the data to create the record in the
   *        DB
   * @return long the ID generated (primary key) for the record in the
   *         DB
   * @throws Exception any exception
   * @see obvatia.dal.Transaction
   */
  @Override
  public long create(PreparedStatement stmtCreate, Fabric pObj, long sysUserID)
      throws Exception {

    // The id comes from getTableNextID and is set on the object before the insert, so the
    // descriptions below can use it.
    long nextIdentifier = 0;

    // first - get the next id for the table
    nextIdentifier = getTableNextID(Transaction.getConnection(), "FABRIC");
    // we will create the record on the table FABRIC
    stmtCreate.setLong(1, nextIdentifier);
    // updating it as well at pObj object
    pObj.setID(nextIdentifier);
    stmtCreate.setString(2, pObj.getCode());
    stmtCreate.setLong(3, sysUserID);
    // The timestamp is taken from the server clock, not from the object.
    stmtCreate.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
    // USEDFOREMBLEM
    stmtCreate.setString(5, pObj.isUsedForEmblem() ? "Y" : "N");

    // execute the creating of Fabric
    stmtCreate.execute();

    // now we must create the details
    pdDescr.storeDescriptions(nextIdentifier, sysUserID,
        pObj.getAllDescriptions());

    // we will return the pObj id
    return nextIdentifier;
  }  // end Fabric create

  @Override
  public String getDBColumnByProperty(String strProperty) {
    // Only code and usedForEmblem can be used as filters; any other property throws.
    if (strProperty.equals("code")) {
      return "FABRIC.CODE";
    }
    if (strProperty.equals("usedForEmblem")) {
      return "FABRIC.USEDFOREMBLEM";
    }
    throw new IllegalArgumentException("Wrong column property " + strProperty);
  }
}
