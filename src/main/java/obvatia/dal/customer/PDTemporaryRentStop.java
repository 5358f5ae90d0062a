/*
 * Reads and writes TEMPORARYRENTSTOP rows, each a child of a standard delivery line, on the JDBC
 * connection from Transaction.getConnection(). Static builders supply the select, insert, update
 * and delete SQL, and the last three go to the superclass constructor. readDataIntoObject and load
 * map columns in select order, while createOrStore binds parameters in the column order of the
 * insert or update text, so column lists and binding code must change together.
 * allDatesFortemporaryRentStopForRent runs a filtering join through getAllTemporaryRentStop and
 * then expands each matching stop into days clipped to the requested range. Caught exceptions are
 * passed to ExceptionHandlerServer.handle.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryRentStop;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * <p>Title: PDTemporaryRentStop</p>
 * <p>Description: className ends with PD:PersistenceDelegate - works
 * only with the persistence layer</p>
 */
@Repository
public final class PDTemporaryRentStop extends PDPOChild<TemporaryRentStop>
                                   implements IPDTemporaryRentStop
{

  /**
   * Built once when the class loads and used only by load(), which binds the row's own ID as its
   * single parameter.
   */
  private static final String LOAD = getSQLSelectOneRecord();
  public PDTemporaryRentStop ()
  {
    // TABLE_FIELDS lists the same twelve columns in the same order that readDataIntoObject reads
    // them.
    super (getSQLInsert(), getSQLUpdate(), getSQLDelete());
    TABLE_FIELDS = "TEMPORARYRENTSTOP_ID, "+
                   "STANDARDDELIVERYLINE_ID, "+
                      "       TEMPORARYSTOPSTARTWEEK, TEMPORARYSTOPENDWEEK, "+
                      "       TEMPSTOPSTARTWEEKFORYEAR, TEMPSTOPENDWEEKFORYEAR, "+
                      "       TEMPORARYSTOPSTARTYEAR, TEMPORARYSTOPENDYEAR, "+
                      "       STARTDATE, ENDDATE, "+
                   "       SYSTEMUSER_ID, TIMESTAMP ";


  }

  /**
   * Reads twelve consecutive columns starting at index and returns the position just after the
   * last one, e.g. index 1 returns 13, so a caller can keep reading further columns of the same
   * row.
   */
  @Override
  public int readDataIntoObject(ResultSet rs, TemporaryRentStop temporaryRentStop,
                                int index)
      throws SQLException
  {
    int i = index;

    temporaryRentStop.setID(rs.getLong(i++));
    // Only the parent's ID is available here, so the delivery line is a new StandardDeliveryLine
    // built from that ID alone.
    temporaryRentStop.setStandardDeliveryLine(new StandardDeliveryLine(rs.
      getLong(i++)));
    temporaryRentStop.setTemporaryStopStartWeek(rs.getInt(i++));
    temporaryRentStop.setTemporaryStopEndWeek(rs.getInt(i++));
    // TEMPSTOPSTARTWEEKFORYEAR feeds the start "YearWeek" property, the week paired with
    // TEMPORARYSTOPSTARTYEAR, unlike the plain start week read just above.
    temporaryRentStop.setTemporaryStopStartYearWeek(rs.getInt(i++));
    temporaryRentStop.setTemporaryStopEndYearWeek(rs.getInt(i++));
    temporaryRentStop.setTemporaryStopStartYear(rs.getInt(i++));
    temporaryRentStop.setTemporaryStopEndYear(rs.getInt(i++));
    // getDate yields null for an SQL NULL, and allDatesFortemporaryRentStopForRent only uses the
    // explicit date range when both dates are non-null.
    temporaryRentStop.setStartDate(rs.getDate(i++));
    temporaryRentStop.setEndDate(rs.getDate(i++));

    temporaryRentStop.setSystemUserID(rs.getLong(i++));
    temporaryRentStop.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  /**
   * Loads all the detail business objects that have a foreign key reference
   * to the parent business object using a one to many relationship
   * @ returns null if the query fails
   */
  @Override
  public ArrayList loadAll(long parentID) throws ServerArchipelException
  {
    // result stays null until the query has executed, so if ExceptionHandlerServer.handle returns
    // after a failure in prepare or execute, the caller gets null; no matching rows gives an empty
    // list.
    Connection con = Transaction.getConnection();
    PreparedStatement stmtLoadAll = null;
    ResultSet rs = null;
    ArrayList result = null;

    try
    {

      stmtLoadAll = con.prepareStatement(getSQLSelectAll());
      stmtLoadAll.setLong(1, parentID);
      rs = stmtLoadAll.executeQuery();
      result = new ArrayList();
      TemporaryRentStop temporaryRentStop = null;
      while (rs.next())
      {
        // The ID is needed first to construct the object; readDataIntoObject then reads column 1
        // again and sets the same ID.
        long id = rs.getLong(1);
        int index = 1;
        temporaryRentStop = new TemporaryRentStop(id);
        // Reading starts at column 1 because the select list begins with TEMPORARYRENTSTOP_ID; the
        // returned next index is not needed.
        readDataIntoObject(rs, temporaryRentStop, index);
        result.add(temporaryRentStop);
      }
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      try
      {
        // The result set is closed before its statement, and close failures go to the handler so
        // they do not escape the finally block.
        DbUtils.close(rs);
        if (stmtLoadAll != null)
        {
          stmtLoadAll.close();
        }
      }
      catch (Exception e1)
      {
        ExceptionHandlerServer.handle(e1);
      }
    }

    return result;

  }

  /**
   * Loads the detail business object and all the foreign references to
   * lookup objects using this business object
   */
  @Override
  public void load(TemporaryRentStop temporaryRentStop) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      int index = 1;
      stmt = con.prepareStatement(LOAD);
      stmt.setLong(1, temporaryRentStop.getID());
      // After binding the ID, index becomes 2 so reading starts at STANDARDDELIVERYLINE_ID and
      // skips the ID column the object already holds.
      index++;
      rs = stmt.executeQuery();
      // A missing row becomes an SQLException whose vendor code is NO_DATA_FOUND, caught below and
      // handed to ExceptionHandlerServer like any other failure.
      if (!rs.next())
      {
        throw new SQLException("",
                               "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
      temporaryRentStop.setStandardDeliveryLine(new StandardDeliveryLine(rs.
        getLong(index++)));
      temporaryRentStop.setTemporaryStopStartWeek(rs.getInt(index++));
      temporaryRentStop.setTemporaryStopEndWeek(rs.getInt(index++));
      temporaryRentStop.setTemporaryStopStartYearWeek(rs.getInt(index++));
      temporaryRentStop.setTemporaryStopEndYearWeek(rs.getInt(index++));
      temporaryRentStop.setTemporaryStopStartYear(rs.getInt(index++));
      temporaryRentStop.setTemporaryStopEndYear(rs.getInt(index++));
      temporaryRentStop.setStartDate(rs.getDate(index++));
      temporaryRentStop.setEndDate(rs.getDate(index++));
      temporaryRentStop.setSystemUserID(rs.getLong(index++));
      temporaryRentStop.setTimestamp(rs.getTimestamp(index++));
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      // Closes both the result set and the statement, whether the load succeeded or failed.
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * This function is used to create or store a business object
   */
  public long createOrStore(PreparedStatement stmt, long parentID,
                            PersistentObject po,
                            long sysUserID, boolean createOperation) throws
      SQLException
  {

    // id stays 0 on an update, so only an insert returns a meaningful new ID.
    long id = 0;

    TemporaryRentStop temporaryRentStop = (TemporaryRentStop) po;
    int index = 1;
    if (createOperation)
    {
      try
      {
        // A new row's key comes from getTableNextID for this table; any failure there is rethrown
        // as an SQLException carrying the localized msgFail_to_get_nextID text.
        id = getTableNextID(Transaction.getConnection(), "TEMPORARYRENTSTOP");
      }
      catch (Exception ex)
      {
        throw new SQLException(getResourceBundle().
                               getString("msgFail_to_get_nextID"));
      }
      temporaryRentStop.setID(id);
      // On insert the ID takes parameter 1 and the rest shift by one: ID, parent, six week and
      // year ints, two dates, user and timestamp fill all 12 placeholders.
      stmt.setLong(1, temporaryRentStop.getID());
      index++;
    }

    // The parent key comes from the parentID argument, not from the object's StandardDeliveryLine;
    // getParentID is where that value is read from the object.
    stmt.setLong(index++, parentID);

    stmt.setInt(index++, temporaryRentStop.getTemporaryStopStartWeek());
    stmt.setInt(index++, temporaryRentStop.getTemporaryStopEndWeek());
    stmt.setInt(index++, temporaryRentStop.getTemporaryStopStartYearWeek());
    stmt.setInt(index++, temporaryRentStop.getTemporaryStopEndYearWeek());
    stmt.setInt(index++, temporaryRentStop.getTemporaryStopStartYear());
    stmt.setInt(index++, temporaryRentStop.getTemporaryStopEndYear());
    // StartDate and EndDate are bound as they are; the read side treats the date range as present
    // only when both are non-null.
    stmt.setDate(index++, temporaryRentStop.getStartDate());
    stmt.setDate(index++, temporaryRentStop.getEndDate());

    stmt.setLong(index++, sysUserID);
    // The row's TIMESTAMP is the server's current time at write, not the timestamp held on the
    // object, and the object is not updated with it.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

    // On update nothing is bound before the parent, so parent is parameter 1, timestamp 11, and
    // the ID goes last as 12 for the where clause.
    if (!createOperation)
    {
      stmt.setLong(index++, po.getID());
    }

    // The affected row count is checked only for updates: zero rows, such as an ID with no row,
    // raises NO_DATA_FOUND.
    int rows = stmt.executeUpdate();
    if (!createOperation)
    {
      if (rows == 0)
      {
        throw new SQLException("",
                               "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
    }

    return id;
  }

  /**
   * This function is used to create a business object
   */
  @Override
  public long create(PreparedStatement stmt, long parentID,
                     TemporaryRentStop po,
                     long sysUserID) throws SQLException
  {

    // Inserts with createOperation true; the new ID is both returned and set on po.
    return createOrStore(stmt, parentID, po, sysUserID, true);
  }

  /**
   * This function is used to update a business object.
   */
  @Override
  public void store(PreparedStatement stmt, long parentID,
                    TemporaryRentStop po,
                    long sysUserID) throws SQLException
  {
    // Updates by ID; the 0 that createOrStore returns for updates is discarded.
    createOrStore(stmt, parentID, po, sysUserID, false);
  }

  /**
   * This function is used to get the parent business object ID
   */
  @Override
  public long getParentID(PersistentObject po)
  {
    TemporaryRentStop temporaryRentStop = (TemporaryRentStop) po;
    // Requires the object to have a StandardDeliveryLine set, since the parent ID is read from it.
    return temporaryRentStop.getStandardDeliveryLine().getID();
  }

  /**
   * This function returns a string containing information about a business
   * object.
   * Used to build meaningful error messages to users of the system
   * for auditing and for logging
   */
  @Override
  public String getErrorMessage(PersistentObject po)
  {

    TemporaryRentStop temporaryRentStop = (TemporaryRentStop) po;
    // Identifies the object only by its class label and ID, e.g. "TemporaryRentStop 42".
    return "TemporaryRentStop " + temporaryRentStop.getID();
  }

  /**
   * Creates SQL statement for loading all details of a particular business
   * object, i.e. an entire list of details of a master / detail relationship.
   */
  private static String getSQLSelectAll()
  {

    // Same column order as readDataIntoObject, filtered by the parent delivery line whose ID is
    // the single parameter.
    return "select TEMPORARYRENTSTOP_ID, "+
                   "STANDARDDELIVERYLINE_ID, "+
                      "       TEMPORARYSTOPSTARTWEEK, TEMPORARYSTOPENDWEEK, "+
                      "       TEMPSTOPSTARTWEEKFORYEAR, TEMPSTOPENDWEEKFORYEAR, "+
                      "       TEMPORARYSTOPSTARTYEAR, TEMPORARYSTOPENDYEAR, "+
                      "       STARTDATE, ENDDATE, "+
                   "       SYSTEMUSER_ID, TIMESTAMP "+
           "from TEMPORARYRENTSTOP where STANDARDDELIVERYLINE_ID = ? ";

  }

  /*
   Used to load a single detail item by its own ID.
   */
  private static String getSQLSelectOneRecord()
  {

    // Identical select list to getSQLSelectAll but keyed by the stop's own ID; its text is held in
    // LOAD.
    return "select TEMPORARYRENTSTOP_ID, "+
                   "STANDARDDELIVERYLINE_ID, "+
                      "       TEMPORARYSTOPSTARTWEEK, TEMPORARYSTOPENDWEEK, "+
                      "       TEMPSTOPSTARTWEEKFORYEAR, TEMPSTOPENDWEEKFORYEAR, "+
                      "       TEMPORARYSTOPSTARTYEAR, TEMPORARYSTOPENDYEAR, "+
                      "       STARTDATE, ENDDATE, "+
                   "       SYSTEMUSER_ID, TIMESTAMP "+
           "from TEMPORARYRENTSTOP where TEMPORARYRENTSTOP_ID = ?";

  }

  /**
   * This SQL statement is used for creating detail items
   */
  private static String getSQLInsert()
  {

    // getParams(12) supplies one placeholder per listed column, in the order createOrStore binds
    // them when createOperation is true.
    return "insert into TEMPORARYRENTSTOP "+
                   "     (TEMPORARYRENTSTOP_ID, "+
                   "STANDARDDELIVERYLINE_ID, "+
                      "      TEMPORARYSTOPSTARTWEEK, TEMPORARYSTOPENDWEEK, "+
                      "     TEMPSTOPSTARTWEEKFORYEAR, TEMPSTOPENDWEEKFORYEAR, "+
                      "      TEMPORARYSTOPSTARTYEAR, TEMPORARYSTOPENDYEAR, "+
                      "     STARTDATE, ENDDATE, "+
                   "      SYSTEMUSER_ID, TIMESTAMP) "+
             "values ( " +  getParams(12) + " )";
  }

  /**
   * This SQL statement is used for updating detail items
   */
  private static String getSQLUpdate()
  {

    // Eleven set placeholders plus the where-clause ID give twelve parameters, matching the update
    // binding order in createOrStore.
    return " update TEMPORARYRENTSTOP "+
       " set STANDARDDELIVERYLINE_ID = ?, "+
       "     TEMPORARYSTOPSTARTWEEK = ?, TEMPORARYSTOPENDWEEK = ?, "+
       "     TEMPSTOPSTARTWEEKFORYEAR = ?, TEMPSTOPENDWEEKFORYEAR = ?, "+
       "     TEMPORARYSTOPSTARTYEAR = ?, TEMPORARYSTOPENDYEAR = ?, "+
       "     STARTDATE = ?, ENDDATE = ?, "+
       "     SYSTEMUSER_ID = ?, TIMESTAMP = ? "+
       " where TEMPORARYRENTSTOP_ID = ? ";
  }

  private static String getSQLDelete()
  {

    // Its single parameter is the ID of the row to delete.
    return "delete from TEMPORARYRENTSTOP where TEMPORARYRENTSTOP_ID = ? ";

  }

  /**
   * The for update clause makes the database lock the selected row until the surrounding
   * transaction ends.
   */
  private static String getLockAndGetUpdateInfo()
  {

    return "select SYSTEMUSER_ID, TIMESTAMP from TEMPORARYRENTSTOP " +
      "where TEMPORARYRENTSTOP_ID = ? " + "for update ";
  }

  /**
   * Joins each stop through its delivery line, standard delivery, distribution point and product
   * list up to the department's customer, filters by the five IDs, and keeps only delivery lines
   * active in the range (DATEINACTIVE after startDate, DATEACTIVE on or before endDate). A stop
   * matches if it has both plain weeks set, or if its year-week dates or explicit dates overlap
   * the range. There are 25 parameters: 5 IDs, 2 activity dates, 12 for the year-week tests and 6
   * for the explicit dates.
   */
  private ArrayList getAllTemporaryRentStop(long customerID, long productID,
                                            long sizeDefID, long finMethID,
                                            long dipID,
                                            Date startDate, Date endDate) throws
      ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmtLoadAll = null;
    ResultSet rs = null;
    ArrayList result = null;

    // decode returns GetDateForWeekYear only when the sign of the four year and week values
    // multiplied is 1, e.g. all four above zero. Otherwise it returns the bound default,
    // getABSMinDate or getABSMaxDate, and the comparison runs against that. The three year-week
    // tests keep a stop whose start falls in startDate..endDate, whose end falls in it, or which
    // spans it; the explicit-date tests do the same.
    String sqlStatement =

        "SELECT TRS.TEMPORARYRENTSTOP_ID, " +
        "     TRS.TEMPORARYSTOPSTARTWEEK, TRS.TEMPORARYSTOPENDWEEK, " +
        "      TRS.TEMPSTOPSTARTWEEKFORYEAR, TRS.TEMPSTOPENDWEEKFORYEAR, " +
        "TRS.TEMPORARYSTOPSTARTYEAR, TRS.TEMPORARYSTOPENDYEAR, " +
        "       TRS.STARTDATE, TRS.ENDDATE " +
        "     FROM TEMPORARYRENTSTOP TRS, STANDARDDELIVERYLINE SDL, STANDARDDELIVERY SD, " +
        "      DISTRIBUTIONPOINT DIP, PRODUCTLISTPERDISTRIBPOINT PLPDP, DEPARTMENT DEP " +
        "    WHERE TRS.STANDARDDELIVERYLINE_ID = SDL.STANDARDDELIVERYLINE_ID AND " +
        "        SDL.STANDARDDELIVERY_ID = SD.STANDARDDELIVERY_ID AND " +
        "      SD.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID AND " +
        "      SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID AND " +
        "      PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID AND " +
        "      DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID AND " +
        "      DEP.CUSTOMER_ID = ? AND " +
        "      PLPDP.PRODUCT_ID = ? AND " +
        "      PLPDP.SIZEDEFINITION_ID = ? AND " +
        "      PLPDP.FINISHINGMETHOD_ID = ? AND " +
        "      PLPDP.DISTRIBUTIONPOINT_ID = ? AND " +
        "      SDL.DATEINACTIVE > ? AND SDL.DATEACTIVE <= ? AND " +
        "     ( (TRS.TEMPORARYSTOPSTARTWEEK > 0 " +
        " AND TRS.TEMPORARYSTOPENDWEEK > 0 " +
        " ) " +
        "     OR ((decode(Sign(TRS.TEMPORARYSTOPSTARTYEAR * TRS.TEMPSTOPSTARTWEEKFORYEAR * " +
        "TRS.TEMPORARYSTOPENDYEAR * TRS.TEMPSTOPENDWEEKFORYEAR),1, " +
        " GetDateForWeekYear(1, TRS.TEMPSTOPSTARTWEEKFORYEAR, TRS.TEMPORARYSTOPSTARTYEAR), ?) >= ? AND  " +
        "decode(Sign(TRS.TEMPORARYSTOPSTARTYEAR * TRS.TEMPSTOPSTARTWEEKFORYEAR * " +
        "TRS.TEMPORARYSTOPENDYEAR * TRS.TEMPSTOPENDWEEKFORYEAR),1, " +
        " GetDateForWeekYear(1, TRS.TEMPSTOPSTARTWEEKFORYEAR, TRS.TEMPORARYSTOPSTARTYEAR), ?) <= ?) " +
        "OR (decode(Sign(TRS.TEMPORARYSTOPSTARTYEAR * TRS.TEMPSTOPSTARTWEEKFORYEAR * " +
        "TRS.TEMPORARYSTOPENDYEAR * TRS.TEMPSTOPENDWEEKFORYEAR),1, " +
        " GetDateForWeekYear(1, TRS.TEMPSTOPENDWEEKFORYEAR, TRS.TEMPORARYSTOPENDYEAR), ?) >= ? AND  " +
        "decode(Sign(TRS.TEMPORARYSTOPSTARTYEAR * TRS.TEMPSTOPSTARTWEEKFORYEAR * " +
        "TRS.TEMPORARYSTOPENDYEAR * TRS.TEMPSTOPENDWEEKFORYEAR),1, " +
        " GetDateForWeekYear(1, TRS.TEMPSTOPENDWEEKFORYEAR, TRS.TEMPORARYSTOPENDYEAR), ?) <= ?) " +
        "OR (decode(Sign(TRS.TEMPORARYSTOPSTARTYEAR * TRS.TEMPSTOPSTARTWEEKFORYEAR * " +
        "TRS.TEMPORARYSTOPENDYEAR * TRS.TEMPSTOPENDWEEKFORYEAR),1, " +
        " GetDateForWeekYear(1, TRS.TEMPSTOPSTARTWEEKFORYEAR, TRS.TEMPORARYSTOPSTARTYEAR), ?) <= ? AND  " +
        "decode(Sign(TRS.TEMPORARYSTOPSTARTYEAR * TRS.TEMPSTOPSTARTWEEKFORYEAR * " +
        "TRS.TEMPORARYSTOPENDYEAR * TRS.TEMPSTOPENDWEEKFORYEAR),1, " +
        " GetDateForWeekYear(1, TRS.TEMPSTOPENDWEEKFORYEAR, TRS.TEMPORARYSTOPENDYEAR), ?) >= ?)) " +
        "     OR " +
        "        (TRS.STARTDATE IS NOT NULL AND TRS.ENDDATE IS NOT NULL AND " +
        "       ((TRS.STARTDATE >= ? AND TRS.STARTDATE <= ?) " +
        "         OR (TRS.ENDDATE >= ? AND TRS.ENDDATE <= ?) " +
        "         OR (TRS.STARTDATE <= ? AND TRS.ENDDATE >= ?)) " +
        ") " +
        "    )";

    try
    {
      stmtLoadAll = con.prepareStatement(sqlStatement);
      stmtLoadAll.setLong(1, customerID);
      stmtLoadAll.setLong(2, productID);
      stmtLoadAll.setLong(3, sizeDefID);
      stmtLoadAll.setLong(4, finMethID);
      stmtLoadAll.setLong(5, dipID);
      // Parameters 6 and 7 are the delivery-line activity bounds; from here, each decode default
      // is bound just before the range date it is compared with.
      int index = 6;
      stmtLoadAll.setDate(index++, startDate);
      stmtLoadAll.setDate(index++, endDate);

      // First test, start week inside the range: parameters 8 to 11.
      stmtLoadAll.setDate(index++, ABSDateUtils.getABSMinDate());
      stmtLoadAll.setDate(index++, startDate);
      stmtLoadAll.setDate(index++, ABSDateUtils.getABSMaxDate());
      stmtLoadAll.setDate(index++, endDate);

      // Second test, end week inside the range: parameters 12 to 15.
      stmtLoadAll.setDate(index++, ABSDateUtils.getABSMinDate());
      stmtLoadAll.setDate(index++, startDate);
      stmtLoadAll.setDate(index++, ABSDateUtils.getABSMaxDate());
      stmtLoadAll.setDate(index++, endDate);

      // Third test, stop spanning the range (start on or before startDate, end on or after
      // endDate): parameters 16 to 19.
      stmtLoadAll.setDate(index++, ABSDateUtils.getABSMaxDate());
      stmtLoadAll.setDate(index++, startDate);
      stmtLoadAll.setDate(index++, ABSDateUtils.getABSMinDate());
      stmtLoadAll.setDate(index++, endDate);

      // The last six, 20 to 25, are the explicit-date tests: start inside, end inside, then
      // spanning.
      stmtLoadAll.setDate(index++, startDate);
      stmtLoadAll.setDate(index++, endDate);
      stmtLoadAll.setDate(index++, startDate);
      stmtLoadAll.setDate(index++, endDate);
      stmtLoadAll.setDate(index++, startDate);
      stmtLoadAll.setDate(index++, endDate);

      rs = stmtLoadAll.executeQuery();
      result = new ArrayList();
      TemporaryRentStop temporaryRentStop = null;
      while (rs.next())
      {
        long id = rs.getLong(1);

        // Reading restarts at column 2 for each row, since column 1, the ID, is already read.
        index = 1;
        index++;
        temporaryRentStop = new TemporaryRentStop(id);
        // the query returns no parent or audit columns, so only the stop fields are read
        temporaryRentStop.setTemporaryStopStartWeek(rs.getInt(index++));
        temporaryRentStop.setTemporaryStopEndWeek(rs.getInt(index++));
        temporaryRentStop.setTemporaryStopStartYearWeek(rs.getInt(index++));
        temporaryRentStop.setTemporaryStopEndYearWeek(rs.getInt(index++));
        temporaryRentStop.setTemporaryStopStartYear(rs.getInt(index++));
        temporaryRentStop.setTemporaryStopEndYear(rs.getInt(index++));
        temporaryRentStop.setStartDate(rs.getDate(index++));
        temporaryRentStop.setEndDate(rs.getDate(index++));
        result.add(temporaryRentStop);
      }
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      try
      {
        DbUtils.close(rs);
        if (stmtLoadAll != null)
        {
          stmtLoadAll.close();
        }
      }
      catch (Exception e1)
      {
        ExceptionHandlerServer.handle(e1);
      }
    }

    return result;

  }

  /**
   * allDatesFortemporaryRentStopForRent
   * Return all days between start and end date on which a temporary rent
   * stop is defined for the matching standard delivery lines.
   * @param customerID long
   * @param productID long
   * @param sizeDefID long
   * @param finMethID long
   * @param dipID long
   * @param startDate Date
   * @param endDate Date
   * @return ArrayList
   * @throws ServerArchipelException
   */
  @Override
  public ArrayList allDatesFortemporaryRentStopForRent(long customerID,
     long productID, long sizeDefID, long finMethID, long dipID,
     Date startDate, Date endDate) throws
      ServerArchipelException
  {
    // Each stop is checked against all three kinds of period independently, not as alternatives,
    // so one stop can add days from several branches, and days are not de-duplicated across stops.
    ArrayList alltemporaryRentStops = getAllTemporaryRentStop(customerID,
        productID, sizeDefID, finMethID, dipID, startDate, endDate);

    ArrayList helperDates = new ArrayList();
    Date firstDateWeekStop = null;
    Date lastDateWeekStop = null;

    Iterator it = alltemporaryRentStops.iterator();
    while (it.hasNext())
    {
      TemporaryRentStop temporaryRentStop = (TemporaryRentStop) it.next();
      // Week-only stops recur every year, so they are expanded for each calendar year from
      // startDate's year (the year before it for a stop wrapping the new year) to endDate's year.
      if (temporaryRentStop.getTemporaryStopStartWeek() > 0 &&
          temporaryRentStop.getTemporaryStopEndWeek() > 0)
      {

        for (int year = ABSDateUtils.getYearNumber(startDate) -
             (temporaryRentStop.getTemporaryStopStartWeek() >
              temporaryRentStop.getTemporaryStopEndWeek() ? 1 : 0);
             year <= ABSDateUtils.getYearNumber(endDate); year++)
        {

          // When the start week is after the end week the stop wraps the new year. For example,
          // start week 50 and end week 2 in loop year Y run from week 50 of Y to week 2 of Y+1.
          if (temporaryRentStop.getTemporaryStopStartWeek() <=
              temporaryRentStop.getTemporaryStopEndWeek())
          {
            // The first day comes from ABSCalendar's first day of week and the last from
            // ABSDateUtils.getLastDayOfWeek, so the period covers whole weeks.
            firstDateWeekStop = ABSDateUtils.getDateFromYearWeekDay(year,
                temporaryRentStop.getTemporaryStopStartWeek(),
                ABSCalendar.getInstance().getFirstDayOfWeek());
            lastDateWeekStop = ABSDateUtils.getDateFromYearWeekDay(year,
                temporaryRentStop.getTemporaryStopEndWeek(),
                ABSDateUtils.getLastDayOfWeek());
          }
          else
          {
            firstDateWeekStop = ABSDateUtils.getDateFromYearWeekDay(year,
                temporaryRentStop.getTemporaryStopStartWeek(),
                ABSCalendar.getInstance().getFirstDayOfWeek());
            lastDateWeekStop = ABSDateUtils.getDateFromYearWeekDay(year + 1,
                temporaryRentStop.getTemporaryStopEndWeek(),
                ABSDateUtils.getLastDayOfWeek());
          }

          // The period is used only if it begins on or before endDate and ends on or after
          // startDate; it is then clipped so no day outside the requested range is added.
          if (ABSDateUtils.compareSQLDates(endDate, firstDateWeekStop) >= 0 &&
              ABSDateUtils.compareSQLDates(lastDateWeekStop, startDate) >= 0)
          {
            if (ABSDateUtils.compareSQLDates(firstDateWeekStop, startDate) < 0)
            {
              firstDateWeekStop = startDate;
            }
            if (ABSDateUtils.compareSQLDates(endDate, lastDateWeekStop) < 0)
            {
              lastDateWeekStop = endDate;
            }
            helperDates.addAll(calculateAllDatesInPeriodToString(
                firstDateWeekStop, lastDateWeekStop));
          }
        }
      }
      // An absolute stop from a start year and week to an end year and week is used only when all
      // four values are positive, and it is clipped to the requested range without a separate
      // overlap check.
      if (temporaryRentStop.getTemporaryStopStartYear() > 0 &&
          temporaryRentStop.getTemporaryStopStartYearWeek() > 0 &&
          temporaryRentStop.getTemporaryStopEndYear() > 0 &&
          temporaryRentStop.getTemporaryStopEndYearWeek() > 0)
      {
        firstDateWeekStop = ABSDateUtils.getDateFromYearWeekDay(
            temporaryRentStop.getTemporaryStopStartYear(),
            temporaryRentStop.getTemporaryStopStartYearWeek(),
            ABSCalendar.getInstance().getFirstDayOfWeek());
        if (ABSDateUtils.compareSQLDates(firstDateWeekStop, startDate) < 0)
        {
          firstDateWeekStop = startDate;
        }
        lastDateWeekStop = ABSDateUtils.getDateFromYearWeekDay(
            temporaryRentStop.getTemporaryStopEndYear(),
            temporaryRentStop.getTemporaryStopEndYearWeek(),
            ABSDateUtils.getLastDayOfWeek());
        if (ABSDateUtils.compareSQLDates(endDate, lastDateWeekStop) < 0)
        {
          lastDateWeekStop = endDate;
        }
        helperDates.addAll(calculateAllDatesInPeriodToString(firstDateWeekStop,
            lastDateWeekStop));
      }
      // An explicit date range needs both dates present and is clipped to startDate..endDate the
      // same way.
      if (temporaryRentStop.getStartDate() != null &&
          temporaryRentStop.getEndDate() != null)
      {
        firstDateWeekStop = temporaryRentStop.getStartDate();
        if (ABSDateUtils.compareSQLDates(firstDateWeekStop, startDate) < 0)
        {
          firstDateWeekStop = startDate;
        }
        lastDateWeekStop = temporaryRentStop.getEndDate();
        if (ABSDateUtils.compareSQLDates(endDate, lastDateWeekStop) < 0)
        {
          lastDateWeekStop = endDate;
        }
        helperDates.addAll(calculateAllDatesInPeriodToString(firstDateWeekStop,
            lastDateWeekStop));
      }
    }

    // Holds the helper's results for every clipped period of every stop; it is empty when no stop
    // matched.
    return helperDates;
  }
}
