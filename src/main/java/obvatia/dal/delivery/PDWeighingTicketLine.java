/*
 * Maps weighing ticket lines between WeighingTicketLine objects and the WEIGHINGTICKETLINE table,
 * building on PersistenceDelegate, which runs the SQL strings set in the constructor. bindFields
 * and readDataIntoObject both follow the column order of TABLE_FIELDS, so the insert, update and
 * load statements stay in step with them. The lookups by ticket, by SelectionCriteria and for the
 * CSV export build their own selects. fillLinesToInvoice loads each ticket's lines and links them
 * back to the caller's ticket and category objects.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Persists the lines of the weighing tickets (WEIGHINGTICKETLINE): gross and tare weight of a weighing category
 * for a department of the ticket's customer.
 */
@Repository
@Scope("prototype")
public class PDWeighingTicketLine extends PersistenceDelegate<WeighingTicketLine> implements IPDWeighingTicketLine {

  /**
   * Sets the statement strings of the base class on each instance; with prototype scope Spring
   * creates a new delegate for each injection.
   */
  public PDWeighingTicketLine() {
    // The column order here is the order that bindFields and readDataIntoObject use: line ID,
    // ticket, department, category, the two weights, user, timestamp.
    TABLE_FIELDS = "WEIGHINGTICKETLINE_ID, WEIGHINGTICKET_ID, DEPARTMENT_ID, WEIGHINGCATEGORY_ID, GROSSWEIGHT, TAREWEIGHT, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "WEIGHINGTICKETLINE";
    // One placeholder per column of TABLE_FIELDS, eight in all, with the line ID in the first
    // position.
    CREATE = "insert into WEIGHINGTICKETLINE (" + TABLE_FIELDS + ") values (" + getParams(8) + ")";
    // The seven values are bound in bindFields order, so the line ID is the eighth and last
    // parameter.
    STORE = "update WEIGHINGTICKETLINE set WEIGHINGTICKET_ID = ?, DEPARTMENT_ID = ?, WEIGHINGCATEGORY_ID = ?, GROSSWEIGHT = ?, TAREWEIGHT = ?, SYSTEMUSER_ID = ?,"
        + " TIMESTAMP = ? where WEIGHINGTICKETLINE_ID = ?";
    LOAD = "select " + TABLE_FIELDS + " from WEIGHINGTICKETLINE where WEIGHINGTICKETLINE_ID = ?";
    REMOVE = "delete from WEIGHINGTICKETLINE where WEIGHINGTICKETLINE_ID = ?";
    // Reads the last writer and the last write time with a row lock (for update), which lasts
    // until the transaction ends.
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEIGHINGTICKETLINE where WEIGHINGTICKETLINE_ID = ? for update";
  }

  /**
   * Binds from position i onward and returns the next free position. The values go in the order of
   * columns 2 to 8 of TABLE_FIELDS, and references are written through setRef.
   */
  @Override
  protected int bindFields(PreparedStatement stmt, WeighingTicketLine po, long sysUserID, int i) throws SQLException {
    setRef(stmt, i++, po.getWeighingTicket());
    setRef(stmt, i++, po.getDepartment());
    setRef(stmt, i++, po.getWeighingCategory());
    stmt.setDouble(i++, po.getGrossWeight());
    stmt.setDouble(i++, po.getTareWeight());
    stmt.setLong(i++, sysUserID);
    // The timestamp comes from the server clock at bind time, not from the object, so each create
    // or store stamps the row again.
    stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
    return i;
  }

  /**
   * Reads the eight columns of TABLE_FIELDS from startIndex onward and returns the index after
   * them; with startIndex 1 it reads columns 1 to 8 and returns 9.
   */
  @Override
  public int readDataIntoObject(ResultSet rs, WeighingTicketLine po, int startIndex) throws SQLException {
    int i = startIndex;
    po.setID(rs.getLong(i++));
    long id = rs.getLong(i++);
    // getLong gives 0 for SQL NULL, so a missing reference (ID 0 or below) becomes null; otherwise
    // only a stub holding the ID is set.
    po.setWeighingTicket(id > 0 ? new WeighingTicket(id) : null);
    id = rs.getLong(i++);
    po.setDepartment(id > 0 ? new Department(id) : null);
    id = rs.getLong(i++);
    po.setWeighingCategory(id > 0 ? new WeighingCategory(id) : null);
    po.setGrossWeight(rs.getDouble(i++));
    po.setTareWeight(rs.getDouble(i++));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  /**
   * Selects full rows with the caller's where clause, which may end in an order by, and binds
   * params to its placeholders in order.
   */
  private ArrayList<WeighingTicketLine> lines(String where, Object... params) throws ServerArchipelException {
    return rows("select " + TABLE_FIELDS + " from WEIGHINGTICKETLINE where " + where, rs -> {
      WeighingTicketLine l = new WeighingTicketLine();
      readDataIntoObject(rs, l, 1);
      return l;
    }, params);
  }

  @Override
  public ArrayList<WeighingTicketLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // A null criteria or a blank where clause selects every line; the constant 0 = 0 lets any
    // extra condition be joined with and.
    String w = sc == null ? null : getSQLWhere(sc);
    boolean has = w != null && w.trim().length() > 0;
    // Ordered by line ID so the result order is stable; here the criteria are passed to rows ahead
    // of the row mapper.
    return rows("select " + TABLE_FIELDS + " from WEIGHINGTICKETLINE where 0 = 0" + (has ? " and " + w : "") + " order by WEIGHINGTICKETLINE_ID", sc, rs -> {
      WeighingTicketLine l = new WeighingTicketLine();
      readDataIntoObject(rs, l, 1);
      return l;
    });
  }

  /**
   * The line with its ticket's customer (number and name), its department (number) and its weighing category (code),
   * for the weighing-line CSV export; null when there is no such line.
   */
  @Override
  public WeighingTicketLine getWeighingTicketLineForCSVExport(long weighingLineID) throws ServerArchipelException {
    // Uses the transaction's connection; only the result set and the statement are closed here,
    // not the connection.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      // The ticket is an inner join, so a line whose ticket row is gone yields no row; customer,
      // department and category are left joins and may be absent.
      stmt = con.prepareStatement("select L.WEIGHINGTICKETLINE_ID, L.WEIGHINGTICKET_ID, L.GROSSWEIGHT, L.TAREWEIGHT, C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME,"
          + " D.DEPARTMENT_ID, D.DEPARTMENTNUMBER, WC.WEIGHINGCATEGORY_ID, WC.CODE from WEIGHINGTICKETLINE L join WEIGHINGTICKET T on T.WEIGHINGTICKET_ID = L.WEIGHINGTICKET_ID"
          + " left join CUSTOMER C on C.CUSTOMER_ID = T.CUSTOMER_ID left join DEPARTMENT D on D.DEPARTMENT_ID = L.DEPARTMENT_ID"
          + " left join WEIGHINGCATEGORY WC on WC.WEIGHINGCATEGORY_ID = L.WEIGHINGCATEGORY_ID where L.WEIGHINGTICKETLINE_ID = ?");
      stmt.setLong(1, weighingLineID);
      rs = stmt.executeQuery();
      if (!rs.next())
        return null;
      WeighingTicketLine l = new WeighingTicketLine(rs.getLong(1));
      WeighingTicket t = new WeighingTicket(rs.getLong(2));
      l.setWeighingTicket(t);
      l.setGrossWeight(rs.getDouble(3));
      l.setTareWeight(rs.getDouble(4));
      // For an absent left-joined row, getLong gives 0 and getString gives null, so the customer,
      // department or category is still built, with ID 0. readDataIntoObject sets null in that
      // case instead.
      Customer c = new Customer(rs.getLong(5));
      c.setNumber(rs.getLong(6));
      c.setName(rs.getString(7));
      t.setCustomer(c);
      Department d = new Department(rs.getLong(8));
      d.setNumber(rs.getLong(9));
      l.setDepartment(d);
      WeighingCategory wc = new WeighingCategory(rs.getLong(10));
      wc.setCode(rs.getString(11));
      l.setWeighingCategory(wc);
      return l;
    } catch (SQLException ex) {
      // A SQL error goes to the server exception handler; if the handler returns, the caller gets
      // null, as for a missing line.
      ExceptionHandlerServer.handle(ex);
      return null;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Loads the lines of each ticket into it (for invoicing), each with the weighing category of weighingCategories
   * (the customer's, keyed by ID) where it has one; the lines are also added to allLines when given.
   */
  @Override
  public void fillLinesToInvoice(ArrayList<WeighingTicket> tickets, ArrayList allLines, ArrayList weighingCategories) throws ServerArchipelException {
    // A null ticket list does nothing; allLines and weighingCategories may each be null.
    if (tickets == null)
      return;
    Map<Long, WeighingCategory> categories = new HashMap<>();
    // This is a raw list: elements that are not a WeighingCategory are skipped, and for a repeated
    // ID the later element wins.
    if (weighingCategories != null)
      for (Object o : weighingCategories)
        if (o instanceof WeighingCategory)
          categories.put(((WeighingCategory) o).getID(), (WeighingCategory) o);
    for (WeighingTicket ticket : tickets) {
      // One query per ticket, with the lines in ID order.
      List<WeighingTicketLine> ticketLines = lines("WEIGHINGTICKET_ID = ? order by WEIGHINGTICKETLINE_ID", ticket.getID());
      for (WeighingTicketLine l : ticketLines) {
        // Replaces the ticket stub that holds only the ID with the caller's ticket object.
        l.setWeighingTicket(ticket);
        // A line keeps its category stub, which holds only the ID, when the map has no entry for
        // that ID.
        if (l.getWeighingCategory() != null && categories.containsKey(l.getWeighingCategory().getID()))
          l.setWeighingCategory(categories.get(l.getWeighingCategory().getID()));
      }
      // The ticket gets its own copy of the list, while allLines receives the same line objects.
      ticket.setAllWeighingTicketLines(new ArrayList<>(ticketLines));
      if (allLines != null)
        allLines.addAll(ticketLines);
    }
  }
}
