/*
 * Maps ROUTECONTROLCONTAINER rows, which have no id of their own: the object's id holds its route
 * control, and a row is identified by route control plus container. create writes the route
 * control id into the first slot and lets bindFields fill the rest. store binds the same fields
 * and then both key columns. Every read goes through readRow into readDataIntoObject in COLUMNS
 * order. The two lookups answer whether a container sits on another route control and fetch one
 * row by its composite key.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.RouteControlContainer;
import obvatia.bl.delivery.Container;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * ROUTECONTROLCONTAINER rows: the containers scanned for a route control (keyed by route control and
 * container), with their status.
 *
 * Methods that throw UnsupportedOperationException("... not written yet") have no caller in the
 * build yet.
 */
@Repository
@Scope("prototype")
public class PDRouteControlContainer extends PersistenceDelegate<RouteControlContainer> implements IPDRouteControlContainer {

  static final String COLUMNS = "ROUTECONTROL_ID, STATUS, CONTAINER_ID, SYSTEMUSER_ID, TIMESTAMP";
  private static final String SELECT = "select " + COLUMNS + " from ROUTECONTROLCONTAINER ";

  public PDRouteControlContainer() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "ROUTECONTROLCONTAINER";
    CREATE = "insert into ROUTECONTROLCONTAINER (" + COLUMNS + ") values (" + getParams(5) + ")";
    STORE = "update ROUTECONTROLCONTAINER set STATUS = ?, CONTAINER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTECONTROL_ID = ? and CONTAINER_ID = ?";
    // These statements are keyed by route control alone, so REMOVE and LOAD reach every container
    // row of that route control.
    REMOVE = "delete from ROUTECONTROLCONTAINER where ROUTECONTROL_ID = ?";
    LOAD = SELECT + "where ROUTECONTROL_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ROUTECONTROLCONTAINER where ROUTECONTROL_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, RouteControlContainer po, long sysUserID, int i) throws SQLException {
    // Binds STATUS, CONTAINER_ID, SYSTEMUSER_ID and TIMESTAMP in that order. Called from create at
    // position 2 it fills insert slots 2 to 5; called from store at 1 it returns 5.
    stmt.setInt(i++, po.getStatus());
    setRef(stmt, i++, po.getContainer());
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  @Override
  public long create(PreparedStatement stmt, RouteControlContainer po, long sysUserID) throws Exception {
    // keyed by the route control (the object's id) and the container
    long newID = po.getID();
    po.setID(newID);
    stmt.setLong(1, newID);
    bindFields(stmt, po, sysUserID, 2);
    stmt.executeUpdate();
    return newID;
  }

  @Override
  public void store(PreparedStatement stmt, RouteControlContainer po, long sysUserID) throws Exception {
    // bindFields fills set slots 1 to 4 and returns 5, so the route control id goes to slot 5 and
    // the container to slot 6. The container is both written and matched, so the update only
    // reaches the row that already has this container.
    int i = bindFields(stmt, po, sysUserID, 1);
    stmt.setLong(i++, po.getID());
    setRef(stmt, i, po.getContainer());
    // Zero updated rows means the pair has no row. That case is raised as an SQLException whose
    // vendor code is ExceptionHandlerServer.NO_DATA_FOUND.
    if (stmt.executeUpdate() == 0) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
  }

  @Override
  public int readDataIntoObject(ResultSet rs, RouteControlContainer po, int i) throws SQLException {
    po.setID(rs.getLong(i++));
    po.setStatus(rs.getInt(i++));
    long containerID = rs.getLong(i++);
    // A container id of 0 or below becomes no container; getLong also returns 0 for SQL NULL.
    po.setContainer(containerID > 0 ? new Container(containerID) : null);
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  private RouteControlContainer readRow(ResultSet rs) throws SQLException {
    RouteControlContainer po = new RouteControlContainer();
    readDataIntoObject(rs, po, 1);
    return po;
  }

  private ArrayList<RouteControlContainer> rows(String where, Object... params) throws ServerArchipelException {
    return rows(SELECT + where, this::readRow, params);
  }

  @Override
  public ArrayList<RouteControlContainer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String where = getSQLWhere(sc);
    // A null where from getSQLWhere means no filter; rows come back ordered by route control.
    return rows(SELECT + (where == null ? "" : "where " + where) + " order by ROUTECONTROL_ID", sc, this::readRow);
  }

  /**
   * firstRow yields null when nothing matches, and any matching row maps to TRUE.
   */
  @Override
  public boolean existsRouteControlContainerForOtherRouteControl(long id, long id1) throws ServerArchipelException {
    // whether the container (first argument) is on another route control than the second argument
    return firstRow("select 1 from ROUTECONTROLCONTAINER where CONTAINER_ID = ? and ROUTECONTROL_ID <> ?", rs -> Boolean.TRUE, id, id1) != null;
  }

  @Override
  public obvatia.bl.billing.RouteControlContainer getRouteControlContainer(long routeControlID, long containerID) throws ServerArchipelException {
    // The private rows appends this fragment to SELECT, which ends in a space. The first match is
    // returned, or null when the pair has no row.
    ArrayList<RouteControlContainer> l = rows("where ROUTECONTROL_ID = ? and CONTAINER_ID = ?", routeControlID, containerID);
    return l.isEmpty() ? null : l.get(0);
  }

}
