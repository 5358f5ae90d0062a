/*
 * Persists days of the week in DAY, with their per-language codes and descriptions kept in
 * DAY_DESC through a DescriptionObjectPDHelper set up for that table after construction. A day's
 * ID is its day number: create writes the number as DAY_ID, and getID returns the number
 * unchanged. A static list, filled lazily from getCollection and indexed by day number minus one,
 * serves loadInfo without a query. store(Day) replaces the matching slot in that list after the
 * base class writes the row. Other queries list all days with full descriptions, one description
 * text, or the days a plant has not yet used in ORDERDEADLINE or PLANTOPERATINGHOURS.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Day;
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
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PDDay extends PersistenceDelegate<Day> implements IPDDay {

    /**
     * Shared by every instance; slot i holds the day whose number is i + 1.
     */
    private static ArrayList<Day> allDays = null;

    private final DescriptionObjectPDHelper pdDescriptionObject;

	@Autowired
    public PDDay(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
        // These base-class statements fix the bind order used by create and store below.
        REMOVE = "delete from DAY where day_id = ?";
        CREATE = "insert into DAY (day_id, daynumber, color, systemuser_id, timestamp) values (?, ?, ?, ?, ?)";
        LOAD = "select day_id, daynumber, color, systemuser_id, timestamp from DAY where day_id = ? ";
        STORE = "update DAY set daynumber = ?, color = ?, systemuser_id = ?, timestamp = ? where day_id = ?";
		}

	@PostConstruct
	public void initialize() {
		// Points the description helper at DAY_DESC before any description is read or written.
		pdDescriptionObject.initialize("DAY_DESC");
	}

    private synchronized ArrayList<Day> getAllDays() {
        // The list is rebuilt when it is null or empty, so a failed load is retried on the next
        // call.
        if (allDays == null || allDays.isEmpty()) {
            try {
                allDays = new ArrayList<Day>();
                // With no criteria, justOneDescription stays false, so each cached day carries all
                // codes and descriptions from the helper.
                ArrayList<Day> collection = getCollection(null);

                if (collection != null) {
                    Iterator<Day> it = collection.iterator();
                    while (it.hasNext()) {
                        Day day = it.next();
                        // Inserting at dayNumber - 1 only works while numbers arrive as 1, 2, 3
                        // and so on without gaps, which the ORDER BY in getCollection gives for
                        // days 1 to 7 (indices 0 to 6). A gap makes add throw, which is logged,
                        // and the list stays partly filled.
                        allDays.add(day.getDayNumber() - 1, day);
                    }
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex,
                        "Error retrieving days !");
            }
        }
        return allDays;
    }

    @Override
    public void store(PreparedStatement stmt, Day day, long sysUserID) throws Exception {


        // Parameters follow the STORE statement: day number, color, user and timestamp, then the
        // ID for the WHERE clause.
        stmt.setByte(1, day.getDayNumber());
        stmt.setString(2, day.getColor());
        stmt.setLong(3, sysUserID);
        stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(5, day.getID());

        int rows = stmt.executeUpdate();
        // If no row matched, the descriptions are not written and NO_DATA_FOUND is raised.
        if (rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        this.pdDescriptionObject.storeDescriptions(day.getID(), sysUserID,
                day.getAllCodes(), day.getAllDescriptions());
    }

    @Override
    public ArrayList<Day> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList<Day> al = null;

        boolean justOneDescription = false;

        // Only the justOneDescription flag is read from the criteria, and it is removed from the
        // caller's criteria object once found.
        SelectionCriteria.ConditionObject co = (sc == null) ? null
                : sc.getConditionForField("justOneDescription");
        if (co != null) {
            justOneDescription = true;
            sc.removeCondition(co);
        }

        try {

            String sqlStatement = ("SELECT DAY.DAY_ID, DAY.DAYNUMBER, DAY.SYSTEMUSER_ID, DAY.TIMESTAMP,"
                    + "        DD.CODE, DD.DESCRIPTION, DAY.COLOR "
                    + "  FROM DAY "
                    + "  LEFT OUTER JOIN DAY_DESC DD ON DD.DAY_ID = DAY.DAY_ID AND DD.LANGUAGE_ID = ? "
                    + "  ORDER BY DAY.DAYNUMBER ");

            stmt = con.prepareStatement(sqlStatement);
            // The single parameter is the language of the current session.
            stmt.setLong(1, this.getSession().getCurrentLanguage().getID());
            rs = stmt.executeQuery();

            // The fetch size only sets the list's initial capacity.
            al = new ArrayList<Day>(rs.getFetchSize());
            Day day = null;
            while (rs.next()) {
                day = new Day(rs.getLong(1));
                day.setDayNumber(rs.getByte(2));
                day.setSystemUserID(rs.getLong(3));
                day.setTimestamp(rs.getTimestamp(4));
                // Columns 5 and 6 are used only in the one-description mode; otherwise
                // descriptions come from the helper in one extra query per day.
                this.addDescription(rs, justOneDescription, day);
                day.setColor(rs.getString(7));

                al.add(day);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public ArrayList<Day> getAllDaysFullInfo() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList<Day> al = null;

        try {

            // Unlike getCollection, color is column 3 here, so the getters below follow this
            // select list.
            String sqlStatement = (" SELECT DAY.DAY_ID, DAY.DAYNUMBER, DAY.COLOR, DAY.SYSTEMUSER_ID, DAY.TIMESTAMP "
                    + " FROM DAY "
                    + " ORDER BY DAY.DAYNUMBER ");

            stmt = con.prepareStatement(sqlStatement);
            rs = stmt.executeQuery();

            al = new ArrayList<Day>(rs.getFetchSize());
            int idx = 1;
            Day day = null;
            while (rs.next()) {
                idx = 1;
                day = new Day(rs.getLong(idx++));
                day.setDayNumber(rs.getByte(idx++));
                day.setColor(rs.getString(idx++));
                day.setSystemUserID(rs.getLong(idx++));
                day.setTimestamp(rs.getTimestamp(idx++));
                // Passing false always loads every language's codes and descriptions through the
                // helper.
                this.addDescription(rs, false, day);

                al.add(day);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void loadInfo(Day day, boolean logNoDataFoundException) throws ServerArchipelException {

        // This relies on ID equal to day number; for example, day ID 3 reads slot 2. An ID outside
        // the cached range makes get throw.
        int index = (int) (day.getID() - 1);
        ArrayList<Day> allDays = this.getAllDays();
        // With an empty cache the day is left as it was.
        if (allDays == null || allDays.isEmpty()) {
            return;
        }

        day.setDayNumber(allDays.get(index).getDayNumber());
        day.setColor(allDays.get(index).getColor());
        day.setSystemUserID(allDays.get(index).getSystemUserID());
        day.setTimestamp(allDays.get(index).getTimestamp());
        day.setAllDescriptions(allDays.get(index).getAllDescriptions());
        day.setAllCodes(allDays.get(index).getAllCodes());

    }

	@Override
    @Deprecated
    public void loadInfo(PreparedStatement stmt, Day obj) throws Exception {

    }

    @Override
    public long create(PreparedStatement stmt, Day day, long sysUserID) throws Exception {
        long id = 0;

        // The day number itself becomes the key, so day 5 is stored with DAY_ID 5 and no ID
        // sequence is used.
        id = day.getDayNumber();
        stmt.setLong(1, id);
        day.setID(id);
        stmt.setByte(2, day.getDayNumber());
        stmt.setString(3, day.getColor());
        stmt.setLong(4, sysUserID);
        stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
        // Bind order matches CREATE: ID, day number, color, user, timestamp.
        stmt.execute();
        // Descriptions are written under the same ID after the DAY row is inserted.
        this.pdDescriptionObject.storeDescriptions(id, sysUserID,
                day.getAllCodes(), day.getAllDescriptions());
        return id;
    }

    @Override
    public long getID(byte dayNumber) throws ServerArchipelException {
        return dayNumber;
    }

    @Override
    public void store(Day day) throws ServerArchipelException {
        // The base class writes the row first; the cache is updated afterwards.
        super.store(day);

        ArrayList<Day> allDays = this.getAllDays();
        // Only a slot that already exists is replaced; for example, with seven cached days a day
        // numbered 8 leaves the cache unchanged.
        if (allDays.size() > day.getDayNumber() - 1) {
            allDays.set(day.getDayNumber() - 1, day);
        }
    }

    @Override
    public List<Day> getDeliveryDaysForOrderDeadLine(long plantID) throws ServerArchipelException {

        return getMissingDays(plantID, "ORDERDEADLINE");
    }

    @Override
    public List<Day> getDaysForPlantOperatingHours(long plantID) throws ServerArchipelException {
        return getMissingDays(plantID, "PLANTOPERATINGHOURS");
    }

    private List<Day> getMissingDays(long plantID, String tableName) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        List<Day> al = null;

        boolean justOneDescription = false;
        String sqlWhere = "";
        try {

            // The inner join drops days that have no description in the current language.
            String sqlStatement = (" SELECT DAY.DAY_ID, DAY.DAYNUMBER, DAY.SYSTEMUSER_ID, DAY.TIMESTAMP, "
                    + "        DD.CODE, DD.DESCRIPTION, DAY.COLOR "
                    + " FROM DAY "
                    + "JOIN DAY_DESC DD ON DD.DAY_ID = DAY.DAY_ID AND DD.LANGUAGE_ID = ? "
                    + " WHERE DD.DAY_ID NOT IN ");

            // ORDERDEADLINE refers to days through DELIVERYDAY_ID; any other table name is queried
            // through DAY_ID.
            if ("ORDERDEADLINE".equalsIgnoreCase(tableName)) {
                sqlWhere = "(SELECT T.DELIVERYDAY_ID FROM " + tableName
                        + " T WHERE T.PLANT_ID = ?) "
                        + " ORDER BY DAY.DAYNUMBER ";
            } else {
                sqlWhere = "(SELECT T.DAY_ID FROM " + tableName
                        + " T WHERE T.PLANT_ID = ?) "
                        + " ORDER BY DAY.DAYNUMBER ";
            }
            sqlStatement += sqlWhere;
            stmt = con.prepareStatement(sqlStatement);
            // The language binds to the join's placeholder and the plant ID to the subquery's
            // placeholder, in that order.
            stmt.setLong(1, this.getSession().getCurrentLanguage().getID());
            stmt.setLong(2, plantID);
            rs = stmt.executeQuery();

            al = new ArrayList<Day>(rs.getFetchSize());
            Day day = null;
            while (rs.next()) {
                day = new Day(rs.getLong(1));
                day.setDayNumber(rs.getByte(2));
                day.setSystemUserID(rs.getLong(3));
                day.setTimestamp(rs.getTimestamp(4));
                // justOneDescription is never set here, so every returned day gets all
                // descriptions from the helper.
                this.addDescription(rs, justOneDescription, day);
                day.setColor(rs.getString(7));

                al.add(day);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    private void addDescription(ResultSet rs, boolean justOneDescription, Day day) throws SQLException {
        if (justOneDescription) {
            // Code and description come from columns 5 and 6 of the current row, both tagged with
            // the session language.
            day.addCode(new DescriptionObject('X',
                    this.getSession().getCurrentLanguage(), rs.getString(5)));
            day.addDescription(new DescriptionObject('X',
                    this.getSession().getCurrentLanguage(), rs.getString(6)));
        } else {
            // The helper's result is read as a list whose element 0 holds the codes and element 1
            // holds the descriptions.
            ArrayList codeAndDescription = (ArrayList) this.pdDescriptionObject.loadCodesAndDescriptions(
                    day.getID());
            day.setAllDescriptions((ArrayList<DescriptionObject>) codeAndDescription.get(
                    1));
            day.setAllCodes((ArrayList<DescriptionObject>) codeAndDescription.get(0));
        }
    }

    @Override
    public String getDayDescription(long dayID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = (" select DD.DESCRIPTION\n"
                    + "          from DAY_DESC DD\n"
                    + "         where DD.DAY_ID = ?\n"
                    + "           and DD.LANGUAGE_ID = ?");
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, dayID);
            stmt.setLong(2, this.getSession().getCurrentLanguage().getID());
            rs = stmt.executeQuery();

            // An empty string stands for no description in the current language.
            if (!rs.next()) {
                return "";
            }

            return rs.getString((1));
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only when the handler returns after an error.
        return "";
    }
}
