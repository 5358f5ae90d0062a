/*
 * Maps the links between reason codes and dialogs to the REASONCODEDIALOGS table, keyed by the
 * pair of reason code ID and dialog ID. The constructor fills the inherited SQL statements, and
 * create and store both go through createOrStore, which binds parameters in the order those
 * statements expect. Reads check each dialog ID against the dialogs that ServerMgr lists for the
 * session's current plant and keep only the rows whose dialog appears there.
 * getDialogsForNewReasonCode builds default links for dialogs that are already used in the table
 * but not yet tied to a given reason code, and persists them when that reason code has a positive
 * ID.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReasonCodeDialogs;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDReasonCodeDialogs extends PersistenceDelegate<ReasonCodeDialogs> implements IPDReasonCodeDialogs
{
    /**
     * Fills the inherited statement fields; the placeholder order in each must match the binding
     * order used in createOrStore and loadInfo.
     */
    public PDReasonCodeDialogs()
    {
        /**
         * prepare the sql statements
         */
        CREATE =
            "insert into REASONCODEDIALOGS (REASONCODE_ID, DIALOG_ID, "
                + "SELECTABLE, systemuser_id, timestamp) " + "values ("
                + getParams(5) + ")";

        // The key columns sit in the where clause, at positions 4 and 5, which is why
        // createOrStore binds them after the data columns on update.
        STORE =
            "update REASONCODEDIALOGS set SELECTABLE = ?, "
                + "systemuser_id = ?, timestamp = ? "
                + "where REASONCODE_ID = ? and DIALOG_ID = ? ";

        // loadInfo binds the two key columns and then reads result columns 3 to 5.
        LOAD =
            "select REASONCODE_ID, DIALOG_ID, "
                + "SELECTABLE, systemuser_id, timestamp "
                + "from REASONCODEDIALOGS "
                + "where REASONCODE_ID = ? and DIALOG_ID = ? ";

        REMOVE =
            "delete from REASONCODEDIALOGS "
                + "where REASONCODE_ID = ? and DIALOG_ID = ?";
    }

    /**
     * Returns the links matching the criteria, fully read only for dialogs in the current plant's
     * dialog list; rows for any other dialog are read past and left out, so the list can be
     * shorter than the result set.
     */
    @Override
	public ArrayList<ReasonCodeDialogs> getCollection(SelectionCriteria sc)
            throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;

        ResultSet rs = null;

        ArrayList<ReasonCodeDialogs> al = null;

        try
        {
            /**
             * create the SQL statement
             */
            String sqlStatement =
                "SELECT REASONCODEDIALOGS.REASONCODE_ID, "
                    + "REASONCODEDIALOGS.DIALOG_ID,  REASONCODEDIALOGS.SELECTABLE, "
                    + " REASONCODEDIALOGS.SYSTEMUSER_ID, REASONCODEDIALOGS.TIMESTAMP "
                    + " FROM REASONCODEDIALOGS ";

            String sqlWhere = getSQLWhere(sc);

            // The where clause and its bind variables are added only when getSQLWhere returns one;
            // otherwise every row in the table is fetched.
            if (sqlWhere != null)
            {
                sqlStatement += "WHERE " + sqlWhere;
            }

            stmt = con.prepareStatement(sqlStatement);

            if (sqlWhere != null)
            {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();

            // The fetch size only sets the starting capacity; the list grows as rows are added.
            al = new ArrayList<ReasonCodeDialogs>(rs.getFetchSize());

            // Fetched once before the loop so each row is checked against the same list for the
            // session's current business unit plant.
            final List<Dialogs> licensedDialogs = ServerMgr
                .getInstance()
                .getDialogsPerPlant(
                    getSession().getCurrentBusinessUnit().getPlant().getID());

            ReasonCodeDialogs efd = null;

            int idx = -1;

            while (rs.next())
            {
                // Reset per row, because skipped rows stop reading after column 2.
                idx = 1;

                efd = new ReasonCodeDialogs();

                efd.setReasonCode(new ReasonCode(rs.getLong(idx++)));

                efd.setDialogs(new Dialogs(rs.getLong(idx++)));

                boolean bIsLicensed = false;
                // Linear search by ID; a match ends the scan at the first hit.
                Iterator<Dialogs> it = licensedDialogs.iterator();

                while (it.hasNext())
                {
                    Dialogs d = it.next();

                    if (d.getID() == efd.getDialogs().getID())
                    {
                        bIsLicensed = true;
                        break;
                    }
                }
                /**
                 * on utilise ces valeurs uniquement si
                 * la dialogbox correspondante fait partie de la liste
                 * des dialogboxes achetées
                 */
                if (bIsLicensed)
                {
                    // Columns 3 to 5 are read only for kept rows, and the dialog is filled in
                    // through genericLoadInfo before the link is added.
                    genericLoadInfo(efd.getDialogs());
                    efd.setSelectable("Y".equals(rs.getString(idx++)));
                    efd.setSystemUserID(rs.getLong(idx++));
                    efd.setTimestamp(rs.getTimestamp(idx++));

                    al.add(efd);
                }
            }
        } catch (Exception e)
        {
            // Any failure goes to the server exception handler; the finally block closes the
            // result set and statement either way.
            ExceptionHandlerServer.handle(e);
        } finally
        {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    @Override
	public void loadInfo(PreparedStatement stmt, ReasonCodeDialogs efd)
            throws Exception
    {

        // stmt is expected to be prepared from LOAD, so parameters 1 and 2 are the reason code and
        // dialog IDs.
        int idx = 1;

        stmt.setLong(idx++, efd.getReasonCode().getID());
        stmt.setLong(idx++, efd.getDialogs().getID());

        ResultSet rs = null;

        try
        {
            rs = stmt.executeQuery();

            // A missing row is reported as an SQLException carrying the NO_DATA_FOUND code.
            if (!rs.next())
            {
                throw new SQLException("", "",
                    ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Skips the two key columns, which the object already holds.
            idx = 3;

            efd.setSelectable("Y".equals(rs.getString(idx++)));
            efd.setSystemUserID(rs.getLong(idx++));
            efd.setTimestamp(rs.getTimestamp(idx++));
        } finally
        {
            DbUtils.close(rs);
        }
    }

    @Override
	public void loadDetails(ReasonCodeDialogs efd)
            throws ServerArchipelException
    {

        // Only the dialog side is filled in; the reason code keeps just its ID.
        genericLoadInfo(efd.getDialogs());
    }

	/**
	 * Binds one row for either statement and returns 0, since this table has no generated ID. On
	 * insert the order is reason code, dialog, selectable, user, time; on update it is selectable,
	 * user, time, reason code, dialog, matching STORE's where clause.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po,
            long sysUserID, boolean createOperation) throws Exception
    {
        long id = 0;

        ReasonCodeDialogs efd = (ReasonCodeDialogs) po;

        int idx = 1;

        // key columns come first on insert, last (in the where clause) on update
        if (createOperation)
        {
            stmt.setLong(idx++, efd.getReasonCode().getID());
            stmt.setLong(idx++, efd.getDialogs().getID());
        }

        // Stored as Y or N; readers compare with "Y", so any other stored value reads back as not
        // selectable.
        stmt.setString(idx++, efd.isSelectable() ? "Y" : "N");

        stmt.setLong(idx++, sysUserID);
        // The timestamp is the time of this write, not the value held on the object.
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));

        if (!createOperation)
        {
            stmt.setLong(idx++, efd.getReasonCode().getID());
            stmt.setLong(idx++, efd.getDialogs().getID());
        }

        int rows = stmt.executeUpdate();

        // An update that touches no row means the link does not exist and is raised as
        // NO_DATA_FOUND; inserts are not checked here.
        if (!createOperation && rows == 0)
        {
            throw new SQLException("", "",
                ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
	public long create(PreparedStatement stmt, ReasonCodeDialogs po,
            long sysUserID) throws Exception
    {
        long id = createOrStore(stmt, po, sysUserID, true);

        return id;
    }

    @Override
	public void store(PreparedStatement stmt, ReasonCodeDialogs po,
            long sysUserID) throws Exception
    {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * getDBColumnByProperty. <br>
     * <b>Description :</b><br>
     * A Method to get a SQL Column equivalent to the property of this class.<br>
     *
     * @param property
     *        a String object
     * @return an equivalent att a SQL <b>Column</b><br>
     */

    @Override
	public String getDBColumnByProperty(String property)
    {
        // Maps a criteria property name to a qualified column; matching is exact and
        // case-sensitive, a null property throws NullPointerException, and any unlisted name
        // throws IllegalArgumentException.
        if (property.equals("REASONCODE_ID"))
        {
            return "REASONCODEDIALOGS.REASONCODE_ID";
        }

        if (property.equals("SELECTABLE"))
        {
            return "REASONCODEDIALOGS.SELECTABLE";
        }

        if (property.equals("DIALOGCODE"))
        {
            return "DIALOGS.CODE";
        }

        if (property.equals("DIALOG_ID"))
        {
            return "DIALOGS.DIALOG_ID";
        }

        throw new IllegalArgumentException("Wrong property : " + property
            + " in class PDReasonCodeDialogs");
    }

    /**
     * Builds a selectable link for each dialog in the current plant's list that already appears in
     * the table but not for this reason code. Each link is stamped with the current time and
     * session user, and is persisted only when the reason code ID is positive.
     */
    @Override
	public ArrayList<ReasonCodeDialogs> getDialogsForNewReasonCode(
            long reasonCodeID) throws ServerArchipelException
    {
        // Dialog candidates come only from REASONCODEDIALOGS itself, so a dialog never linked to
        // any reason code is not offered.
        ArrayList<Long> dialogs = getDialogIDsForNewReasonCode(reasonCodeID);

        ArrayList<ReasonCodeDialogs> dlgs = new ArrayList<ReasonCodeDialogs>();

        final List<Dialogs> licensedDialogs = ServerMgr
            .getInstance()
            .getDialogsPerPlant(
                getSession().getCurrentBusinessUnit().getPlant().getID());

        if (dialogs != null && !dialogs.isEmpty())
        {
            Iterator<Long> it = dialogs.iterator();

            long id = -1;

            ReasonCodeDialogs efd = null;

            Dialogs d = null;

            while (it.hasNext())
            {
                id = it.next();

                d = new Dialogs(id);

                boolean bIsLicensed = false;
                Iterator<Dialogs> it_lic = licensedDialogs.iterator();

                while (it_lic.hasNext())
                {
                    final Dialogs d_lic = it_lic.next();

                    if (d_lic.getID() == id)
                    {
                        bIsLicensed = true;
                        break;
                    }
                }
                /**
                 * on utilise ces valeurs uniquement si
                 * la dialogbox correspondante fait partie de la liste
                 * des dialogboxes achetées
                 */
                if (bIsLicensed)
                {
                    genericLoadInfo(d);

                    efd = new ReasonCodeDialogs();

                    efd.setReasonCode(new ReasonCode(reasonCodeID));

                    efd.setDialogs(d);

                    // New links default to selectable, stamped with the current time and the
                    // session user.
                    efd.setSelectable(true);

                    efd.setTimestamp(new java.sql.Timestamp(System
                        .currentTimeMillis()));
                    efd.setSystemUserID(getSession().getSysUserProfile()
                        .getID());

                    // only persist when the reason code already exists
                    if (reasonCodeID > 0)
                    {
                        // A unique-constraint failure means the link is already stored; it is
                        // ignored and the link is still returned.
                        try
                        {
                            create(efd, false);
                        } catch (UniqueConstrainedException ud)
                        {
                            // Do nothing...
                        }
                    }

                    dlgs.add(efd);
                }
            }
        }
        return dlgs;
    }

    /**
     * Returns the distinct dialog IDs in the table, leaving out those already linked to
     * reasonCodeID when it is above -1. For example, with rows (5,10), (5,11) and (7,12), ID 5
     * yields [12] and ID -1 yields all three dialogs.
     */
    private ArrayList<Long> getDialogIDsForNewReasonCode(
            long reasonCodeID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;

        ResultSet rs = null;

        ArrayList<Long> dialogs = null;

        try
        {
            /**
             * create the SQL statement
             */
            String sqlStatement =
                "SELECT REASONCODEDIALOGS.DIALOG_ID "
                    + "\n  FROM REASONCODEDIALOGS\n"
                    + (reasonCodeID > -1 ? "where REASONCODEDIALOGS.Dialog_Id not in ( select REASONCODEDIALOGS.DIALOG_ID\n"
                        + "                                             from  REASONCODEDIALOGS\n"
                        + "                                             where REASONCODEDIALOGS.REASONCODE_ID = ?)"
                        : "") + "  group by REASONCODEDIALOGS.DIALOG_ID";

            stmt = con.prepareStatement(sqlStatement);

            // Binds only when the subquery was added, since otherwise the statement has no
            // placeholder.
            if (reasonCodeID > -1)
            {
                stmt.setLong(1, reasonCodeID);
            }

            rs = stmt.executeQuery();

            dialogs = new ArrayList<Long>();

            while (rs.next())
            {
                dialogs.add(rs.getLong(1));
            }
        } catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        } finally
        {
            DbUtils.close(rs, stmt);
        }

        return dialogs;
    }
}
