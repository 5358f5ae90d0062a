/*
 * Persists seasons and their week lists in the SEASON and SEASONWEEK tables, and looks up seasons
 * by customer product listing, by season type and by week. The constructor gives the superclass
 * the insert, update and delete SQL. The superclass's create and store both run createOrStore, and
 * the after-create and after-store hooks then replace the season's SEASONWEEK rows. Loaders fill
 * Season objects by column position and fetch weeks with a second query per season. Queries run on
 * the connection from Transaction.getConnection(), so they share the caller's transaction, while
 * most methods hand errors to ExceptionHandlerServer.handle and then return a fallback value.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.SeasonType;
import obvatia.bl.customer.SeasonWeek;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDSeason extends PDPOChild<Season> implements IPDSeason
{
    /**
     * Weeks come back ordered by WEEKNUMBER, so the list set on a Season is ascending.
     */
    private static final String  LOAD_SEASONWEEK =
                                        "select SEASON_ID, WEEKNUMBER, SYSTEMUSER_ID, TIMESTAMP from SEASONWEEK"
                                                + " where SEASON_ID = ? order by WEEKNUMBER";

    /**
     * One row per week; storeAllSeasonWeeks binds the season ID, the week number, the user and one
     * shared timestamp.
     */
    private static final String  ADD_SEASONWEEK =
        "insert into SEASONWEEK (SEASON_ID, WEEKNUMBER, SYSTEMUSER_ID, TIMESTAMP) values (?,?,?,?) ";

    /**
     * Removes every week of a season; storeAllSeasonWeeks runs it before inserting, so a save
     * replaces the whole week list instead of merging into it.
     */
    private static final String  DELETE_SEASONWEEK = "delete from SEASONWEEK where SEASON_ID = ? ";

    public PDSeason()
    {
        // The placeholder order in these statements fixes the binding order in createOrStore: the
        // insert takes season_id first, and the update takes it last in its where clause.
        super("insert into SEASON (season_id, seasontype_id, code, systemuser_id, timestamp) values ("
                        + getParams(5) + ")",
                "update SEASON set seasontype_id = ?, code = ?, systemuser_id = ?, timestamp = ?"
                        + "   where season_id = ?",
                "delete from SEASON where season_id = ? ");
        // LOAD is an inherited field set here; load binds the season ID to its only placeholder
        // and reads columns 2 to 5 by position.
        LOAD = "select season_id, seasontype_id, code, systemuser_id, timestamp from SEASON where season_id = ? ";
    }

    @Override
    protected void actionsAfterCreate(Season season) throws ServerArchipelException
    {
        // Runs after the season row is inserted, so getID() already holds the ID that
        // createOrStore drew and wrote back.
        storeAllSeasonWeeks(season.getID(), season.getAllWeeks());

    }

    @Override
    protected void actionsAfterStore(Season po) throws ServerArchipelException
    {
        // Store reuses the create hook; because storeAllSeasonWeeks deletes before inserting,
        // after a successful run the table holds exactly the season's non-null weeks, and a null
        // or empty list removes them all.
        actionsAfterCreate(po);
    }

    @Override
    public ArrayList<Season> loadAll(long parentID) throws ServerArchipelException
    {
        // parentID is a season type ID; every season of that type is returned with its weeks.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Season> resultArrayList = null;
        String sqlStatement = null;

        try
        {
            sqlStatement =
                            "select SEASON_ID, SEASONTYPE_ID, CODE,SYSTEMUSER_ID,TIMESTAMP from SEASON "
                                            + "where SEASONTYPE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, parentID);

            rs = stmt.executeQuery();
            // The fetch size only sets the initial capacity; a driver that reports 0 still works
            // because the list grows as rows are added.
            resultArrayList = new ArrayList<Season>(rs.getFetchSize());

            while (rs.next())
            {
                long id = rs.getLong(1);
                Season season = new Season(id);
                season.setID(id);
                // SEASONTYPE_ID can't be NULL here, because the where clause matched it to
                // parentID, so no wasNull check is needed.
                season.setSeasonType(new SeasonType(rs.getLong(2)));
                season.setCode(rs.getString(3));
                season.setSystemUserID(rs.getLong(4));
                season.setTimestamp(rs.getTimestamp(5));
                // Runs a separate SEASONWEEK query for each season while this result set is still
                // open, so a type with N seasons costs N+1 queries.
                season.setAllWeeks(loadAllSeasonWeeks(id));
                resultArrayList.add(season);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            // If the handler returns instead of throwing, the caller gets the seasons read before
            // the failure, or null if the failure came before the list was created.
            return resultArrayList;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return resultArrayList;
    }

    @Override
    public void load(Season season) throws ServerArchipelException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            conn = Transaction.getConnection();
            // Only the ID of the given season is read; its other fields are overwritten in place.
            stmt = conn.prepareStatement(LOAD);
            stmt.setLong(1, season.getID());
            rs = stmt.executeQuery();

            if (!rs.next())
            {
                // A missing row becomes an SQLException carrying NO_DATA_FOUND, so the catch below
                // passes it to the same handler as driver errors.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            long seasonTypeID = rs.getLong(2);
            // getLong returns 0 for SQL NULL, so wasNull tells a season without a type apart from
            // a type whose ID is 0.
            if (rs.wasNull())
            {
                season.setSeasonType(null);
            }
            else
            {
                season.setSeasonType(new SeasonType(seasonTypeID));
            }
            season.setCode(rs.getString(3));
            season.setSystemUserID(rs.getLong(4));
            season.setTimestamp(rs.getTimestamp(5));
            // Weeks are loaded with a nested query on the same connection while the LOAD result
            // set is still open.
            season.setAllWeeks(loadAllSeasonWeeks(season.getID()));
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex);
            return;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Method createOrStore.
     * @param stmt PreparedStatement
     * @param po PersistentObject
     * @param sysUserID long
     * @param createOperation boolean
     * @return long
     * @throws SQLException
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
                    throws SQLException
    {
        // On the store path id is never assigned, so store gets 0 back.
        long id = 0;
        int index = 1;
        Season season = (Season) po;

        if (createOperation)
        {
            try
            {
                // A new ID is drawn for inserts only; any failure here is rethrown as an
                // SQLException with the localized message so the caller's SQL error path handles
                // it.
                id = getTableNextID(Transaction.getConnection(), "SEASON");
            }
            catch (Exception ex)
            {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            stmt.setLong(index++, id);
            // The ID is written back into the object, so actionsAfterCreate can store the weeks
            // under it.
            po.setID(id);
        }
        // A season without a type is written as a NUMERIC NULL instead of being dereferenced.
        if (season.getSeasonType() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        }
        else
        {
            stmt.setLong(index++, season.getSeasonType().getID());
        }
        stmt.setString(index++, season.getCode());
        stmt.setLong(index++, sysUserID);
        // The timestamp written is the server's current time, not the timestamp held by the
        // object.
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
        // Example: on update the indexes run 1 type, 2 code, 3 user and 4 timestamp, so index is 5
        // here, matching the fifth placeholder in "where season_id = ?"; on insert the ID already
        // used index 1 and nothing is bound here.
        if (!createOperation)
        {
            stmt.setLong(index, po.getID());
        }
        int rows = stmt.executeUpdate();
        // Zero updated rows means no season with this ID exists; inserts don't check the count.
        if (!createOperation && rows == 0)
        {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, Season po, long sysUserID) throws SQLException
    {
        // parentID is ignored; the season type comes from the object itself.
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, Season po, long sysUserID) throws SQLException
    {
        createOrStore(stmt, po, sysUserID, false);
    }

    @Override
    public long getParentID(PersistentObject po)
    {
        Season season = (Season) po;
        // The parent of a season is its season type, so a season type must be set before this is
        // called.
        return season.getSeasonType().getID();
    }

    @Override
    public String getErrorMessage(PersistentObject po)
    {
        Season season = (Season) po;
        return season.toString();
    }

    @Override
    public ArrayList<SeasonWeek> loadAllSeasonWeeks(long seasonID) throws ServerArchipelException
    {
        // The statement and result set are closed in finally, but the shared transaction
        // connection is left open.
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        try
        {
            stmtLoadAll = con.prepareStatement(LOAD_SEASONWEEK);
            stmtLoadAll.setLong(1, seasonID);
            rs = stmtLoadAll.executeQuery();
            ArrayList<SeasonWeek> all = new ArrayList<SeasonWeek>();
            while (rs.next())
            {
                // The SeasonWeek constructor receives column 1, which is the SEASON_ID.
                SeasonWeek week = new SeasonWeek(rs.getLong(1));
                week.setWeekNumber(rs.getInt(2));
                week.setSystemUserID(rs.getLong(3));
                week.setTimestamp(rs.getTimestamp(4));
                all.add(week);
            }
            return all;
        }
        catch (Exception sqle)
        {
            // If the handler returns, execution continues past the try block and null is returned.
            ExceptionHandlerServer.handle(sqle);
        }
        finally
        {
            DbUtils.close(rs, stmtLoadAll);
        }
        return null;
    }

    /**
     * allWeeks is a raw list whose elements are cast to SeasonWeek below; a failed cast ends up in
     * the catch like an SQL error.
     */
    private void storeAllSeasonWeeks(long seasonID, ArrayList allWeeks) throws ServerArchipelException
    {
        PreparedStatement stmtCreate = null;
        PreparedStatement stmtRemove = null;
        // One timestamp is taken before the loop, so all week rows of one save share it.
        java.sql.Timestamp sysDate = new java.sql.Timestamp(System.currentTimeMillis());
        Connection con = Transaction.getConnection();
        // The user ID for the week rows comes from getSysUserID in the superclass, not from a
        // parameter.
        long sysUserID = getSysUserID();

        try
        {
            // First remove old info
            stmtRemove = con.prepareStatement(DELETE_SEASONWEEK);
            stmtRemove.setLong(1, seasonID);
            // The delete runs even when no weeks are given, which is how an emptied list clears
            // the season's weeks.
            stmtRemove.execute();

            // Then create all the info
            if (allWeeks == null || allWeeks.size() < 1)
            {
                // stmtCreate is still null on this path, so the finally block closes only
                // stmtRemove.
                return; // no business to do
            }

            stmtCreate = con.prepareStatement(ADD_SEASONWEEK);
            Iterator it = allWeeks.iterator();
            while (it.hasNext())
            {
                SeasonWeek week = (SeasonWeek) it.next();
                // Null entries are skipped instead of inserted.
                if (week != null)
                {
                    stmtCreate.setLong(1, seasonID);
                    stmtCreate.setInt(2, week.getWeekNumber());
                    stmtCreate.setLong(3, sysUserID);
                    stmtCreate.setTimestamp(4, sysDate);
                    // Each week is its own execute, so a failure partway through leaves the
                    // earlier inserts in the current transaction.
                    stmtCreate.execute();
                }
            }
        }
        catch (Exception sqle)
        {
            ExceptionHandlerServer.handle(sqle);
            return;
        }
        finally
        {
            try
            {
                if (stmtCreate != null)
                {
                    stmtCreate.close();
                }
                if (stmtRemove != null)
                {
                    stmtRemove.close();
                }
            }
            catch (Exception ex)
            {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }

    @Override
    public ArrayList getAvailableWeeksForSeasonType(long seasontypeID, long seasonID) throws ServerArchipelException
    {
        // Returns the week numbers already given to other seasons of the type; seasonID excludes
        // the season being edited. Example: season 1 has weeks 3 and 4 and season 2 has week 7, so
        // called with seasonID 1 it returns [7]. With no distinct, a week used by two seasons
        // appears twice.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            String sqlStatement =
                            "select b.weeknumber from season a, seasonweek b where "
                                            + " a.season_id = b.season_id and a.seasontype_id = ? "
                                            + "and a.season_id <> ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, seasontypeID);
            stmt.setLong(2, seasonID);
            rs = stmt.executeQuery();
            ArrayList result = new ArrayList();
            while (rs.next())
            {
                // Values are added as boxed Integers to a raw ArrayList.
                result.add(rs.getInt(1));
            }
            return result;
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return null;
    }

    @Override
    public List<Season> getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID)
                    throws ServerArchipelException
    {
        // Both the date filter and the size check are on by default.
        return getSeasonsForProductSizeFM(customerID, productID, sizeID, finishingMethodID, true);
    }

    @Override
    public List<Season> getSeasonsForProductSizeFM(long customerID, long productID, long sizeID,
                    long finishingMethodID, boolean filterDate) throws ServerArchipelException
    {
        // The size check is on by default.
        return getSeasonsForProductSizeFM(customerID, productID, sizeID, finishingMethodID, filterDate, true);
    }

    @Override
    public List<Season> getSeasonsForProductSizeFM(long customerID, long productID, long sizeID,
                    long finishingMethodID, boolean filterDate, boolean checkSize) throws ServerArchipelException
    {
        // Probes for a listing row of the customer, product and finishing method, also matching
        // the size when checkSize is set. A match sends the lookup to getSeasonsForPLPC.
        // Otherwise, with checkSize set, the fallback reads listings whose size definition code is
        // '*'. Without checkSize and without a match, the list stays empty.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<Season> result = new ArrayList<Season>();
        try
        {
            // Only whether a row exists matters; the selected ID is never read.
            String sqlStatement =
                            "select /*index(PRODUCTLISTPERCUSTOMER XAK2PRODUCTLISTPERCUSTOMER)*/ \n"
                                            + " PRODUCTLISTPERCUSTOMER_ID \n" + "  from PRODUCTLISTPERCUSTOMER \n"
                                            + " where CUSTOMER_ID = ? \n" + "   and PRODUCT_ID = ?"
                                            + (checkSize ? " and SIZEDEFINITION_ID = ? " : "")
                                            + " and FINISHINGMETHOD_ID = ? ";
            // The date condition is appended last, so its placeholder index follows all the
            // others.
            if (filterDate)
            {
                sqlStatement += "  and ? between DATEACTIVE and DATEINACTIVE ";
            }
            stmt = con.prepareStatement(sqlStatement);
            // Example: with checkSize and filterDate both true, the bindings are customer=1,
            // product=2, size=3, finishing method=4, date=5; with checkSize false the size is
            // skipped and the date moves to 4.
            int idx = 1;
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, productID);
            if (checkSize)
            {
                stmt.setLong(idx++, sizeID);
            }
            stmt.setLong(idx++, finishingMethodID);
            if (filterDate)
            {
                // Binds today's date, so only listings whose DATEACTIVE to DATEINACTIVE range
                // covers today count.
                stmt.setDate(idx, new java.sql.Date(System.currentTimeMillis()));
            }

            rs = stmt.executeQuery();
            // When the return below leaves the method, the finally block still closes this probe's
            // result set and statement.
            if (rs.next())
            {
                // Ok, we searched until PRODUCTLISTPERCUSTOMER and found something
                // Now search for PLPC and find the best available Seasons
                return getSeasonsForPLPC(customerID, productID, sizeID, finishingMethodID, filterDate, checkSize);

            }
            else
            {
                // We found nothing, Search with "*" in the size
                if (checkSize)
                {
                    // The fallback reads seasons joined through SEASONTYPE_ID to listings whose
                    // size definition code is '*'; its parameter order is product, finishing
                    // method, customer and then the optional date.
                    sqlStatement =
                                    "select distinct S.SEASON_ID, \n"
                                                    + "                S.CODE, \n"
                                                    + "                S.SEASONTYPE_ID, \n"
                                                    + "                S.SYSTEMUSER_ID, \n"
                                                    + "                S.TIMESTAMP \n"
                                                    + "  from PRODUCTLISTPERCUSTOMER P \n"
                                                    + " right outer join SEASON S \n"
                                                    + "    on P.SEASONTYPE_ID = S.SEASONTYPE_ID, "
                                                    + "SEASONTYPE T, SIZEDEFINITION D \n"
                                                    + " where P.PRODUCT_ID = ? \n"
                                                    + "   and P.SIZEDEFINITION_ID = D.SIZEDEFINITION_ID \n"
                                                    + "   and D.CODE = '*' \n"
                                                    + "   and P.FINISHINGMETHOD_ID = ? \n"
                                                    + "   and P.CUSTOMER_ID = ? \n";
                    if (filterDate)
                    {
                        sqlStatement += "  and ? between P.DATEACTIVE and P.DATEINACTIVE ";
                    }
                    // The probe's result set and statement are closed before the variables are
                    // reused, so the finally block closes only the fallback's.
                    DbUtils.close(rs, stmt);
                    idx = 1;
                    stmt = con.prepareStatement(sqlStatement);
                    stmt.setLong(idx++, productID);
                    stmt.setLong(idx++, finishingMethodID);
                    stmt.setLong(idx++, customerID);
                    if (filterDate)
                    {
                        stmt.setDate(idx, new java.sql.Date(System.currentTimeMillis()));
                    }
                    rs = stmt.executeQuery();
                    while (rs.next())
                    {
                        idx = 1;
                        // Unlike the seasons from getSeasonsForPLPC, these carry no season type
                        // description and no weeks.
                        Season season = new Season(rs.getLong(idx++));
                        season.setCode(rs.getString(idx++));
                        season.setSeasonType(new SeasonType(rs.getLong(idx++)));
                        season.setSystemUserID(rs.getLong(idx++));
                        season.setTimestamp(rs.getTimestamp(idx));
                        result.add(season);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // If the handler returns, the method returns the seasons added before the error; the
            // result is never null.
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return result;
    }

    @Override
    public List<Season> getSeasonsForPLPC(long customerID, long productID, long sizeID, long finishingMethodID,
                    boolean filterDate, boolean checkSize) throws ServerArchipelException
    {
        // Uses the same join as the fallback, but on the exact size when checkSize is set, and
        // adds the season type description in the current session language as a sixth column.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<Season> result = new ArrayList<Season>();
        try
        {
            // The language ID is passed as a string to getCFsDescriptionSubSelect, and everything
            // else is bound as parameters in the order product, size if checkSize, finishing
            // method, customer and date if filterDate.
            String sqlStatement =
                            " select distinct S.SEASON_ID,\r\n"
                                            + "                S.CODE,\r\n"
                                            + "                S.SEASONTYPE_ID,\r\n"
                                            + "                S.SYSTEMUSER_ID,\r\n"
                                            + "                S.TIMESTAMP,"
                                            + getCFsDescriptionSubSelect("s.seasontype_id", "seasontype", ""
                                                            + getSession().getCurrentLanguage().getID())
                                            + "  from PRODUCTLISTPERCUSTOMER P\r\n"
                                            + " right outer join SEASON S\r\n"
                                            + "    on P.SEASONTYPE_ID = S.SEASONTYPE_ID\r\n"
                                            + " where P.PRODUCT_ID = ?"
                                            + (checkSize ? " and P.SIZEDEFINITION_ID = ? " : " ")
                                            + "   and P.FINISHINGMETHOD_ID = ?\r\n"
                                            + "   and P.CUSTOMER_ID = ?";
            if (filterDate)
            {
                sqlStatement += " and ? between P.DATEACTIVE and P.DATEINACTIVE ";
            }
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, productID);
            if (checkSize)
            {
                stmt.setLong(index++, sizeID);
            }
            stmt.setLong(index++, finishingMethodID);
            stmt.setLong(index++, customerID);
            if (filterDate)
            {
                stmt.setDate(index, new java.sql.Date(System.currentTimeMillis()));
            }
            rs = stmt.executeQuery();
            while (rs.next())
            {
                index = 1;
                Season season = new Season(rs.getLong(index++));

                season.setCode(rs.getString(index++));
                season.setSeasonType(new SeasonType(rs.getLong(index++)));
                season.setSystemUserID(rs.getLong(index++));
                season.setTimestamp(rs.getTimestamp(index++));

                // Column 6 is the description sub-select, attached to the new SeasonType with the
                // current session language.
                season.getSeasonType()
                                .addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(),
                                                rs.getString(index)));
                result.add(season);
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

        // After a handled error this holds the seasons read so far; it is never null.
        return result;
    }

    @Override
    public ArrayList loadAllSeasonWeeksAsInts(PreparedStatement stmtLoadAll, long seasonID)
                    throws ServerArchipelException
    {
        // The caller prepares and owns stmtLoadAll, with the season ID as its first parameter and
        // week numbers in its first column; only the result set is closed here, so the statement
        // can be reused for many seasons.
        ResultSet rs = null;
        try
        {
            stmtLoadAll.setLong(1, seasonID);
            stmtLoadAll.execute();
            rs = stmtLoadAll.getResultSet();
            ArrayList all = new ArrayList();
            while (rs.next())
            {
                all.add(rs.getInt(1));
            }
            return all;
        }
        catch (Exception sqle)
        {
            ExceptionHandlerServer.handle(sqle);
        }
        finally
        {
            DbUtils.close(rs);
        }
        return null;
    }

    @Override
    public boolean isWeekDefinedForSeasonType(long seasonTypeID, int weekNumber) throws ServerArchipelException
    {
        // A week counts as defined when any season of the type contains it; the query selects the
        // constant 2 for each matching row, so the first row alone decides.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try
        {
            // @formatter:off
            sqlStatement =
                "select 2 from seasonweek sw, season s \n" + 
                    "where sw.season_id = s.season_id and s.seasontype_id = ? and sw.weeknumber = ? ";
            // @formatter:on

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, seasonTypeID);
            stmt.setInt(2, weekNumber);
            rs = stmt.executeQuery();
            if (!rs.next())
            {
                return false;
            }
            else
            {
                int i = rs.getInt(1);
                // Any matching row yields 2, so this is true whenever a row exists.
                return !rs.wasNull() && i > 0;
            }

        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex);
            // A handled error is reported as the week not being defined.
            return false;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

    }

    @Override
    public void loadSeasonMinInfo(PersistentObject obj) throws ServerArchipelException
    {
        // Fills only the season code, the season type with its code, and one description in the
        // session language; weeks, user and timestamp are not loaded.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        Season season = (Season) obj;
        try
        {
            // @formatter:off
            sqlStatement =
                " select s.season_id,\n" + 
                "        s.code, s.seasontype_id, (select st.code from seasontype st where st.seasontype_id = s.seasontype_id),\n" + 
                "        (select sd.description\n" + 
                "           from seasontype_desc sd\n" + 
                "          where sd.seasontype_id = s.seasontype_id\n" + 
                "            and sd.language_id = ?)\n" + 
                "   from season s\n" + 
                "  where s.season_id = ?\n" + 
                " \n" +
                "";                 
            // @formatter:on
            stmt = con.prepareStatement(sqlStatement);
            // The language placeholder comes first because the description sub-select appears
            // before the where clause in the SQL text.
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, season.getID());

            rs = stmt.executeQuery();
            int idx = 1;
            // If no row matches, the season object is left unchanged.
            if (rs.next())
            {
                // Column 1 repeats the season ID already held by the object, so reading starts at
                // column 2.
                idx = 2;
                season.setCode(rs.getString(idx++));
                season.setSeasonType(new SeasonType(rs.getLong(idx++)));
                season.getSeasonType().setCode(rs.getString(idx++));
                ArrayList descrSeason = new ArrayList(1);
                DescriptionObject dobSeason = new DescriptionObject();
                dobSeason.setLanguage(new Language(getSession().getCurrentLanguage().getID()));
                dobSeason.setDescription(rs.getString(idx++));
                descrSeason.add(dobSeason);
                // The new SeasonType gets a one-element description list; the description is null
                // when the type has no text in that language.
                season.getSeasonType().setAllDescriptions(descrSeason);
            }
        }
        catch (SQLException sqle)
        {
            // Only SQLException is caught here; other exceptions propagate to the caller.
            ExceptionHandlerServer.handle(sqle);
            return;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * This method will receive a season type and return the ID of the correct Season based in the closest date
     * 
     * @param seasonTypeID the season type
     * @return the season ID, or -1 when none was found
     * @throws ServerArchipelException
     */
    @Override
    public long getCurrentSeasonFromSeasonType(long seasonTypeID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int minimumWeekNumber = -1;
        // Today comes from LocalDate.now() in the JVM default time zone, and its week number from
        // ABSDateUtils is bound to both week placeholders.
        java.sql.Date currentDate = java.sql.Date.valueOf(java.time.LocalDate.now());
        long currentSeasonID = -1;

        // Column 2 is a season's first week on or after the current week, and column 3 is its
        // smallest week before it. Seasons with an upcoming week sort first, earliest upcoming
        // week first, and seasons with neither value sort last.
        String sqlStatement =
                        "select S.SEASON_ID,\n" +
                                   "       (select min(SW.WEEKNUMBER)\n" +
                                   "          from SEASONWEEK SW\n" +
                                   "         where SW.SEASON_ID = S.SEASON_ID\n" +
                                   "           and SW.WEEKNUMBER >= ?),\n" +
                                   "       (select min(SW.WEEKNUMBER)\n" +
                                   "          from SEASONWEEK SW\n" +
                                   "         where SW.SEASON_ID = S.SEASON_ID\n" +
                                   "           and SW.WEEKNUMBER < ?)\n" +
                                   "  from SEASON S\n" +
                                   " where S.SEASONTYPE_ID = ?\n" +
                                   " order by 2 nulls last, 3 nulls last";

        try
        {
            int index = 1;

            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(index++, ABSDateUtils.getWeekNumber(currentDate));
            stmt.setInt(index++, ABSDateUtils.getWeekNumber(currentDate));
            stmt.setLong(index++, seasonTypeID);
            rs = stmt.executeQuery();
            int currentPosition = 0;
            // Example: in week 20, season A has weeks 5 and 30 and season B has week 22, so rows
            // come as B(22,null), A(30,5) and B is returned. In week 40 both have column 2 null,
            // rows come as A(null,5), B(null,22), and A is taken.
            while (rs.next())
            {
                currentPosition++;
                // If it's the first one and exists a weekNumber bigger or equal to the current, it's the current
                // season
                if (currentPosition == 1 && rs.getString(2) != null)
                {
                    currentSeasonID = rs.getLong(1);
                    break;
                }
                // If none of the seasons has a week after current date, it's the one
                // with the closest inferior week of the day

                if (rs.getString(3) != null)
                {
                    // minimumWeekNumber is still -1 when this is first reached, so the first row
                    // with a column 3 value is taken at once and the loop stops. Because of the
                    // ordering, that is the first row whenever it has any week.
                    if (minimumWeekNumber == -1 || Integer.parseInt(rs.getString(3)) < minimumWeekNumber)
                    {
                        minimumWeekNumber = Integer.parseInt(rs.getString(3));
                        currentSeasonID = rs.getLong(1);
                        break;
                    }
                }

            }
        }
        catch (SQLException ex)
        {
            ExceptionHandlerServer.handle(ex);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        // -1 means no season of the type has weeks, or an error was handled.
        return currentSeasonID;
    }  
    /**
     * This method will return a Season for a specific week and season type
     * @param seasonTypeID the season type
     * @param weekNumber the week number
     * @return the season, or null when none was found
     * @throws ServerArchipelException
     */
    @Override
    public Season getSeasonForSeasonTypeAndWeek(long seasonTypeID, int weekNumber) throws ServerArchipelException
    {
        // Only the first matching row is used and no order by is given, so if several seasons of
        // the type contain the week, the database decides which one is returned; the Season holds
        // only its ID.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Season season = null;

        String sqlStatement = "select SW.SEASON_ID\r\n" + 
                        "  from SEASONWEEK SW\r\n" + 
                        "  join SEASON S\r\n" + 
                        "    on S.SEASON_ID = SW.SEASON_ID\r\n" + 
                        " where S.SEASONTYPE_ID = ?\r\n" + 
                        "   and SW.WEEKNUMBER = ?";

        try
        {

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, seasonTypeID);
            stmt.setInt(2, weekNumber);
            rs = stmt.executeQuery();
            if (rs.next())
            {
                season = new Season(rs.getLong(1));
            }
        }
        catch (SQLException ex)
        {
            ExceptionHandlerServer.handle(ex);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        // null when no season of the type contains the week, or when an error was handled.
        return season;
    }


}
