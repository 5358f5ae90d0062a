/*
 * Maps container types between ContainerType objects and the CONTAINERTYPE table, and keeps their
 * per-language descriptions through the injected description helper. The constructor fills the
 * inherited CREATE, LOAD, STORE and REMOVE statements. The create, store and loadInfo callbacks
 * receive statements prepared from these and bind values in the same column order. Each write sets
 * the row first and then the descriptions under the same ID, and each read fills the object and
 * then loads its descriptions. Both flags are stored as "Y" or "N" and read back as true only for
 * "Y".
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.ContainerType;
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

@Repository
public class PDContainerType extends PersistenceDelegate<ContainerType> implements IPDContainerType
{


  /**
   * Shared helper for the description rows; initialize points it at its table before any
   * description is loaded or stored.
   */
  private final DescriptionObjectPDHelper pdDescriptionObject;
  @Autowired
  public PDContainerType(DescriptionObjectPDHelper pdDescriptionObject)
  {
    this.pdDescriptionObject = pdDescriptionObject;
    // The placeholder order matters here: create binds parameters 1 to 7 in exactly this column
    // order.
    CREATE = "insert into CONTAINERTYPE" +
             " (containertype_id, code, defaulttaraweight, systemuser_id, timestamp, disinfectbeforedelivery " +
             ", active" +
             ")" +
             " values (?, ?, ?, ?, ?, ?, ?)";

    LOAD = "select containertype_id, code, defaulttaraweight, systemuser_id," +
           " timestamp, disinfectbeforedelivery" +
           " , active" +
           " from CONTAINERTYPE" +
           " where containertype_id = ? ";
    // The ID placeholder comes last, so store binds it as the seventh parameter after the six
    // column values.
    STORE = "update CONTAINERTYPE" +
            " set code = ?" +
            ", defaulttaraweight = ?, systemuser_id = ?, timestamp = ?,  disinfectbeforedelivery = ?" +
            ", active = ?" +
            "   where containertype_id = ?";
    REMOVE = "delete from CONTAINERTYPE where containertype_id = ?";
  }

  /**
   * Runs after construction and injection, so the helper is configured before any description is
   * loaded or stored through it.
   */
  @PostConstruct
  public void initialize()
  {
    pdDescriptionObject.initialize("CONTAINERTYPE_DESC");
  }

  @Override
  public void store(PreparedStatement stmt, ContainerType ct, long sysUserID) throws Exception
  {
    int index;
    index = 1;
    stmt.setString(index++, ct.getCode());
    stmt.setDouble(index++, ct.getDefaultTareWeight());
    stmt.setLong(index++, sysUserID);
    // The timestamp is always the current server time, not the value held by the object.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    stmt.setString(index++, ct.isDisinfectBeforeDelivery() ? "Y" : "N");
    stmt.setString(index++, ct.isActive() ? "Y" : "N");

    stmt.setLong(index++, ct.getID());

    // Zero affected rows means no row had this ID; this is reported as a NO_DATA_FOUND SQL error
    // before any description is written.
    int rows = stmt.executeUpdate();
    if (rows == 0)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

    pdDescriptionObject.storeDescriptions(ct.getID(), sysUserID, ct.getAllDescriptions());

  }


  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;

    try
    {
      // The always-true 0 = 0 condition lets an optional filter be appended with a plain AND; with
      // no filter the query returns every row, ordered by code.
      String sqlStatement = "SELECT CONTAINERTYPE_ID, CODE, DEFAULTTARAWEIGHT, SYSTEMUSER_ID, TIMESTAMP, DISINFECTBEFOREDELIVERY, ACTIVE FROM CONTAINERTYPE where 0 = 0 ";
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null)
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      sqlStatement = sqlStatement.concat(" order by CONTAINERTYPE.CODE ");
      stmt = con.prepareStatement(sqlStatement);
      // Variables are bound only when a filter clause was added, since otherwise the statement has
      // no placeholders.
      if (sqlWhere != null)
        doBindVariables(stmt, sc);
      rs = stmt.executeQuery();
      // The fetch size only sets the list's initial capacity; the list still grows as rows are
      // added.
      al = new ArrayList(rs.getFetchSize());
      while (rs.next())
      {
        long id = rs.getLong(1);
        String code = rs.getString(2);
        ContainerType ct = new ContainerType(id);

        ct.setCode(code);
        ct.setDefaultTareWeight(rs.getDouble(3));
        ct.setSystemUserID(rs.getLong(4));
        ct.setTimestamp(rs.getTimestamp(5));


        // Any value other than "Y", including NULL, yields false.
        ct.setDisinfectBeforeDelivery("Y".equals(rs.getString(6)));
        ct.setActive("Y".equals(rs.getString(7)));

        // Descriptions are loaded with one extra call for each row.
        ct.setAllDescriptions(pdDescriptionObject.loadDescriptions(ct.getID()));

        al.add(ct);
      }
    }
    catch (Exception e)
    {
      // Errors are passed to the server exception handler, and the finally block still closes the
      // result set and statement.
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }

    return al;
  }

  @Override
  public void loadInfo(PreparedStatement stmt, ContainerType ct) throws Exception
  {
    ResultSet rs = null;

    try
    {

      // Column 1, the ID, is not read back because the object already holds it.
      stmt.setLong(1, ct.getID());
      rs = stmt.executeQuery();
      // Check if obj was found
      if (!rs.next())
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

      ct.setCode(rs.getString(2));
      ct.setDefaultTareWeight(rs.getDouble(3));
      ct.setSystemUserID(rs.getLong(4));
      ct.setTimestamp(rs.getTimestamp(5));

      ct.setDisinfectBeforeDelivery("Y".equals(rs.getString(6)));
      ct.setActive("Y".equals(rs.getString(7)));

      ct.setAllDescriptions(pdDescriptionObject.loadDescriptions(ct.getID()));

    }
    finally
    {
      if (rs != null)
        rs.close();
    }
  }
  @Override
  public long create(PreparedStatement stmt, ContainerType ct, long sysUserID) throws Exception
  {
    long id = 0;
    // The new ID is fetched before binding and written into the object, so the caller's object
    // carries it once create returns.
    id = getTableNextID(Transaction.getConnection(), "CONTAINERTYPE");

    stmt.setLong(1, id);
    ct.setID(id);
    stmt.setString(2, ct.getCode());
    stmt.setDouble(3, ct.getDefaultTareWeight());
    stmt.setLong(4, sysUserID);
    stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
    stmt.setString(6, ct.isDisinfectBeforeDelivery() ? "Y" : "N");
    stmt.setString(7, ct.isActive() ? "Y" : "N");

    stmt.execute();
    // Descriptions are stored only after the row insert, under the same new ID.
    pdDescriptionObject.storeDescriptions(id, sysUserID, ct.getAllDescriptions());
    return id;
  }

  @Override
  public String getDBColumnByProperty(String property)
  {
    // Translates a property name into its table-qualified column; any other name yields null.
    if(property.equals("code"))
      return "CONTAINERTYPE.CODE";
    if(property.equals("disinfectBeforeDelivery"))
      return "CONTAINERTYPE.DISINFECTBEFOREDELIVERY";
    if(property.equals("active"))
      return "CONTAINERTYPE.ACTIVE";
    return null;
  }
}
