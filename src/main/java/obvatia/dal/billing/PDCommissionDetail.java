/*
 * Reads and writes COMMISSIONDETAIL rows as CommissionDetail objects. Each row links an invoice
 * line, an employee, an AR transaction and a turnover group, and holds the amounts and a
 * commission role. The SQL texts come from private static builders: the select-one text is fixed
 * once in a static initializer, and the insert, update and delete texts go to the base class.
 * create and store both go through createOrStore, which binds the same field sequence with the ID
 * first for inserts and last for updates. existsCommissionDetail checks for a duplicate by invoice
 * line, employee and role.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.CommissionDetail;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.plant.Employee;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCommissionDetail extends PDPOChild<CommissionDetail> implements IPDCommissionDetail
{
  /**
   * The single-record select, built once for the class and used by load.
   */
  private static final String LOAD;
  static 
  {
    LOAD = getSQLSelectOneRecord();
  }

  public PDCommissionDetail()
  {
    // The insert and update texts must list their columns in the order that createOrStore binds
    // them.
    super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
  }// PDCommissionDetail

  //*******************************************************************
  @Override
  public ArrayList loadAll(long parentID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmtLoadAll = null;
    ResultSet rs = null;
    ArrayList al = null;
    
    try
    {
      // The select-all text ends with "where 0=0" and has no placeholder; parentID is not used to
      // filter the rows.
      stmtLoadAll = con.prepareStatement(getSQLSelectAll());
      rs = stmtLoadAll.executeQuery();

      // Column 1 is read first as the ID, and then the field reads start at column 2.
      al = new ArrayList();
      while (rs.next())
      {
        long id = rs.getLong(1);
        
        int index = 1;
        // Moves the read position past column 1, the ID, so that column 2, the invoice line, is
        // read first.
        index++;
      
        CommissionDetail commissiondetail = new CommissionDetail(id);

        commissiondetail.setInvoiceLine(new InvoiceLineProduct(rs.getLong(index++)));
        commissiondetail.setEmployee(new Employee(rs.getLong(index++)));
        commissiondetail.setArtransaction(new ARTransaction(rs.getLong(index++)));
        commissiondetail.setTurnoverGroup(new TurnoverGroup(rs.getLong(index++)));
        // overAmount and amount are read as float and percentage as double, the same types that
        // createOrStore writes.
        commissiondetail.setOverAmount(rs.getFloat(index++));
        commissiondetail.setPercentage(rs.getDouble(index++));
        commissiondetail.setAmount(rs.getFloat(index++));
        commissiondetail.setCommissionRole(rs.getByte(index++));
        commissiondetail.setSystemUserID(rs.getLong(index++));
        commissiondetail.setTimestamp(rs.getTimestamp(index++));
      
        al.add(commissiondetail);
      }// while
    }// try
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }// catch
    finally
    {
      try
      {
        DbUtils.close(rs);
        if (stmtLoadAll != null)
          stmtLoadAll.close();
      }// try
      catch (Exception e)
      {
        ExceptionHandlerServer.handle(e);
      }// catch
    }// finally    
    
    return al;
  }// loadAll
  
  
  //*******************************************************************
  @Override
  public void load(CommissionDetail commissiondetail) throws ServerArchipelException
  {
    int index = 1;
    Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try
        {
          stmt = con.prepareStatement(LOAD);
          stmt.setLong(index++, commissiondetail.getID());
          
          rs = stmt.executeQuery();
          
          if (!rs.next())
          {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
          }// if
          
          // Starts at column 2 because the ID in column 1 is already on the object.
          index = 2;

          commissiondetail.setInvoiceLine(new InvoiceLineProduct(rs.getLong(index++)));
          commissiondetail.setEmployee(new Employee(rs.getLong(index++)));
          commissiondetail.setArtransaction(new ARTransaction(rs.getLong(index++)));
          commissiondetail.setTurnoverGroup(new TurnoverGroup(rs.getLong(index++)));
          commissiondetail.setOverAmount(rs.getFloat(index++));
          commissiondetail.setPercentage(rs.getDouble(index++));
          commissiondetail.setAmount(rs.getFloat(index++));
          commissiondetail.setCommissionRole(rs.getByte(index++));
          commissiondetail.setSystemUserID(rs.getLong(index++));
          commissiondetail.setTimestamp(rs.getTimestamp(index++));
        
        }// try
        catch (Exception e)
        {
          ExceptionHandlerServer.handle(e);
        }// catch
        finally
        {
          try
          {
            DbUtils.close(rs, stmt);
          }// try
          catch (Exception e)
          {
            ExceptionHandlerServer.handle(e);
          }// catch
        }// finally
  }// load
  
  //**********************************************************
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException
  {
    // Stays 0 for updates, so store gets 0 back and only create returns a new ID.
    long id = 0L;
    CommissionDetail commissiondetail = (CommissionDetail)po;
    
    int index = 1;
    
    // For an insert the new ID takes placeholder 1, which moves every field one position to the
    // right. An example: the invoice line is bound at 2 on insert but at 1 on update.
    if (createOperation)
    {
        try
        {
          id = getTableNextID(Transaction.getConnection(), "COMMISSIONDETAIL");
        }  // try
        catch (Exception ex)
        {
          throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
        }// catch

      commissiondetail.setID(id);

      stmt.setLong(index++, commissiondetail.getID());
    }// if
    
    // All four linked objects must be set; each of their IDs is read here without a null check.
    stmt.setLong(index++, commissiondetail.getInvoiceLine().getID());
    stmt.setLong(index++, commissiondetail.getEmployee().getID());
    stmt.setLong(index++, commissiondetail.getArtransaction().getID());
    stmt.setLong(index++, commissiondetail.getTurnoverGroup().getID());
    stmt.setFloat(index++, commissiondetail.getOverAmount());
    stmt.setDouble(index++, commissiondetail.getPercentage());
    stmt.setFloat(index++, commissiondetail.getAmount());
    stmt.setByte(index++, commissiondetail.getCommissionRole());
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    
    // For an update the record ID comes last and fills placeholder 11, the WHERE clause, after the
    // ten SET values.
    if (!createOperation) {        
        stmt.setLong(index++, po.getID());
    }// if

    int rows = stmt.executeUpdate();
    // Zero rows is treated as an error only for updates, where it means the record is gone. An
    // insert's row count is not checked.
    if (!createOperation && rows == 0)
    {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }// if

    return id;
  }// createOrStore
  
  //**************************************************************************************
  @Override
  public long create(PreparedStatement stmt ,long parentID,  CommissionDetail po, long sysUserID) throws SQLException
  {
    // parentID is not used; a commission detail has no parent column in this table.
    return createOrStore(stmt, po, sysUserID, true);
  }// create

  //*************************************************************************************
  @Override
  public void store(PreparedStatement stmt , long parentID, CommissionDetail po, long sysUserID) throws SQLException
  {
    createOrStore(stmt, po, sysUserID, false);
  }// store

  //***************************************************************
  @Override
  public long getParentID(PersistentObject po)
  {
    CommissionDetail commissiondetail = (CommissionDetail)po;

    // Always -1, because no parent column exists in the statements above.
    return -1L;
  }// getParentID

  
  //********************************************************************
  @Override
  public String getErrorMessage(PersistentObject po)
  {
    CommissionDetail commissiondetail = (CommissionDetail)po;
    
    return commissiondetail.toString();
  }// getErrorMessage

  //**********************************************************************************************
  private static String getSQLSelectAll()
  {
  // The "where 0=0" tail is a condition that is always true, so the text returns every row.
  return "" +
" select COMMISSIONDETAIL_ID, INVOICELINE_ID, EMPLOYEE_ID, " +
"ARTRANSACTION_ID, TURNOVERGROUP_ID, OVERAMOUNT, " +
"PERCENTAGE, AMOUNT, COMMISSIONROLE, " +
"SYSTEMUSER_ID, TIMESTAMP  from COMMISSIONDETAIL  where 0=0";    
  }// getSQLSelectAll
  
  //****************************************************************************************
  private static String getSQLSelectOneRecord()
  {
    return "" + " select COMMISSIONDETAIL_ID, INVOICELINE_ID, EMPLOYEE_ID, " + "ARTRANSACTION_ID, TURNOVERGROUP_ID, OVERAMOUNT, " + "PERCENTAGE, AMOUNT, COMMISSIONROLE, " + "SYSTEMUSER_ID, TIMESTAMP  " + "from COMMISSIONDETAIL  " + "where COMMISSIONDETAIL_ID = ? ";
  }// getSQLSelectOneRecord

  //************************************************************************************************
  private static String getSQLInsert()
  {
    // Eleven columns, matching the eleven values that createOrStore binds on insert.
    return "" +
    " insert into COMMISSIONDETAIL  " +
"(COMMISSIONDETAIL_ID, INVOICELINE_ID, EMPLOYEE_ID, " +
"ARTRANSACTION_ID, TURNOVERGROUP_ID, OVERAMOUNT, " +
"PERCENTAGE, AMOUNT, COMMISSIONROLE, " +
"SYSTEMUSER_ID, TIMESTAMP ) " +
" values ( " + getParams(11) + " )";
  }// getSQLInsert
  
  //********************************************************************************************
  private static String getSQLUpdate()
  {
    return "" +
" update COMMISSIONDETAIL  set  INVOICELINE_ID = ?, EMPLOYEE_ID = ?, " +
"ARTRANSACTION_ID = ?, TURNOVERGROUP_ID = ?, OVERAMOUNT = ?, " +
"PERCENTAGE = ?, AMOUNT = ?, COMMISSIONROLE = ?, " +
"SYSTEMUSER_ID = ?, TIMESTAMP = ?  " +
"where COMMISSIONDETAIL_ID = ? ";
  }// getSQLUpdate

  //*****************************************************************************************
  private static String getSQLDelete()
  {
    return " delete from COMMISSIONDETAIL where COMMISSIONDETAIL_ID = ? ";
  }// getSQLDelete

  //****************************************************************************************
  private static String getLockAndGetUpdateInfo()
  {
    // Selects the audit columns with "for update", which locks the row on databases that support
    // that clause.
    return " select SYSTEMUSER_ID, TIMESTAMP from COMMISSIONDETAIL where COMMISSIONDETAIL_ID = ? for update ";
  }// getLockAndGetUpdateInfo

//**********************************************************************
@Override
public boolean existsCommissionDetail(long invoiceLineID, long employeeID, byte commissionRole) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    
    try
    {
      // Matches on invoice line, employee and commission role together. The same employee with
      // another role on the same line counts as a different detail.
      String sqlStatement = """
                            select cd.commissiondetail_id
                              from commissiondetail cd
                             where cd.invoiceline_id = ?
                               and cd.employee_id = ?
                               and cd.commissionrole = ?""";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, invoiceLineID);
      stmt.setLong(2, employeeID);
      stmt.setByte(3, commissionRole);
      
      rs = stmt.executeQuery();
      
      // One matching row is enough; the row's contents are never read.
      if (!rs.next()) {
          return false;
      }

      return true; 
    }// try
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
      // After a failure has been handled, the answer falls back to "not found".
      return false;
    }// catch
    finally
    {
      DbUtils.close(rs, stmt);      
    }// finally
}// existsCommissionDetail
}// PDCommissionDetail
