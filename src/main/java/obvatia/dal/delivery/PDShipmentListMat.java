/*
 * Maps rows of the SHIPMENTLISTMAT table to ShipmentListMat objects and to the DTOs used by the
 * list, creation and edit screens, and writes status, remark and audit changes back. The
 * constructor gives the base delegate five SQL texts (insert, update, delete, single-row select
 * and row lock). The create, store and loadInfo methods bind or read those texts by position, so a
 * column added to one text must go at the same position in the others and in the matching bind or
 * read code. Methods that prepare their own statement on Transaction.getConnection() pass any
 * exception to ExceptionHandlerServer.handle and close what they opened in a finally block;
 * loadInfo and createOrStore let exceptions reach the caller instead. Every insert and update here
 * stamps SYSTEMUSER_ID and TIMESTAMP.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.ShipmentListMat;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.msl.AddressDTO;
import obvatia.dto.msl.MSLBusinessUnitDTO;
import obvatia.dto.msl.MSLStockRoomDTO;
import obvatia.dto.msl.ShipmentListMatDTO;
import obvatia.dto.msl.StatusDTO;
import obvatia.dto.msl.reponse.MatShipmentListDTO;
import obvatia.dto.msl.request.MatShipmentListRequestDTO;
import obvatia.dto.msl.request.SaveMatShipmentListRequestDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for ShipmentListMat. The status codes "10" to "40" are turned into status
 * IDs of type "SL" through AppServer, except in the two container queries, which compare S.CODE
 * directly.
 */
@Repository
public class PDShipmentListMat extends PersistenceDelegate<ShipmentListMat> implements IPDShipmentListMat {
    /**
     * Pattern used to parse the request dates in getShipmentListMats and to format the DTO dates
     * in loadCreationInfo and getShipmentListMatForEditMode, so both directions use the same
     * slash-separated year/month/day text.
     */
    private static final String DEFAULT_DATE_FORMAT = "yyyy/MM/dd";
    /**
     * Single-parameter delete by primary key, installed as the REMOVE statement by the
     * constructor.
     */
    private static final String SQL_DELETE = " delete from SHIPMENTLISTMAT where SHIPMENTLISTMAT_ID = ? ";

    /**
     * Fills the inherited statement slots once per instance. The insert and update texts must keep
     * the column order that createOrStore binds, and the select text the order that loadInfo
     * reads.
     */
    public PDShipmentListMat() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = SQL_DELETE;
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    /**
     * Runs the full-table select, narrowed by the criteria when getSQLWhere yields a clause, and
     * builds one ShipmentListMat per row. The related business units, stockrooms and status are
     * created from their IDs only. The where text and doBindVariables must describe the same
     * placeholders, which is why binding is skipped when no clause was produced. Rows are read by
     * position in the column order of getSQLSelectAll.
     */
    @Override
    public ArrayList<ShipmentListMat> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<ShipmentListMat> al = new ArrayList<ShipmentListMat>();
        try {
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            // The base select ends in "where 0 = 0", so the extra clause can always be joined with
            // AND.
            if (sqlWhere != null) {
                sqlStatement += " AND " + sqlWhere;
            }
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                int index = 1;
                ShipmentListMat shipmentListMat = new ShipmentListMat(rs.getLong(index++));
                shipmentListMat.setShipFromBusinessUnit(new BusinessUnit(rs.getLong(index++)));
                shipmentListMat.setShipmentListNumber(rs.getLong(index++));
                // getLong returns 0 for a SQL NULL, so wasNull is checked right after it to tell a
                // list with no ship-from stockroom from one with ID 0. The ship-to stockroom below
                // works the same way.
                long shipFromStockRoomID = rs.getLong(index++);
                if (!rs.wasNull()) {
                    shipmentListMat.setShipFromStockroom(new StockRoom(shipFromStockRoomID));
                } else {
                    shipmentListMat.setShipFromStockroom(null);
                }
                shipmentListMat.setStatus(new Status(rs.getLong(index++)));
                shipmentListMat.setShipToBusinessUnit(new BusinessUnit(rs.getLong(index++)));
                long shipToStockRoomID = rs.getLong(index++);
                if (!rs.wasNull()) {
                    shipmentListMat.setShipToStockroom(new StockRoom(shipToStockRoomID));
                } else {
                    shipmentListMat.setShipToStockroom(null);
                }
                shipmentListMat.setCreationDate(rs.getDate(index++));
                shipmentListMat.setCompletionDate(rs.getDate(index++));
                shipmentListMat.setClosingDate(rs.getDate(index++));
                shipmentListMat.setRemark(rs.getString(index++));
                shipmentListMat.setSystemUserID(rs.getLong(index++));
                // Thirteenth and last column, read without an increment.
                shipmentListMat.setTimestamp(rs.getTimestamp(index));
                al.add(shipmentListMat);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Fills an existing ShipmentListMat from the LOAD statement, whose only parameter is the
     * object's ID. The index counter serves both the bind and the read: after binding parameter 1
     * it is 2, so reading starts at SHIPFROMBUSINESSUNIT_ID and skips the ID column the object
     * already holds. When no row matches, it raises an SQLException carrying
     * ExceptionHandlerServer.NO_DATA_FOUND. Only the result set is closed here, because the
     * statement belongs to the caller.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, ShipmentListMat shipmentListMat) throws Exception {
        int index = 1;
        ResultSet rs = null;
        try {
            stmt.setLong(index++, shipmentListMat.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                shipmentListMat.setShipFromBusinessUnit(new BusinessUnit(rs.getLong(index++)));
                shipmentListMat.setShipmentListNumber(rs.getLong(index++));
                long shipFromStockRoomID = rs.getLong(index++);
                if (!rs.wasNull()) {
                    shipmentListMat.setShipFromStockroom(new StockRoom(shipFromStockRoomID));
                } else {
                    shipmentListMat.setShipFromStockroom(null);
                }
                shipmentListMat.setStatus(new Status(rs.getLong(index++)));
                shipmentListMat.setShipToBusinessUnit(new BusinessUnit(rs.getLong(index++)));
                long shipToStockRoomID = rs.getLong(index++);
                if (!rs.wasNull()) {
                    shipmentListMat.setShipToStockroom(new StockRoom(shipToStockRoomID));
                } else {
                    shipmentListMat.setShipToStockroom(null);
                }
                shipmentListMat.setCreationDate(rs.getDate(index++));
                shipmentListMat.setCompletionDate(rs.getDate(index++));
                shipmentListMat.setClosingDate(rs.getDate(index++));
                shipmentListMat.setRemark(rs.getString(index++));
                shipmentListMat.setSystemUserID(rs.getLong(index++));
                shipmentListMat.setTimestamp(rs.getTimestamp(index));
            } else {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * Binds the thirteen parameters of either the insert or the update text, executes it and
     * returns the list's ID. For create, parameter 1 is a new ID and the twelve data columns
     * follow. For store, the twelve data columns come first and the ID is bound last as the where
     * parameter, matching getSQLUpdate. The ship-from and ship-to business units and the status
     * must be set, since their IDs are read without null checks. SYSTEMUSER_ID comes from
     * sysUserID and TIMESTAMP from the current time, not from the object.
     */
    public long createOrStore(PreparedStatement stmt, ShipmentListMat shipmentListMat, long sysUserID,
            boolean createOperation) throws Exception {
        int index = 1;
        if (createOperation) {
            long id = 0;
            // The ID is written into the object before the insert runs, so the object carries the
            // new ID even if executeUpdate then fails.
            id = getSequenceNextVal("SEQ_SHIPMENTLISTMAT");
            stmt.setLong(index++, id);
            shipmentListMat.setID(id);
        }
        stmt.setLong(index++, shipmentListMat.getShipFromBusinessUnit().getID());
        // An existing number is kept on every store and on a create that already has a positive
        // number. Only a create with a number of zero or less draws one, from a sequence per
        // ship-from business unit: a unit with code B1 uses SEQ_SHIPMENTLIST_B1, and the drawn
        // value is stored back on the object.
        if (shipmentListMat.getShipmentListNumber() > 0 || !createOperation) {
            stmt.setLong(index++, shipmentListMat.getShipmentListNumber());
        } else {
            long noteNumber = getSequenceNextVal("SEQ_SHIPMENTLIST_" + shipmentListMat.getShipFromBusinessUnit().getCode());
            stmt.setLong(index++, noteNumber);
            shipmentListMat.setShipmentListNumber(noteNumber);
        }
        // A missing stockroom is written as a NUMERIC NULL, which the readers above turn back into
        // a null stockroom through wasNull.
        if (shipmentListMat.getShipFromStockroom() != null) {
            stmt.setLong(index++, shipmentListMat.getShipFromStockroom().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        stmt.setLong(index++, shipmentListMat.getStatus().getID());
        stmt.setLong(index++, shipmentListMat.getShipToBusinessUnit().getID());
        if (shipmentListMat.getShipToStockroom() != null) {
            stmt.setLong(index++, shipmentListMat.getShipToStockroom().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        stmt.setDate(index++, shipmentListMat.getCreationDate());
        stmt.setDate(index++, shipmentListMat.getCompletionDate());
        stmt.setDate(index++, shipmentListMat.getClosingDate());
        stmt.setString(index++, shipmentListMat.getRemark());
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        // On store, index is now 13, the where parameter after the twelve set columns.
        if (!createOperation) {
            stmt.setLong(index, shipmentListMat.getID());
        }
        int rows = stmt.executeUpdate();
        // Only the update checks the row count: zero rows means the ID no longer exists and is
        // reported as NO_DATA_FOUND. A failing insert throws from executeUpdate instead.
        if (!createOperation) {
            if (rows == 0) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }
        return shipmentListMat.getID();
    }

    /**
     * Insert path of createOrStore. On return the object holds its new ID and, if it had none, its
     * new shipment list number.
     */
    @Override
    public long create(PreparedStatement stmt, ShipmentListMat shipmentListMat, long sysUserID)
            throws Exception {
        return createOrStore(stmt, shipmentListMat, sysUserID, true);
    }

    /**
     * Update path; the shipment list number is written as it stands on the object and is never
     * regenerated.
     */
    @Override
    public void store(PreparedStatement stmt, ShipmentListMat shipmentListMat, long sysUserID)
            throws Exception {
        createOrStore(stmt, shipmentListMat, sysUserID, false);
    }

    /**
     * Column order here is the read order in getCollection. The trailing "where 0 = 0" is always
     * true and only lets criteria be appended with AND.
     */
    private static String getSQLSelectAll() {
        String str
                = "select SHIPMENTLISTMAT_ID,\r\n"
                + "       SHIPFROMBUSINESSUNIT_ID,\r\n"
                + "       SHIPMENTLISTNUMBER,\r\n"
                + "       SHIPFROMSTOCKROOM_ID,\r\n"
                + "       STATUS_ID,\r\n"
                + "       SHIPTOBUSINESSUNIT_ID,\r\n"
                + "       SHIPTOSTOCKROOM_ID,\r\n"
                + "       CREATIONDATE,\r\n"
                + "       COMPLETIONDATE,\r\n"
                + "       CLOSINGDATE,\r\n"
                + "       REMARK,\r\n"
                + "       SYSTEMUSER_ID,\r\n"
                + "       TIMESTAMP\r\n"
                + "  from SHIPMENTLISTMAT\r\n"
                + " where 0 = 0\r\n";

        return str;
    }

    /**
     * Same columns as getSQLSelectAll, limited to one ID; loadInfo reads from the second column
     * on.
     */
    private static String getSQLSelectOneRecord() {
        String str
                = "select SHIPMENTLISTMAT_ID,\r\n"
                + "\t\t\t\tSHIPFROMBUSINESSUNIT_ID,\r\n"
                + "       SHIPMENTLISTNUMBER,\r\n"
                + "       SHIPFROMSTOCKROOM_ID,\r\n"
                + "       STATUS_ID,\r\n"
                + "       SHIPTOBUSINESSUNIT_ID,\r\n"
                + "       SHIPTOSTOCKROOM_ID,\r\n"
                + "       CREATIONDATE,\r\n"
                + "       COMPLETIONDATE,\r\n"
                + "       CLOSINGDATE,\r\n"
                + "       REMARK,\r\n"
                + "       SYSTEMUSER_ID,\r\n"
                + "       TIMESTAMP\r\n"
                + "  from SHIPMENTLISTMAT\r\n"
                + " where SHIPMENTLISTMAT_ID = ?\r\n";

        return str;
    }

    /**
     * Thirteen columns with the ID first; the count passed to getParams must stay equal to the
     * number of listed columns.
     */
    private static String getSQLInsert() {
        String str
                = " insert into SHIPMENTLISTMAT\r\n"
                + "  (SHIPMENTLISTMAT_ID,\r\n"
                + "\t\tSHIPFROMBUSINESSUNIT_ID,\r\n"
                + "   SHIPMENTLISTNUMBER,\r\n"
                + "   SHIPFROMSTOCKROOM_ID,\r\n"
                + "   STATUS_ID,\r\n"
                + "   SHIPTOBUSINESSUNIT_ID,\r\n"
                + "   SHIPTOSTOCKROOM_ID,\r\n"
                + "   CREATIONDATE,\r\n"
                + "   COMPLETIONDATE,\r\n"
                + "   CLOSINGDATE,\r\n"
                + "   REMARK,\r\n"
                + "   SYSTEMUSER_ID,\r\n"
                + "   TIMESTAMP) values ("+getParams(13)+")";
        return str;
    }

    /**
     * Twelve set columns followed by the ID in the where clause, the order createOrStore uses when
     * createOperation is false.
     */
    private static String getSQLUpdate() {
        String str
                = "update SHIPMENTLISTMAT\r\n"
                + "   set SHIPFROMBUSINESSUNIT_ID       = ?,\r\n"
                + "       SHIPMENTLISTNUMBER    = ?,\r\n"
                + "       SHIPFROMSTOCKROOM_ID  = ?,\r\n"
                + "       STATUS_ID             = ?,\r\n"
                + "       SHIPTOBUSINESSUNIT_ID = ?,\r\n"
                + "       SHIPTOSTOCKROOM_ID    = ?,\r\n"
                + "       CREATIONDATE          = ?,\r\n"
                + "       COMPLETIONDATE        = ?,\r\n"
                + "       CLOSINGDATE           = ?,\r\n"
                + "       REMARK                = ?,\r\n"
                + "       SYSTEMUSER_ID         = ?,\r\n"
                + "       TIMESTAMP             = ?\r\n"
                + " where SHIPMENTLISTMAT_ID = ?\r\n";
        return str;
    }

    /**
     * Reads the audit columns of one row with for update, so the database holds a row lock on it
     * until the current transaction ends.
     */
    private static String getLockAndGetUpdateInfo() {
        String str
                = "select SYSTEMUSER_ID, TIMESTAMP\r\n"
                + "  from SHIPMENTLISTMAT\r\n"
                + " where SHIPMENTLISTMAT_ID = ?\r\n"
                + "   for update\r\n";
        return str;
    }

    /**
     * Builds the list-screen query from the request and returns one MatShipmentListDTO per row.
     * Ship-from and ship-to show the stockroom name when a stockroom is set and the business unit
     * description otherwise. IDs and the list number are appended to the text as literals, while
     * the language and the two dates are bound as parameters in the order their placeholders
     * appear. Status "10" selects lists in status 10 or 20, "30" and "40" each select that single
     * status, and any other value, such as null, applies no status filter.
     */
    @Override
    public List<MatShipmentListDTO> getShipmentListMats(MatShipmentListRequestDTO matShipmentListRequestDTO)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<MatShipmentListDTO> matShipmentListDTOs = new ArrayList<>();
        // With status "10", the with and without carry-unit flags choose between lists that have
        // lines, lists that have none, or both. When neither flag is set nothing can match, so no
        // query runs and the empty list is returned.
        if ("10".equals(matShipmentListRequestDTO.getStatus()) && !matShipmentListRequestDTO.isWithMCU() && !matShipmentListRequestDTO.isWithoutMCU()) {
            return matShipmentListDTOs;
        }
        try {
            String sqlStatement
                    = "select SLM.SHIPMENTLISTMAT_ID,\r\n"
                    + "       SLM.SHIPMENTLISTNUMBER,\r\n"
                    + "       (case\r\n"
                    + "         when SLM.SHIPFROMSTOCKROOM_ID is null then\r\n"
                    + "          SFBU.DESCRIPTION\r\n"
                    + "         else\r\n"
                    + "          SFSR.NAME\r\n"
                    + "       end) as SHIPFROM,\r\n"
                    + "       (case\r\n"
                    + "         when SLM.SHIPTOSTOCKROOM_ID is null then\r\n"
                    + "          STBU.DESCRIPTION\r\n"
                    + "         else\r\n"
                    + "          STSR.NAME\r\n"
                    + "       end) as SHIPTO,\r\n"
                    + "       S.STATUS_ID,\r\n"
                    + "       S.CODE,\r\n"
                    + "       SD.DESCRIPTION,\r\n"
                    + "       SLM.REMARK,\r\n"
                    + "       SLM.CREATIONDATE,\r\n"
                    + "       SLM.COMPLETIONDATE,\r\n"
                    + "       SLM.CLOSINGDATE,\r\n"
                    + "       SFBU.BUSINESSUNIT_ID,\r\n"
                    + "       STBU.BUSINESSUNIT_ID\r\n"
                    + "  from SHIPMENTLISTMAT SLM\r\n"
                    + "  join BUSINESSUNIT SFBU\r\n"
                    + "    on SLM.SHIPFROMBUSINESSUNIT_ID = SFBU.BUSINESSUNIT_ID\r\n"
                    + "  left outer join STOCKROOM SFSR\r\n"
                    + "    on SLM.SHIPFROMSTOCKROOM_ID = SFSR.STOCKROOM_ID\r\n"
                    + "  join BUSINESSUNIT STBU\r\n"
                    + "    on SLM.SHIPTOBUSINESSUNIT_ID = STBU.BUSINESSUNIT_ID\r\n"
                    + "  left outer join STOCKROOM STSR\r\n"
                    + "    on SLM.SHIPTOSTOCKROOM_ID = STSR.STOCKROOM_ID\r\n"
                    + "  join STATUS S\r\n"
                    + "    on S.STATUS_ID = SLM.STATUS_ID\r\n"
                    + "  left outer join STATUS_DESC SD\r\n"
                    + "    on (S.STATUS_ID = SD.STATUS_ID and SD.LANGUAGE_ID = ?)\r\n"
                    + " where 1 = 1";
            // On each side a stockroom filter takes precedence over the business unit filter. A
            // business unit filter alone also requires the stockroom column to be null, so lists
            // shipped from a stockroom of that unit are not returned when only the unit is given.
            if (matShipmentListRequestDTO.getShipFromStockRoom() != null) {
                sqlStatement += " and SFSR.STOCKROOM_ID=" + matShipmentListRequestDTO.getShipFromStockRoom().getID();
            } else if (matShipmentListRequestDTO.getShipFromBusinessUnit() != null) {
                sqlStatement += " and SFBU.BUSINESSUNIT_ID=" + matShipmentListRequestDTO.getShipFromBusinessUnit().getID()
                        + " and SLM.SHIPFROMSTOCKROOM_ID is null";
            }
            if (matShipmentListRequestDTO.getShipToStockRoom() != null) {
                sqlStatement += " and STSR.STOCKROOM_ID=" + matShipmentListRequestDTO.getShipToStockRoom().getID();
            } else if (matShipmentListRequestDTO.getShipToBusinessUnit() != null) {
                sqlStatement += " and STBU.BUSINESSUNIT_ID=" + matShipmentListRequestDTO.getShipToBusinessUnit().getID()
                        + " and SLM.SHIPTOSTOCKROOM_ID is null";
            }
            if ("10".equals(matShipmentListRequestDTO.getStatus())) {
                long idStatusNew = AppServer.getInstance().getStatusID("SL", "10", getSession().getLocale());
                long idStatusInProgress = AppServer.getInstance().getStatusID("SL", "20", getSession().getLocale());
                sqlStatement += " and (SLM.STATUS_ID =" + idStatusNew + " or SLM.STATUS_ID=" + idStatusInProgress + ")";
                // With both flags set, neither branch runs and lists with and without lines are
                // returned together.
                if (matShipmentListRequestDTO.isWithMCU() && !matShipmentListRequestDTO.isWithoutMCU()) {
                    sqlStatement += " and exists (select 1\r\n"
                            + "               from SHIPMENTLISTMATLINE SLML\r\n"
                            + "              where SLML.SHIPMENTLISTMAT_ID = SLM.SHIPMENTLISTMAT_ID)";
                } else if (!matShipmentListRequestDTO.isWithMCU() && matShipmentListRequestDTO.isWithoutMCU()) {
                    sqlStatement += " and not exists (select 1\r\n"
                            + "           from SHIPMENTLISTMATLINE SLML\r\n"
                            + "          where SLML.SHIPMENTLISTMAT_ID = SLM.SHIPMENTLISTMAT_ID)";
                }
            } else if ("30".equals(matShipmentListRequestDTO.getStatus())) {
                long idStatusCompleted = AppServer.getInstance().getStatusID("SL", "30", getSession().getLocale());
                sqlStatement += " and SLM.STATUS_ID =" + idStatusCompleted;
            } else if ("40".equals(matShipmentListRequestDTO.getStatus())) {
                long idStatusClosed = AppServer.getInstance().getStatusID("SL", "40", getSession().getLocale());
                sqlStatement += " and SLM.STATUS_ID =" + idStatusClosed;
            }
            // A number of zero or less means no number filter.
            if (matShipmentListRequestDTO.getNumber() > 0) {
                sqlStatement += " and SLM.SHIPMENTLISTNUMBER = " + matShipmentListRequestDTO.getNumber();
            }
            // Each date filter adds one placeholder, and the bind code below adds values in the
            // same order, so the two blocks must change together.
            if (matShipmentListRequestDTO.getFromDate() != null) {
                sqlStatement += " and SLM.CREATIONDATE >= ?";
            }
            if (matShipmentListRequestDTO.getToDate() != null) {
                sqlStatement += " and SLM.CREATIONDATE <= ?";
            }
            // Rows sort first by the date that matches the status filter, newest first, then by
            // list number descending. With no recognised status, only the number orders the rows.
            sqlStatement += " order by ";
            if ("10".equals(matShipmentListRequestDTO.getStatus())) {
                sqlStatement += " SLM.CREATIONDATE desc,";
            } else if ("30".equals(matShipmentListRequestDTO.getStatus())) {
                sqlStatement += " SLM.COMPLETIONDATE desc,";
            } else if ("40".equals(matShipmentListRequestDTO.getStatus())) {
                sqlStatement += " SLM.CLOSINGDATE desc,";
            }
            sqlStatement += " SLM.SHIPMENTLISTNUMBER desc";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // The first placeholder is SD.LANGUAGE_ID in the status description join, always bound
            // to 1 whatever the session locale.
            stmt.setLong(index++, 1);
            if (matShipmentListRequestDTO.getFromDate() != null) {
                // Request dates must match yyyy/MM/dd. Any other text makes LocalDate.parse throw
                // before the query runs, so the handler is reached with the list still empty.
                stmt.setObject(index++, LocalDate.parse(matShipmentListRequestDTO.getFromDate(), DateTimeFormatter.ofPattern(DEFAULT_DATE_FORMAT)));
            }
            if (matShipmentListRequestDTO.getToDate() != null) {
                // Without a from date, index is still 2 here, so the to date takes the second
                // placeholder.
                stmt.setObject(index, LocalDate.parse(matShipmentListRequestDTO.getToDate(), DateTimeFormatter.ofPattern(DEFAULT_DATE_FORMAT)));
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                index = 1;
                MatShipmentListDTO matShipmentListDTO = new MatShipmentListDTO();
                matShipmentListDTO.setId(rs.getLong(index++));
                matShipmentListDTO.setNoteNumber(rs.getLong(index++));
                matShipmentListDTO.setShipFrom(rs.getString(index++));
                matShipmentListDTO.setShipTo(rs.getString(index++));
                StatusDTO statusDTO = new StatusDTO(rs.getLong(index++));
                statusDTO.setCode(rs.getString(index++));
                statusDTO.setDescription(rs.getString(index++));
                matShipmentListDTO.setStatus(statusDTO);
                // The DTO description is taken from REMARK in column 8; the status description in
                // column 7 goes to the status DTO.
                matShipmentListDTO.setDescription(rs.getString(index++));
                // Columns 9 to 11 hold the creation, completion and closing dates, and index is
                // now 10 with date holding the creation date. For "10", index jumps to 12. For
                // "30", the completion date at column 10 is read, then index becomes 12. Any other
                // status, including "40" and no filter, steps to 11 and reads the closing date,
                // then index becomes 12. Every path leaves index at 12, the ship-from business
                // unit ID.
                Date date = rs.getDate(index++);
                if ("10".equals(matShipmentListRequestDTO.getStatus())) {
                    index = index + 2;
                } else if ("30".equals(matShipmentListRequestDTO.getStatus())) {
                    date = rs.getDate(index);
                    index = index + 2;
                } else {
                    index++;
                    date = rs.getDate(index);
                    index++;
                }
                // The date column read for the status may be null, for example the closing date of
                // an open list when no status filter applies; the DTO date is then left null. For
                // status "10" that is the creation date. For "30" and "40" it is the completion or
                // closing date.
                matShipmentListDTO.setDate(date != null ? date.toString() : null);
                matShipmentListDTO.setShipFromBusinessUnitID(rs.getLong(index++));
                matShipmentListDTO.setShipToBusinessUnitID(rs.getLong(index));
                matShipmentListDTOs.add(matShipmentListDTO);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return matShipmentListDTOs;
    }

    /**
     * Adds the list number, creation date and a destination address to a DTO supplied by the
     * caller, which must carry the ID. The address comes from the plant of a business unit: the
     * unit that manages the ship-to stockroom when the DTO has a ship-to stockroom, otherwise the
     * ship-to business unit itself. That choice follows the DTO, not the stored row. Outer joins
     * keep the row when the unit, plant or address is missing, leaving those address fields null.
     */
    @Override
    public ShipmentListMatDTO loadCreationInfo(ShipmentListMatDTO shipmentListMatDTO)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement
                    = "select SML.SHIPMENTLISTNUMBER,\r\n"
                    + "       SML.CREATIONDATE,\r\n"
                    + "       A.CITY,\r\n"
                    + "       A.STREET,\r\n"
                    + "       A.ZIPCODE\r\n"
                    + "  from SHIPMENTLISTMAT SML\r\n"
                    + (shipmentListMatDTO.getShipToStockRoom() != null
                    ? " left outer join STOCKROOM SR\r\n"
                    + "    on SML.SHIPTOSTOCKROOM_ID = SR.STOCKROOM_ID\r\n"
                    + "  left outer join BUSINESSUNIT BU\r\n"
                    + "    on SR.MANAGEDBYBU_ID = BU.BUSINESSUNIT_ID"
                    : "  left outer join BUSINESSUNIT BU\r\n"
                    + "    on SML.SHIPTOBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID\r\n")
                    + "  left outer join PLANT P\r\n"
                    + "    on BU.PLANT_ID = P.PLANT_ID\r\n"
                    + "  left outer join ADDRESS A\r\n"
                    + "    on P.ADDRESS_ID = A.ADDRESS_ID\r\n"
                    + " where SML.SHIPMENTLISTMAT_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // index stays 1 after this bind, so the reads below start at column 1, the list
            // number; loadInfo differs because it increments at its bind.
            stmt.setLong(index, shipmentListMatDTO.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                shipmentListMatDTO.setShipmentListNumber(rs.getLong(index++));
                // The creation date goes into the DTO as yyyy/MM/dd text rather than as a date
                // value.
                shipmentListMatDTO.setCreationDate(rs.getObject(index++, LocalDate.class).format(DateTimeFormatter.ofPattern(DEFAULT_DATE_FORMAT)));
                shipmentListMatDTO.setAddress(new AddressDTO());
                shipmentListMatDTO.getAddress().setCity(rs.getString(index++));
                shipmentListMatDTO.getAddress().setStreet(rs.getString(index++));
                shipmentListMatDTO.getAddress().setZipCode(rs.getString(index));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // When no row matches, the DTO is returned unchanged.
        return shipmentListMatDTO;
    }

    /**
     * Loads everything the edit screen shows for one list into a new DTO that carries the given
     * ID. That covers both business units with code, description and plant, optional stockrooms
     * with names, the ship-to unit's plant address, the ship-to stockroom's delivery address,
     * status, remark and the three dates as yyyy/MM/dd text. Optional parts are read by position,
     * so each skipped part must still advance index by its column count to keep later reads
     * aligned. When no row matches, the DTO holds only the ID.
     */
    @Override
    public ShipmentListMatDTO getShipmentListMatForEditMode(long shipmentListMatDtoID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ShipmentListMatDTO shipmentListMatDTO = new ShipmentListMatDTO(shipmentListMatDtoID);
        try {
            String sqlStatement
                    = "select SLM.SHIPMENTLISTNUMBER,\r\n"
                    + "       SFBU.BUSINESSUNIT_ID,\r\n"
                    + "       SFBU.CODE,\r\n"
                    + "       SFBU.DESCRIPTION,\r\n"
                    + "       SFBU.PLANT_ID,\r\n"
                    + "       SFSR.STOCKROOM_ID,\r\n"
                    + "       SFSR.NAME,\r\n"
                    + "       STBU.BUSINESSUNIT_ID,\r\n"
                    + "       STBU.CODE,\r\n"
                    + "       STBU.DESCRIPTION,\r\n"
                    + "       STBU.PLANT_ID,\r\n"
                    + "       STSR.STOCKROOM_ID,\r\n"
                    + "       STSR.NAME,\r\n"
                    + "       STA.CITY,\r\n"
                    + "       STA.STREET,\r\n"
                    + "       STA.ZIPCODE,\r\n"
                    + "       STSRA.CITY STSRA_CITY,\r\n"
                    + "       STSRA.STREET STSRA_STREET,\r\n"
                    + "       STSRA.ZIPCODE STSRA_ZIPCODE,\r\n"
                    + "       SLM.STATUS_ID,\r\n"
                    + "       S.CODE,\r\n"
                    + "       SLM.REMARK,\r\n"
                    + "       SLM.CREATIONDATE,\r\n"
                    + "       SLM.COMPLETIONDATE,\r\n"
                    + "       SLM.CLOSINGDATE\r\n"
                    + "  from SHIPMENTLISTMAT SLM\r\n"
                    + "  join BUSINESSUNIT SFBU\r\n"
                    + "    on SLM.SHIPFROMBUSINESSUNIT_ID = SFBU.BUSINESSUNIT_ID\r\n"
                    + "  left outer join STOCKROOM SFSR\r\n"
                    + "    on SLM.SHIPFROMSTOCKROOM_ID = SFSR.STOCKROOM_ID\r\n"
                    + "  join BUSINESSUNIT STBU\r\n"
                    + "    on SLM.SHIPTOBUSINESSUNIT_ID = STBU.BUSINESSUNIT_ID\r\n"
                    + "  left outer join STOCKROOM STSR\r\n"
                    + "    on SLM.SHIPTOSTOCKROOM_ID = STSR.STOCKROOM_ID\r\n"
                    + "  left outer join PLANT STP\r\n"
                    + "    on STP.PLANT_ID = STBU.PLANT_ID\r\n"
                    + "  left outer join ADDRESS STA\r\n"
                    + "    on STA.ADDRESS_ID = STP.ADDRESS_ID\r\n"
                    + "  left outer join ADDRESS STSRA\r\n"
                    + "    on STSRA.ADDRESS_ID = STSR.DELIVERYADDRESS_ID\r\n"
                    + "  join STATUS S\r\n"
                    + "    on SLM.STATUS_ID = S.STATUS_ID\r\n"
                    + " where SLM.SHIPMENTLISTMAT_ID = ?\r\n";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // The bind does not increment index, so reading begins with column 1.
            stmt.setLong(index, shipmentListMatDtoID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                shipmentListMatDTO.setShipmentListNumber(rs.getLong(index++));
                shipmentListMatDTO.setShipFromBusinessUnit(new MSLBusinessUnitDTO(rs.getLong(index++)));
                shipmentListMatDTO.getShipFromBusinessUnit().setCode(rs.getString(index++));
                shipmentListMatDTO.getShipFromBusinessUnit().setDescription(rs.getString(index++));
                shipmentListMatDTO.getShipFromBusinessUnit().setPlantID(rs.getLong(index++));
                // A null stockroom ID leaves the stockroom DTO null and skips its name column with
                // index++; without that skip every later read would shift by one column.
                long id = rs.getLong(index++);
                if (!rs.wasNull()) {
                    shipmentListMatDTO.setShipFromStockRoom(new MSLStockRoomDTO(id));
                    shipmentListMatDTO.getShipFromStockRoom().setName(rs.getString(index++));
                } else {
                    index++;
                }
                shipmentListMatDTO.setShipToBusinessUnit(new MSLBusinessUnitDTO(rs.getLong(index++)));
                shipmentListMatDTO.getShipToBusinessUnit().setCode(rs.getString(index++));
                shipmentListMatDTO.getShipToBusinessUnit().setDescription(rs.getString(index++));
                shipmentListMatDTO.getShipToBusinessUnit().setPlantID(rs.getLong(index++));
                id = rs.getLong(index++);
                if (!rs.wasNull()) {
                    shipmentListMatDTO.setShipToStockRoom(new MSLStockRoomDTO(id));
                    shipmentListMatDTO.getShipToStockRoom().setName(rs.getString(index++));
                } else {
                    index++;
                }
                // The ship-to business unit always gets an address object, whose fields stay null
                // when the plant or address join finds nothing.
                shipmentListMatDTO.getShipToBusinessUnit().setAddressDTO(new AddressDTO());
                shipmentListMatDTO.getShipToBusinessUnit().getAddressDTO().setCity(rs.getString(index++));
                shipmentListMatDTO.getShipToBusinessUnit().getAddressDTO().setStreet(rs.getString(index++));
                shipmentListMatDTO.getShipToBusinessUnit().getAddressDTO().setZipCode(rs.getString(index++));
                // Columns 17 to 19 are the ship-to stockroom's delivery address, so they are read
                // only when that stockroom exists. Otherwise they are skipped as a block of three,
                // which brings index to 20, the status ID.
                if (shipmentListMatDTO.getShipToStockRoom() != null) {
                    shipmentListMatDTO.getShipToStockRoom().setAddressDTO(new AddressDTO());
                    shipmentListMatDTO.getShipToStockRoom().getAddressDTO().setCity(rs.getString(index++));
                    shipmentListMatDTO.getShipToStockRoom().getAddressDTO().setStreet(rs.getString(index++));
                    shipmentListMatDTO.getShipToStockRoom().getAddressDTO().setZipCode(rs.getString(index++));
                } else {
                    index += 3;
                }
                shipmentListMatDTO.setStatus(new StatusDTO(rs.getLong(index++)));
                shipmentListMatDTO.getStatus().setCode(rs.getString(index++));
                shipmentListMatDTO.setRemark(rs.getString(index++));
                // Checking wasNull after getObject leaves a null date as an unset DTO field
                // instead of calling format on null.
                LocalDate localDate = rs.getObject(index++, LocalDate.class);
                if (!rs.wasNull()) {
                    shipmentListMatDTO.setCreationDate(localDate.format(DateTimeFormatter.ofPattern(DEFAULT_DATE_FORMAT)));
                }
                localDate = rs.getObject(index++, LocalDate.class);
                if (!rs.wasNull()) {
                    shipmentListMatDTO.setCompletionDate(localDate.format(DateTimeFormatter.ofPattern(DEFAULT_DATE_FORMAT)));
                }
                localDate = rs.getObject(index, LocalDate.class);
                if (!rs.wasNull()) {
                    shipmentListMatDTO.setClosingDate(localDate.format(DateTimeFormatter.ofPattern(DEFAULT_DATE_FORMAT)));
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return shipmentListMatDTO;
    }

    /**
     * Writes only the remark of one list and stamps the session user and the current time; status,
     * dates and number are left alone. The row count is not checked, so an unknown ID updates
     * nothing and raises no error.
     */
    @Override
    public void updateMatShipmentListForMSL(SaveMatShipmentListRequestDTO saveMatShipmentListRequestDTO)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        int index = 1;
        try {
            String sqlStatement = "update SHIPMENTLISTMAT SLM\r\n"
                    + "   set SLM.REMARK = ?,\r\n"
                    + "\t\t\t\tSLM.SYSTEMUSER_ID = ?, SLM.TIMESTAMP = ?\r\n"
                    + " where SLM.SHIPMENTLISTMAT_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(index++, saveMatShipmentListRequestDTO.getRemark());
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index, saveMatShipmentListRequestDTO.getShipmentListMatDtoID());
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Moves one list to completed (forComplete true: status "30", sets COMPLETIONDATE) or to
     * closed (false: status "40", sets CLOSINGDATE) and stamps the session user. The other date
     * column keeps its value. The status ID is resolved with the JVM default locale, whereas
     * getShipmentListMats uses the session locale.
     */
    @Override
    public void updateMatShipmentListMatForCloseOrComplete(long shipmentListMatID, boolean forComplete)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        int index = 1;
        long statusID = AppServer.getInstance().getStatusID("SL", forComplete ? "30" : "40", Locale.getDefault());
        try {
            String sqlStatement = "update SHIPMENTLISTMAT SLM\r\n"
                    + "   set SLM.STATUS_ID      = ?,\r\n"
                    + (forComplete ? "       SLM.COMPLETIONDATE = ?,\r\n" : "       SLM.CLOSINGDATE    = ?,\r\n")
                    + "       SLM.SYSTEMUSER_ID  = ?,\r\n"
                    + "       SLM.TIMESTAMP      = ?\r\n"
                    + " where SLM.SHIPMENTLISTMAT_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(index++, statusID);
            // One clock reading feeds both the date column and the timestamp, so both record the
            // same instant.
            long now = System.currentTimeMillis();
            // Parameter 2 fills whichever date column the ternary put into the statement text.
            stmt.setDate(index++, new Date(now));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, new Timestamp(now));
            stmt.setLong(index, shipmentListMatID);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Looks for another list, not the given one and not in status code "40", that already has a
     * line for a carry unit with USEDBYAPP = 1 identified by idCode. The match can be the line's
     * PRIMARYID or a SECONDARYID of that container. It returns a ShipmentListMat holding only its
     * ID and status (ID and code), or null when none is found. With several matches, only the
     * first row the database returns is used.
     */
    @Override
    public ShipmentListMat getOtherShipmentListMatWhereContainerWasScanned(long shipmentListMatID, String idCode)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ShipmentListMat slm = null;
        try {
            String sqlStatement
                    = "select SLM.SHIPMENTLISTMAT_ID, SLM.STATUS_ID, S.CODE\r\n"
                    + "  from SHIPMENTLISTMAT SLM\r\n"
                    + "  join SHIPMENTLISTMATLINE SLML\r\n"
                    + "    on SLM.SHIPMENTLISTMAT_ID = SLML.SHIPMENTLISTMAT_ID\r\n"
                    + "  join MATCARRYUNIT MCU\r\n"
                    + "    on SLML.CONTAINER_ID = MCU.CONTAINER_ID\r\n"
                    + "\t join STATUS S\r\n"
                    + "    on SLM.STATUS_ID = S.STATUS_ID\r\n"
                    + "  left outer join SECONDARYCONTAINER SC\r\n"
                    + "    on MCU.CONTAINER_ID = SC.CONTAINER_ID\r\n"
                    + " where SLML.SHIPMENTLISTMAT_ID != ?\r\n"
                    + "   and MCU.USEDBYAPP = ?\r\n"
                    + "   and S.CODE != ?\r\n"
                    + "   and (SLML.PRIMARYID = ? or SC.SECONDARYID = ?)";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, shipmentListMatID);
            stmt.setInt(index++, 1);
            stmt.setString(index++, "40");
            // idCode is bound twice, once for each side of the or.
            stmt.setString(index++, idCode);
            stmt.setString(index, idCode);
            rs = stmt.executeQuery();
            if (rs.next()) {
                index = 1;
                slm = new ShipmentListMat(rs.getLong(index++));
                Status status = new Status(rs.getLong(index++));
                status.setCode(rs.getString(index));
                slm.setStatus(status);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return slm;
    }

    /**
     * Returns the number of a list that has a line for the container and is not in the status with
     * code "40" and type "SL", or -1 when there is none. Only column 1 is read; the other selected
     * columns are ignored. With several matching lists the first row returned decides, because the
     * query has no order by.
     */
    @Override
    public long getShipmentListNumberForContainer(long containerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement
                    = "select SLM.SHIPMENTLISTNUMBER, SLM.STATUS_ID, SLM.*\r\n"
                    + "  from SHIPMENTLISTMATLINE SLL, SHIPMENTLISTMAT SLM\r\n"
                    + " where SLL.CONTAINER_ID = ?\r\n"
                    + "   and SLM.SHIPMENTLISTMAT_ID = SLL.SHIPMENTLISTMAT_ID\r\n"
                    + "   and SLM.STATUS_ID <> (select S.STATUS_ID\r\n"
                    + "                           from STATUS S\r\n"
                    + "                          where S.CODE = ?\r\n"
                    + "                            and S.STATUSTYPE = ?)";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, containerID);
            // The status subquery is compared as a single value. If it finds no status, the
            // comparison is unknown in SQL, no row passes and the method returns -1.
            stmt.setString(index++, "40");
            stmt.setString(index, "SL");
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return -1L;
            }
            return rs.getLong(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only when the handler returns after an exception, so -1 here looks the same as
        // no match to the caller.
        return -1L;
    }
}
