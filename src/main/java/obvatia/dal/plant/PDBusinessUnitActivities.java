/*
 * Persists the link between a business unit and an activity in BUSINESSUNITACTIVITIES, keyed by
 * the pair businessunit_id and activity_id; each row also names the business unit that invoices
 * the activity. The constructor hands the insert, update and delete SQL to PDPOChild, and create,
 * store and remove bind their parameters for it. The hooks actionsAfterCreatePO and
 * actionsAfterStore then write the nested internal BU activities through genericStoreAll. Reads
 * join the activity and invoicing business unit tables, adding descriptions through the
 * description helper and internal activities through IPDInternalBUActivities. Connections come
 * from Transaction, and errors go to ExceptionHandlerServer.
 */
package obvatia.dal.plant;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.BusinessUnitActivities;
import obvatia.bl.product.Activity;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDPOChild;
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
public class PDBusinessUnitActivities extends PDPOChild<BusinessUnitActivities>
  implements IPDBusinessUnitActivities
{
  @Autowired
  private IPDInternalBUActivities pdInternalBUActivities;

  @Autowired
  public PDBusinessUnitActivities(DescriptionObjectPDHelper pdDescriptionObject)
  {
    // Parameter order is fixed by these strings. Insert takes bu, activity, user, timestamp,
    // invoicing bu. Update sets user, timestamp, invoicing bu, then matches bu and activity.
    // Delete matches bu and activity.
    super("insert into BUSINESSUNITACTIVITIES (businessunit_id, activity_id, systemuser_id, timestamp, invoicedbybusinessunit_id) values (?, ?, ?, ?, ?)", "update BUSINESSUNITACTIVITIES set systemuser_id = ?, timestamp = ?, invoicedbybusinessunit_id = ?   where  businessunit_id = ? and  activity_id = ?", "delete from BUSINESSUNITACTIVITIES where businessunit_id = ? and activity_id = ?");

    this.pdDescr = pdDescriptionObject;
  }
  /**
   * Bound to ACTIVITY_DESC in initialize after construction; loadAll reads each activity's
   * descriptions through it.
   */
  private final DescriptionObjectPDHelper pdDescr;

  @PostConstruct
  public void initialize()
  {
    // Must run before loadAll calls loadDescriptions on the helper.
    this.pdDescr.initialize("ACTIVITY_DESC");
  }

  /**
   * Inner joins drop any link whose activity or invoicing business unit row is missing. Each
   * returned row also triggers a description load and an internal-activities query. If the handler
   * returns after an SQLException, null is returned instead of a list.
   */
  public ArrayList<BusinessUnitActivities> loadAll(long parentID)
    throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();

    PreparedStatement stmtLoadAll = null;
    ResultSet rs = null;
    try
    {
      String loadAllopt = "select bua.activity_id, bua.systemuser_id, bua.timestamp, \n       bua.invoicedbybusinessunit_id, invoiceBU.code, invoiceBU.description \n\t\t\t\t,a.code, a.active, a.legacyactivitycode \nfrom businessunitactivities bua, businessunit invoiceBU, activity a \nwhere bua.invoicedbybusinessunit_id = invoiceBU.businessunit_id and \n\t\t\t bua.activity_id = a.activity_id and \n      bua.businessunit_id = ? ";

      stmtLoadAll = con.prepareStatement(loadAllopt);

      stmtLoadAll.setLong(1, parentID);

      rs = stmtLoadAll.executeQuery();

      ArrayList objectList = new ArrayList();
      while (rs.next())
      {
        // Columns are read in select order through the running index i, from activity_id at 1 to
        // legacyactivitycode at 9.
        int i = 1;
        BusinessUnitActivities bua = new BusinessUnitActivities(rs.getLong(i++));
        bua.setSystemUserID(rs.getLong(i++));
        bua.setTimestamp(rs.getTimestamp(i++));
        bua.setInvoicedbyBussinesUnit(new BusinessUnit(rs.getLong(i++)));
        bua.getInvoicedbyBussinesUnit().setCode(rs.getString(i++));
        bua.getInvoicedbyBussinesUnit().setDescription(rs.getString(i++));

        bua.setCode(rs.getString(i++));
        // Active is true only for the exact string "Y"; null or any other value gives false.
        bua.setActive("Y".equals(rs.getString(i++)));
        bua.setLegacyActivityCode(rs.getString(i++));

        bua.setAllDescriptions(this.pdDescr.loadDescriptions(bua.getID()));
        // Internal activities are filtered by this activity and the parent business unit id.
        bua.setInternalBUActivities(this.pdInternalBUActivities.getAllInternalBUActivitiesForActivityAndBU(bua.getID(), parentID));

        objectList.add(bua);
      }

      return objectList;
    }
    catch (SQLException sqle)
    {
      ExceptionHandlerServer.handle(sqle);
      return null;
    }
    finally
    {
      // Only the result set and statement are closed; the Transaction connection stays open.
      DbUtils.close(rs, stmtLoadAll);
    }
  }

  /**
   * The activity part is filled by genericLoad with Activity.class, and invoicing BU info is
   * loaded only when that unit is set. Any exception, including ServerArchipelException, goes to
   * the handler.
   */
  public void load(BusinessUnitActivities bua) throws ServerArchipelException
  {
    try
    {
      genericLoad(bua, Activity.class);
      if (bua.getInvoicedbyBussinesUnit() != null)
        genericLoadInfo(bua.getInvoicedbyBussinesUnit());
      SelectionCriteria selectionCriteria = new SelectionCriteria();

      // Passes -1L as the business unit id, whereas loadAll passes the real parentID.
      bua.setInternalBUActivities(this.pdInternalBUActivities.getAllInternalBUActivitiesForActivityAndBU(bua.getID(), -1L));
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
  }

  /**
   * Returns null when no link exists for the pair; only the first row is used. Note that the SQL
   * binds the business unit first, although the method takes the activity id first.
   */
  public PersistentObject loadBUA(long activityId, long buID)
    throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();

    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = con.prepareStatement("SELECT bua.invoicedbybusinessunit_id, bu.code, bu.description  FROM businessunitactivities bua, businessunit bu  where bua.invoicedbybusinessunit_id=bu.businessunit_id and bua.businessunit_id=? and bua.activity_id=? ");

      stmt.setLong(1, buID);
      stmt.setLong(2, activityId);

      rs = stmt.executeQuery();

      if (rs.next()) {
        BusinessUnitActivities bua = new BusinessUnitActivities(activityId);
        genericLoad(bua, Activity.class);
        bua.setInvoicedbyBussinesUnit(new BusinessUnit(rs.getLong(1)));
        bua.getInvoicedbyBussinesUnit().setCode(rs.getString(2));
        bua.getInvoicedbyBussinesUnit().setDescription(rs.getString(3));
        return bua;
      }

      return null;
    }
    catch (Exception e)
    {
      // The handler also receives the session user's name.
      ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName());

      return null; } finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Returns the activity id, because the row key is the business unit and activity pair rather
   * than a generated id.
   */
  protected long create(PreparedStatement stmt, long parentID, BusinessUnitActivities bua, long sysUserID)
    throws SQLException
  {

    java.sql.Timestamp sysDate = new java.sql.Timestamp(System.currentTimeMillis());

    stmt.setLong(1, parentID);
    stmt.setLong(2, bua.getID());
    stmt.setLong(3, sysUserID);
    stmt.setTimestamp(4, sysDate);
    // The invoicing business unit must be set, or this line throws NullPointerException.
    stmt.setLong(5, bua.getInvoicedbyBussinesUnit().getID());
    stmt.execute();

    return bua.getID();
  }

  protected void store(PreparedStatement stmt, long parentID, BusinessUnitActivities bua, long sysUserID)
    throws SQLException
  {

    java.sql.Timestamp sysDate = new java.sql.Timestamp(System.currentTimeMillis());

    int rows = 0;

    int index = 1;
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, sysDate);
    stmt.setLong(index++, bua.getInvoicedbyBussinesUnit().getID());
    stmt.setLong(index++, parentID);
    stmt.setLong(index++, bua.getID());

    rows = stmt.executeUpdate();

    // An update that matches no row becomes an SQLException with NO_DATA_FOUND, so storing a
    // missing link fails instead of passing silently.
    if (rows == 0)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
  }

  /**
   * Runs the STORE update on its own statement, with actionsBeforeStore before it and
   * actionsAfterStore after it, so internal activities are saved too.
   */
  public void storeBusinessUnitActivities(BusinessUnitActivities po, long parentID)
    throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    long sysUserID = getSysUserID();

    try
    {
      stmt = con.prepareStatement(STORE);

      actionsBeforeStore(po);
      store(stmt, parentID, po, sysUserID);
      actionsAfterStore(po);
    }
    catch (SQLException sqle)
    {
      ExceptionHandlerServer.handle(sqle);
    }
    finally
    {
      DbUtils.close(stmt);
    }
  }

  protected void actionsAfterCreatePO(BusinessUnitActivities obj) throws ServerArchipelException
  {
    // The activity id, obj.getID(), is the parent id for the nested internal activities.
    genericStoreAll(obj.getID(), obj.getInternalBUActivities());
  }

  protected void actionsAfterStore(BusinessUnitActivities obj)
    throws ServerArchipelException
  {
    genericStoreAll(obj.getID(), obj.getInternalBUActivities());
  }

  protected String getErrorMessage(PersistentObject po)
  {
    BusinessUnitActivities bua = (BusinessUnitActivities)po;
    // Identifies the link by its activity code, for example "BusinessUnitActivity A1".
    return "BusinessUnitActivity " + bua.getCode();
  }

  protected long getParentID(PersistentObject po)
  {
    BusinessUnitActivities bua = (BusinessUnitActivities)po;
    // Returns the activity id, not the business unit id.
    return bua.getID();
  }

  protected void remove(PreparedStatement stmt, long parentID, BusinessUnitActivities po)
    throws SQLException
  {
    stmt.setLong(1, parentID);
    stmt.setLong(2, po.getID());

    int result = stmt.executeUpdate();
    // Deleting a link that does not exist throws SQLException with NO_DATA_FOUND.
    if (result < 1)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
  }

  public void removeBusinessUnitActivities(long parentID, long activityID)
    throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try
    {
      stmt = con.prepareStatement(REMOVE);
      stmt.setLong(1, parentID);
      stmt.setLong(2, activityID);

      // A zero-row delete raises an SQLException, which the catch below hands to the handler.
      int rows = stmt.executeUpdate();

      if (rows == 0)
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close(stmt);
    }
  }

  /**
   * Returns Activity objects rather than BusinessUnitActivities, ordered by activity code, each
   * carrying one description in the session's current language.
   */
  public ArrayList getAllBusinessUnitActivities(long businessUnitID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    ArrayList al = null;

    try
    {
      String sqlStatement = "select A.ACTIVITY_ID, B.CODE, " + PDPOChild.getCFsDescriptionSubSelect("A.ACTIVITY_ID", "ACTIVITY") + " from BUSINESSUNITACTIVITIES A, ACTIVITY B where A.ACTIVITY_ID = B.ACTIVITY_ID AND A.BUSINESSUNIT_ID = ? ORDER BY B.CODE ";

      stmt = con.prepareStatement(sqlStatement);

      // Binding the language at position 1 and the business unit at 2 relies on the description
      // subselect placing its placeholder before BUSINESSUNIT_ID = ?.
      stmt.setLong(1, getSession().getCurrentLanguage().getID());
      stmt.setLong(2, businessUnitID);

      rs = stmt.executeQuery();

      // getFetchSize is only a driver hint used as the initial capacity, not the number of rows.
      al = new ArrayList(rs.getFetchSize());

      while (rs.next())
      {
        long activityID = rs.getLong(1);
        Activity activity = new Activity(rs.getLong(1));
        activity.setCode(rs.getString(2));
        activity.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(3)));

        al.add(activity);
      }
      return al;
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
      return null;
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Returns true when at least one link row exists. If the handler returns after an SQLException,
   * the result stays false.
   */
  public boolean existsBUActivityForBUandActivity(long businessUnitID, long activityID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    boolean result = false;
    try
    {
      String sqlStatement = "select 1\n  from BUSINESSUNITACTIVITIES BUA\n where BUA.ACTIVITY_ID = ?\n   and BUA.BUSINESSUNIT_ID = ? ";
      stmt = con.prepareStatement(sqlStatement);

      int idx = 1;
      stmt.setLong(idx++, activityID);
      // idx is 2 here after the single increment above.
      stmt.setLong(idx, businessUnitID);

      rs = stmt.executeQuery();

      result = rs.next();
    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }return result;
  }
}
