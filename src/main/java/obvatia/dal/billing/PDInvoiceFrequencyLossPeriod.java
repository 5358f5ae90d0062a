/*
 * Loads the loss periods of one invoice frequency from INVOICEFREQUENCYLOSSPERIOD as
 * InvoiceFrequencyLossPeriod objects, in SEQUENCENUMBER order. It runs on the connection of the
 * current Transaction, and each row gives the id, frequency id, sequence number and number of
 * weeks.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceFrequencyLossPeriod;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** Reads the loss periods (INVOICEFREQUENCYLOSSPERIOD rows) of an invoice frequency. */
@Repository
public class PDInvoiceFrequencyLossPeriod implements IPDInvoiceFrequencyLossPeriod {

  @Override
  public ArrayList loadAllInvoiceFrequencyLossPeriods(long invoiceFrequencyID) throws ServerArchipelException {
    // The connection belongs to the Transaction: the finally block hands only the result set and
    // statement to DbUtils.close.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // A frequency without periods returns this empty list.
    ArrayList<InvoiceFrequencyLossPeriod> list = new ArrayList<>();
    try {
      stmt = con.prepareStatement("select INVOICEFREQUENCYLOSSPERIOD_ID, INVOICEFREQUENCY_ID, SEQUENCENUMBER, NUMBEROFWEEKS "
          + "from INVOICEFREQUENCYLOSSPERIOD where INVOICEFREQUENCY_ID = ? order by SEQUENCENUMBER");
      stmt.setLong(1, invoiceFrequencyID);
      rs = stmt.executeQuery();
      while (rs.next()) {
        InvoiceFrequencyLossPeriod p = new InvoiceFrequencyLossPeriod(rs.getLong(1));
        p.setInvoiceFrequencyID(rs.getLong(2));
        p.setSequenceNumber(rs.getInt(3));
        p.setNumberOfWeeks(rs.getInt(4));
        list.add(p);
      }
    } catch (Exception e) {
      // Failures go to ExceptionHandlerServer.handle; if that returns, the rows read so far are
      // returned.
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return list;
  }
}
