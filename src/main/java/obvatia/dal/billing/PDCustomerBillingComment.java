package obvatia.dal.billing;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/**
 * Billing comments of customers (CUSTOMERBILLINGCOMMENT); the invoice comment is the one printed
 * on every invoice of the customer (comment type 1).
 */
@Repository
public class PDCustomerBillingComment implements IPDCustomerBillingComment {

  /** Comment type of the comment printed on the customer's invoices. */
  public static final int COMMENT_TYPE_INVOICE = 1;

  /**
   * Returns the customer's type 1 comment, or null when there is none. Only the first row is read,
   * so if there are several rows, the database's order decides which one is returned.
   */
  @Override
  public String loadInvoiceComment(long customerID) throws ServerArchipelException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = Transaction.getConnection().prepareStatement(
          "select BILLINGCOMMENT from CUSTOMERBILLINGCOMMENT where CUSTOMER_ID = ? and COMMENTTYPE = ?");
      stmt.setLong(1, customerID);
      stmt.setInt(2, COMMENT_TYPE_INVOICE);
      rs = stmt.executeQuery();
      if (rs.next()) {
        return rs.getString(1);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      // Runs on every path, including after the return inside the try, so the result set and
      // statement are closed either way.
      DbUtils.close(rs, stmt);
    }
    return null;
  }
}
