/*
 * Keeps one CUSTOMEREXTRAINFO row of settings per customer, keyed by CUSTOMER_ID, which is also
 * the ID of the CustomerExtraInfo object. The constructor fills the parent's CREATE, STORE,
 * REMOVE, LOAD and LOCK_AND_GET_UPD_INFO statements from the static SQL builders. The
 * statement-based loadInfo, create and store fill those statements, so their bind and read order
 * must match the SQL column order. Yes/no settings are stored as "Y" or "N" text and read back as
 * true only for "Y". The other methods run their own queries on Transaction.getConnection:
 * single-flag lookups, an existence check, a load whose missing-row error can be suppressed, and
 * an insert that sets only the merchandise buyout flag.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerExtraInfo;
import obvatia.bl.mobile.MAATemplateHeader;
import obvatia.dal.DbUtils;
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
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCustomerExtraInfo extends PersistenceDelegate<CustomerExtraInfo> implements IPDCustomerExtraInfo {

  public PDCustomerExtraInfo(){
    CREATE = getSQLInsert();
    STORE = getSQLUpdate();
    REMOVE = getSQLDelete();
    LOAD = getSQLSelectOneRecord();
    LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
  }
  @Override
  public ArrayList<CustomerExtraInfo> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // Always returns an empty list; the selection criteria are ignored.
    return new ArrayList<CustomerExtraInfo>();
  }

  /**
   * Fills the object from LOAD. index is 2 after the ID is bound, so reading starts at column 2
   * and skips CUSTOMER_ID in column 1. The template header ID is then column 11.
   */
  @Override
  public void loadInfo(PreparedStatement stmt, CustomerExtraInfo customerExtraInfo) throws Exception{
    int index = 1;
    ResultSet rs = null;
    try{
      stmt.setLong(index++, customerExtraInfo.getID());
      rs = stmt.executeQuery();
      if (rs.next()) {
        customerExtraInfo.setStoreNumber(rs.getString(index++));
        customerExtraInfo.setMyUniformAssistAllow("Y".equals(rs.getString(index++)));
        customerExtraInfo.setSystemUserID(rs.getLong(index++));
        customerExtraInfo.setTimestamp(rs.getTimestamp(index++));
        customerExtraInfo.setSpecialSizeCharge("Y".equals(rs.getString(index++)));
        customerExtraInfo.setMerchandiseBuyoutCharge("Y".equals(rs.getString(index++)));
        customerExtraInfo.setGuaranteedMinimumDelivery("Y".equals(rs.getString(index++)));
        customerExtraInfo.setChargeExchangeCharge("Y".equals(rs.getString(index++)));
        customerExtraInfo.setRaOnSiteDeliveryScan("Y".equals(rs.getString(index++)));
        // getLong gives 0 for SQL NULL, so wasNull separates a missing header from one with ID 0.
        // A header that is present is then fully loaded through genericLoadInfo.
        long templateHeaderID = rs.getLong(index);
        if (rs.wasNull()) {
          customerExtraInfo.setMobileTemplateHeader(null);
        } else {
          customerExtraInfo.setMobileTemplateHeader(new MAATemplateHeader(templateHeaderID));
          genericLoadInfo(customerExtraInfo.getMobileTemplateHeader());
        }
      }
      else {
        // A missing row for this customer is reported as NO_DATA_FOUND.
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
    }
    finally {
      DbUtils.close(rs);
    }
  }

  /**
   * Binds the values in the column order of getSQLInsert and getSQLUpdate. On create CUSTOMER_ID
   * is parameter 1 and the template header is 11. On update the ten settings are parameters 1 to
   * 10 and CUSTOMER_ID is 11, for the WHERE clause. No ID is generated: the object must already
   * carry its customer's ID, which is also the return value.
   */
  public long createOrStore(PreparedStatement stmt, CustomerExtraInfo customerExtraInfo, long sysUserID, boolean createOperation)throws SQLException{
    int index = 1;
    if (createOperation){
      stmt.setLong(index++, customerExtraInfo.getID());
    }
    stmt.setString(index++, customerExtraInfo.getStoreNumber());
    stmt.setString(index++, (customerExtraInfo.isMyUniformAssistAllow() ? "Y" : "N"));
    stmt.setLong(index++, sysUserID);
    // The row timestamp is the JVM's current local time, not the one held by the object.
    stmt.setTimestamp(index++, java.sql.Timestamp.valueOf(LocalDateTime.now()));
    stmt.setString(index++, customerExtraInfo.isSpecialSizeCharge() ? "Y" : "N");
    stmt.setString(index++, (customerExtraInfo.isMerchandiseBuyoutCharge() ? "Y" : "N"));
    stmt.setString(index++, (customerExtraInfo.hasGuaranteedMinimumDelivery() ? "Y" : "N"));
    stmt.setString(index++, customerExtraInfo.isChargeExchangeCharge() ? "Y" : "N");
    stmt.setString(index++, customerExtraInfo.isRaOnSiteDeliveryScan() ? "Y" : "N");
    // A missing template header is written as SQL NULL, so the column is empty rather than 0,
    // which matches the wasNull check on load.
    if (customerExtraInfo.getMobileTemplateHeader() != null) {
      stmt.setLong(index++, customerExtraInfo.getMobileTemplateHeader().getID());
    } else {
      stmt.setNull(index++, java.sql.Types.NUMERIC);
    }
    if (!createOperation){
      stmt.setLong(index, customerExtraInfo.getID());
    }
    int rows = stmt.executeUpdate();
    // An update that matches no customer row raises NO_DATA_FOUND; an insert has no such check.
    if (!createOperation && rows == 0) {
      throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
    return customerExtraInfo.getID();
  }

  @Override
  public long create(PreparedStatement stmt, CustomerExtraInfo customerExtraInfo, long sysUserID) throws SQLException {
    return createOrStore(stmt, customerExtraInfo, sysUserID, true);
  }

  @Override
  public void store(PreparedStatement stmt, CustomerExtraInfo customerExtraInfo, long sysUserID) throws SQLException {
    createOrStore(stmt, customerExtraInfo, sysUserID, false);
  }
  /**
   * CUSTOMER_ID is selected first only to keep column positions; the statement-based loadInfo
   * skips it.
   */
  private static String getSQLSelectOneRecord(){
    return " select CUSTOMER_ID, STORENUMBER, MYUNIFORMASSISTALLOW, SYSTEMUSER_ID, TIMESTAMP," +
      " SPECIALSIZECHARGE, MERCHANDISEBUYOUTCHARGE, GUARANTEEDMINIMUMDELIVERY, CHARGEEXCHANGECHARGE, RAONSITEDELIVERYSCAN, RAATEMPLATEHEADER_ID " +
      " from CUSTOMEREXTRAINFO " +
      " where CUSTOMER_ID = ? ";
  }

  private static String getSQLInsert(){
    return " insert into CUSTOMEREXTRAINFO " +
      " (CUSTOMER_ID, STORENUMBER, MYUNIFORMASSISTALLOW, SYSTEMUSER_ID, TIMESTAMP," +
      " SPECIALSIZECHARGE, MERCHANDISEBUYOUTCHARGE, GUARANTEEDMINIMUMDELIVERY, CHARGEEXCHANGECHARGE, RAONSITEDELIVERYSCAN, RAATEMPLATEHEADER_ID)" +
      " values ( " + getParams(11) + " )";
  }

  private static String getSQLUpdate(){
    return " update CUSTOMEREXTRAINFO " +
      " \tset STORENUMBER = ?, MYUNIFORMASSISTALLOW = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, SPECIALSIZECHARGE = ?, MERCHANDISEBUYOUTCHARGE = ?, GUARANTEEDMINIMUMDELIVERY = ?, " +
      "\t\t \t\tCHARGEEXCHANGECHARGE = ?, RAONSITEDELIVERYSCAN = ?, RAATEMPLATEHEADER_ID = ? where CUSTOMER_ID = ? ";
  }

  private static String getSQLDelete(){
    return " delete from CUSTOMEREXTRAINFO where CUSTOMER_ID = ? ";
  }

	/**
	 * FOR UPDATE locks the customer's row until the transaction ends and returns who last wrote it
	 * and when.
	 */
	private static String getLockAndGetUpdateInfo() {
		return " select SYSTEMUSER_ID, TIMESTAMP from CUSTOMEREXTRAINFO where CUSTOMER_ID = ? for update ";
	}



  /**
   * Returns true only when a row exists and its MERCHANDISEBUYOUTCHARGE is "Y". A missing row,
   * NULL or any other value gives false.
   */
  @Override
  public boolean isCustomerUsingMerchandiseBuyoutCharge(long customerID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean result =false;
    try {
      String sqlStatement= " select MERCHANDISEBUYOUTCHARGE " +
          " \t from CUSTOMEREXTRAINFO " +
          " \twhere CUSTOMER_ID = ? ";
      
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1,customerID);
      rs= stmt.executeQuery();
      if(rs.next()) {
        result = ("Y").equals(rs.getString(1));
      }
    }catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs,stmt);
    }
    return result;
  }

  /**
   * Same lookup as the buyout check, applied to CHARGEEXCHANGECHARGE; a missing row also gives
   * false.
   */
  @Override
  public boolean isCustomerUsingExchangeCharge(long customerID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean result = false;
    try {
      String sqlStatement= " select CHARGEEXCHANGECHARGE " +
          " \t from CUSTOMEREXTRAINFO " +
          " \twhere CUSTOMER_ID = ? ";
      
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1,customerID);
      rs= stmt.executeQuery();
      if(rs.next()) {
        result = ("Y").equals(rs.getString(1));
      }
    }catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs,stmt);
    }
    return result;
  }
  
  /**
   * Unlike the statement-based loadInfo, this query leaves out CUSTOMER_ID, so reading starts at
   * column 1 and the header ID is column 10.
   */
  @Override
  public void loadInfo(CustomerExtraInfo customerExtraInfo,boolean logNoDataFoundException) throws ServerArchipelException {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {

      String sqlString = " select CEI.STORENUMBER, CEI.MYUNIFORMASSISTALLOW, CEI.SYSTEMUSER_ID, CEI.TIMESTAMP, " +
          "CEI.SPECIALSIZECHARGE, CEI.MERCHANDISEBUYOUTCHARGE, CEI.GUARANTEEDMINIMUMDELIVERY, CEI.CHARGEEXCHANGECHARGE, CEI.RAONSITEDELIVERYSCAN, "+
          " CEI.RAATEMPLATEHEADER_ID " +
          " from CUSTOMEREXTRAINFO CEI where CEI.CUSTOMER_ID = ?";

      conn = Transaction.getConnection();
      stmt = conn.prepareStatement(sqlString);
      stmt.setLong(1, customerExtraInfo.getID());

      rs = stmt.executeQuery();
      int index = 1;
      if(rs.next()) {
        customerExtraInfo.setStoreNumber(rs.getString(index++));
        customerExtraInfo.setMyUniformAssistAllow("Y".equals(rs.getString(index++)));
        customerExtraInfo.setSystemUserID(rs.getLong(index++));
        customerExtraInfo.setTimestamp(rs.getTimestamp(index++));
        customerExtraInfo.setSpecialSizeCharge("Y".equals(rs.getString(index++)));
        customerExtraInfo.setMerchandiseBuyoutCharge("Y".equals(rs.getString(index++)));
        customerExtraInfo.setGuaranteedMinimumDelivery("Y".equals(rs.getString(index++)));
        customerExtraInfo.setChargeExchangeCharge("Y".equals(rs.getString(index++)));
        customerExtraInfo.setRaOnSiteDeliveryScan("Y".equals(rs.getString(index++)));
        long templateHeaderID = rs.getLong(index);
        if (rs.wasNull()) {
          customerExtraInfo.setMobileTemplateHeader(null);
        } else {
          customerExtraInfo.setMobileTemplateHeader(new MAATemplateHeader(templateHeaderID));
          genericLoadInfo(customerExtraInfo.getMobileTemplateHeader());
        }
      } else {
          // With no row the object is left as it was. The NO_DATA_FOUND error is raised only when
          // logNoDataFoundException is true, and the catch below then passes it to the handler.
          if (!rs.next() && logNoDataFoundException) {
              throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
          }
      }
    } catch (java.sql.SQLException e) {
        ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * True when at least one row has this customer ID; the query selects the constant 1, so no
   * column data is read.
   */
  @Override
  public boolean existsCustomerInCustomerExtraInfo(long customerID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      String sqlStatement = "select 1 from CUSTOMEREXTRAINFO CEI where CEI.CUSTOMER_ID = ?";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1,customerID);
      rs = stmt.executeQuery();
      return rs.next();
    }catch (java.sql.SQLException ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      DbUtils.close(rs,stmt);
    }
    return false;
  }

    /**
     * Always inserts and never updates. It writes only CUSTOMER_ID, the session user, the current
     * time and the buyout flag, and leaves the other columns to the database. The line breaks
     * inside the SQL text are plain whitespace.
     */
    @Override
    public void setMBYOCustomerExtraInfoDetails(long customerID, boolean mbyoValue) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = " insert into CUSTOMEREXTRAINFO" +
                    "\r\n" +
                    "  (CUSTOMER_ID," +
                    "\n" +
                    "   SYSTEMUSER_ID," +
                    "\n" +
                    "   TIMESTAMP," +
                    "\n" +
                    "   MERCHANDISEBUYOUTCHARGE)" +
                    "\n" +
                    " values (?,?,?,?)";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, customerID);
                // The user comes from the current session profile rather than from a parameter, as
                // it does in the other writers.
                stmt.setLong(idx++, getSession().getSysUserProfile().getID());
                stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setString(idx, mbyoValue ? "Y" : "N");
            stmt.executeUpdate();
        } catch (java.sql.SQLException ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
}
