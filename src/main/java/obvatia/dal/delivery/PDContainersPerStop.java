/*
 * Maps ContainersPerStop records, which link a stop, a distribution point and a transport article
 * with a sticker count and a remark, to the CONTAINERSPERSTOP table. The constructor fills the
 * inherited statement fields from private static builders, including a select-for-update of the
 * user and timestamp columns. Both create and store delegate to createOrStore, which binds the
 * shared columns once and adds the ID first for inserts or last for updates. Besides the generic
 * collection and single-row loads, three queries serve specific needs: the ten newest records for
 * a distribution point with route details, records not yet tied to a packing note, and the sticker
 * sum tied to one packing note.
 */
package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.ContainersPerStop;
import obvatia.bl.delivery.Route;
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
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContainersPerStop extends PersistenceDelegate<ContainersPerStop> implements IPDContainersPerStop
{
  public PDContainersPerStop()
  {
    // Each statement string comes from a static builder. The column orders in LOAD and STORE must
    // match the reads in loadInfo and the binding in createOrStore.
    CREATE = getSQLInsert();
    STORE = getSQLUpdate();
    REMOVE = getSQLDelete();
    LOAD = getSQLSelectOneRecord();
    LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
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
      // getSQLSelectAll ends in where 0=0, so a filter clause can be appended with AND. No ORDER
      // BY is added, so the row order is left to the database.
      String sqlStatement = getSQLSelectAll();
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null)
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      stmt = con.prepareStatement(sqlStatement);
      if (sqlWhere != null)
        doBindVariables(stmt, sc);

      rs = stmt.executeQuery();
      al = new ArrayList(rs.getFetchSize());
      while (rs.next())
      {
        long id = rs.getLong(1);
        // Reading starts at column 2 because column 1, the ID, was read above. The order follows
        // getSQLSelectAll, where NUMBERSTICKERS precedes REMARK.
        int index = 1;
        index++;// skip the ID column
        ContainersPerStop containersPerStop = new ContainersPerStop(id);
        // The stop, distribution point and transport article are created holding only their IDs.
        containersPerStop.setStop(new Stop(rs.getLong(index++)));
        containersPerStop.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
        containersPerStop.setTransportArticle(new TransportArticle(rs.getLong(index++)));
        containersPerStop.setNumberStickers(rs.getLong(index++));

        String str = rs.getString(index++);
        // The remark is set even when the column is NULL, unlike in loadInfo.
        containersPerStop.setRemark(str);
        containersPerStop.setSystemUserID(rs.getLong(index++));
        containersPerStop.setTimestamp(rs.getTimestamp(index++));

        al.add(containersPerStop);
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

  @Override
  public void loadInfo(PreparedStatement stmt, ContainersPerStop containersPerStop) throws Exception
  {
    int index = 1;
    ResultSet rs = null;
    try
    {
      stmt.setLong(1, containersPerStop.getID());
      rs = stmt.executeQuery();
      if (!rs.next())
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      // The order here follows getSQLSelectOneRecord, where REMARK precedes NUMBERSTICKERS, the
      // reverse of the collection query.
      index = 2;//skip the ID column
      containersPerStop.setStop(new Stop(rs.getLong(index++)));
      containersPerStop.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
      containersPerStop.setTransportArticle(new TransportArticle(rs.getLong(index++)));
      String str = rs.getString(index++);
      // On NULL the object's existing remark is left unchanged.
      if (!rs.wasNull())
        containersPerStop.setRemark(str);
      containersPerStop.setNumberStickers(rs.getLong(index++));
      containersPerStop.setSystemUserID(rs.getLong(index++));

      containersPerStop.setTimestamp(rs.getTimestamp(index++));
    }
    finally
    {
      if (rs != null)
        rs.close();
    }
  }

  @Override
  public void loadDetails(ContainersPerStop containersPerStop) throws ServerArchipelException
  {
  }

  /**
   * Binds the same seven values for insert and update; the INSERT and UPDATE strings list their
   * columns in the same order, so one binding sequence serves both. For a create, the new ID takes
   * parameter 1 and the values run from 2 to 8. For a store, the values run from 1 to 7 and the ID
   * fills the WHERE placeholder at 8. Returns the new ID for a create and 0 for a store.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
  {
    long id = 0;
    int index = 1;
    ContainersPerStop containersPerStop = (ContainersPerStop) po;

    if (createOperation)
    {
      try
      {
        id = getTableNextID(Transaction.getConnection(), "CONTAINERSPERSTOP");
      }
      catch (Exception ex)
      {
        // Any failure while fetching the next ID is rethrown as an SQLException with a message
        // from the resource bundle.
        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
      }
      // The ID is set on the object before the insert runs.
      containersPerStop.setID(id);

      stmt.setLong(1, containersPerStop.getID());
      index++;
    }
    stmt.setLong(index++, containersPerStop.getStop().getID());
    stmt.setLong(index++, containersPerStop.getDistributionPoint().getID());
    stmt.setLong(index++, containersPerStop.getTransportArticle().getID());
    // A null remark is bound as a typed VARCHAR NULL.
    if (containersPerStop.getRemark() == null)
      stmt.setNull(index++, java.sql.Types.VARCHAR);
    else
      stmt.setString(index++, containersPerStop.getRemark());
    stmt.setLong(index++, containersPerStop.getNumberStickers());
    stmt.setLong(index++, sysUserID);
    // The stored timestamp is the current server time, not the object's own value.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    if (!createOperation)
      stmt.setLong(index++, po.getID());
    int rows = stmt.executeUpdate();

    // Only updates check the row count; zero rows means no record had this ID.
    if (!createOperation)
      if (rows == 0)
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

    return id;
  }
  @Override
  public long create(PreparedStatement stmt, ContainersPerStop po, long sysUserID) throws Exception
  {
    return createOrStore(stmt, po, sysUserID, true);
  }

  @Override
  public void store(PreparedStatement stmt, ContainersPerStop po, long sysUserID) throws Exception
  {
    createOrStore(stmt, po, sysUserID, false);
  }

  private static String getSQLSelectAll()
  {
    String sql = new String();
    sql = "select CONTAINERSPERSTOP_ID, STOP_ID, DISTRIBUTIONPOINT_LINK_ID, TRANSPORTARTICLE_ID, NUMBERSTICKERS, REMARK, SYSTEMUSER_ID, TIMESTAMP from CONTAINERSPERSTOP where 0=0";
    return sql;
  }

  private static String getSQLSelectOneRecord()
  {
    String sql = new String();
    sql = "select CONTAINERSPERSTOP_ID, STOP_ID, DISTRIBUTIONPOINT_LINK_ID, TRANSPORTARTICLE_ID, REMARK, NUMBERSTICKERS, SYSTEMUSER_ID, TIMESTAMP from CONTAINERSPERSTOP where CONTAINERSPERSTOP_ID = ?";
    return sql;
  }

  private static String getSQLInsert()
  {
    String sql = new String();
    // The insert lists eight columns, so eight placeholders are requested.
    sql = "insert into CONTAINERSPERSTOP"
          + " (CONTAINERSPERSTOP_ID, STOP_ID, DISTRIBUTIONPOINT_LINK_ID, TRANSPORTARTICLE_ID, REMARK, NUMBERSTICKERS, SYSTEMUSER_ID, TIMESTAMP)"
          + " values ( " + getParams(8) + " )";
    return sql;
  }

  private static String getSQLUpdate()
  {
    String sql = new String();
    sql = "update CONTAINERSPERSTOP set STOP_ID = ?, DISTRIBUTIONPOINT_LINK_ID = ?, TRANSPORTARTICLE_ID = ?, REMARK = ?, NUMBERSTICKERS = ?,   SYSTEMUSER_ID = ?, TIMESTAMP = ?"
          + " where CONTAINERSPERSTOP_ID = ? ";
    return sql;
  }

  private static String getSQLDelete()
  {
    String sql = new String();
    sql = "delete from CONTAINERSPERSTOP where CONTAINERSPERSTOP_ID = ? ";
    return sql;
  }

  private static String getLockAndGetUpdateInfo()
  {
    String sql;
    // FOR UPDATE locks the selected row until the surrounding transaction ends.
    sql = "select SYSTEMUSER_ID, TIMESTAMP from CONTAINERSPERSTOP where CONTAINERSPERSTOP_ID = ? for update ";
    return sql;
  }

  @Override
  public ArrayList getAllContainersPerStopForGrid(long distributionPointID) throws ServerArchipelException
  {
    Connection con = null;
    int index;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    try
    {
      con = Transaction.getConnection();
      stmt = null;
      rs = null;
      // The inner query sorts by ID, highest first, and the outer rownum limit then keeps ten
      // rows. Applying rownum at the same level as the ORDER BY would cut the rows before sorting.
      // The join to systemuser adds no columns but drops records whose user row is absent.
      String sqlStatement =
      "  select * from (select cps.containersperstop_id," +
      "          r.routenumber," +
      "          r.description," +
      "          rc.drivingdate," +
      "          s.stopnumber," +
      "          cps.numberstickers," +
      "          cps.remark," +
      "          ta.code, " + getCFsDescriptionSubSelect("ta.transportarticle_id", "transportarticle") +
      ",          cps.systemuser_id," +
      "          cps.timestamp" +
      "     from stop s, route r, routecontrol rc," +
      "          containersperstop cps, transportarticle ta," +
      "          systemuser su" +
      "    where s.routecontrol_id = rc.routecontrol_id" +
      "     and rc.route_id = r.route_id " +
      "     and cps.stop_id = s.stop_id " +
      "     and cps.transportarticle_id = ta.transportarticle_id " +
      "     and cps.distributionpoint_link_id = ? " +
      "     and su.systemuser_id = cps.systemuser_id " +
      "    order by cps.containersperstop_id desc) where rownum <= 10 ";
      stmt = con.prepareStatement(sqlStatement);
      index = 1;
      // Two values are bound although the literal text shows one placeholder. The description
      // subselect comes earlier in the text, so it takes the current language ID as parameter 1,
      // and the distribution point ID is parameter 2.
      stmt.setLong(index++, getSession().getCurrentLanguage().getID());
      stmt.setLong(index++, distributionPointID);
      rs = stmt.executeQuery();
      al = new ArrayList(rs.getFetchSize());

      while (rs.next())
      {
        index = 1;
        ContainersPerStop cps = new ContainersPerStop(rs.getLong(index++));
        // The stop, route control, route and transport article are shells without IDs, holding
        // only the display fields read below.
        cps.setStop(new Stop());
        cps.getStop().setRouteControl(new RouteControl());
        cps.getStop().getRouteControl().setRoute(new Route());
        cps.setTransportArticle(new TransportArticle());
        cps.getStop().getRouteControl().getRoute().setRouteNumber(rs.getInt(index++));
        cps.getStop().getRouteControl().getRoute().setDescription(rs.getString(index++));
        cps.getStop().getRouteControl().setDrivingDate(rs.getDate(index++));
        cps.getStop().setStopNumber(rs.getInt(index++));
        cps.setNumberStickers(rs.getInt(index++));
        String str = rs.getString(index++);
        if (!rs.wasNull())
          cps.setRemark(str);
        cps.getTransportArticle().setCode(rs.getString(index++));
        // The description column is read as the text for the current session language and is added
        // as a description in that language.
        cps.getTransportArticle().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(index++)));
        cps.setSystemUserID(rs.getLong(index++));
        cps.setTimestamp(rs.getTimestamp(index++));
        al.add(cps);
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

  @Override
  public List<ContainersPerStop> getContainersPerStopNotLinkedToPN(long stopID, long distribPointID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    String sqlStatement = null;
    // The list starts empty, so a query with no matches returns an empty list.
    List<ContainersPerStop> res = new ArrayList<ContainersPerStop>();
    ResultSet rs = null;
    try
    {
      // Selects the records for one stop and distribution point that have no row in
      // CONTAINERSPERPNSTOP. Only the ID and the sticker count are filled.
      sqlStatement = "select CSPS.CONTAINERSPERSTOP_ID, CSPS.NUMBERSTICKERS\r\n" +
      "          from CONTAINERSPERSTOP CSPS\r\n" +
      "         where CSPS.STOP_ID = ?\r\n" +
      "           and CSPS.DISTRIBUTIONPOINT_LINK_ID = ?\r\n" +
      "\t\t\t\t\t\tand not exists\r\n" +
      "         \t(select 1\r\n" +
      "               from CONTAINERSPERPNSTOP CPNS\r\n" +
      "               where CPNS.CONTAINERSPERSTOP_ID = CSPS.CONTAINERSPERSTOP_ID)";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, stopID);
      stmt.setLong(2, distribPointID);
      rs = stmt.executeQuery();
      ContainersPerStop cps;
      while (rs.next())
      {
        cps = new ContainersPerStop(rs.getLong(1));
        cps.setNumberStickers(rs.getLong(2));
        res.add(cps);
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
    return res;
  }

  @Override
  public long getNumberOfColliLinkedToPN(long stopID, long distribPointID, long pnID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    String sqlStatement = null;
    ResultSet rs = null;
    try
    {
      // SUM without GROUP BY yields one row even when nothing matches, with a NULL sum that
      // getLong reads as 0. For example, linked records with 3 and 5 stickers give 8.
      sqlStatement = 
      "select sum(CSPS.NUMBERSTICKERS)\r\n" +
      "  from CONTAINERSPERSTOP CSPS\r\n" +
      "  join CONTAINERSPERPNSTOP CPNS\r\n" +
      "    on CPNS.CONTAINERSPERSTOP_ID = CSPS.CONTAINERSPERSTOP_ID\r\n" +
      " where CSPS.STOP_ID = ?\r\n" +
      "   and CSPS.DISTRIBUTIONPOINT_LINK_ID = ?\r\n" +
      "   and CPNS.PACKINGNOTE_ID = ?\r\n";
      
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, stopID);
      stmt.setLong(idx++, distribPointID);
      stmt.setLong(idx, pnID);
      rs = stmt.executeQuery();
      
      if(!rs.next())
        return 0;
      return rs.getLong(1);
    }
    catch (Exception e)
    {
      // If the handler returns instead of throwing, execution continues to the final return of 0.
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
    return 0;
  }
}
