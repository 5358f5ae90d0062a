/*
 * Maps BANKINSTITUTION rows to BankInstitution objects through the shared PersistenceDelegate
 * helpers: the constructor sets the SQL, bindFields binds the columns from ADDRESS_ID on, and
 * readDataIntoObject reads a row in COLUMNS order. The two debtor lookups go from a
 * CUSTOMERBILLINGINFO id to the customer's bank, loaded in full, or to the id of the laundry's
 * bank.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.BankInstitution;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * BANKINSTITUTION rows: banks (id code, IBAN, address); a customer's billing info names its bank and the
 * laundry's bank it pays to.
 *
 * Methods that throw UnsupportedOperationException("... not written yet") have no caller in the
 * build yet.
 */
@Repository
@Scope("prototype")
public class PDBankInstitution extends PersistenceDelegate<BankInstitution> implements IPDBankInstitution {

  /**
   * Eleven columns, the id first and the audit pair last; readDataIntoObject reads them in this
   * order, and the STORE set list repeats the ten after the id.
   */
  static final String COLUMNS = "BANKINSTITUTION_ID, ADDRESS_ID, COUNTRY_ID, DESCRIPTION, IBANNO, IDCODE, INTERNALIDCODE, LAUNDRYBANKACCOUNT, LAUNDRYBANK, SYSTEMUSER_ID, TIMESTAMP";
  private static final String SELECT = "select " + COLUMNS + " from BANKINSTITUTION ";

  public PDBankInstitution() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "BANKINSTITUTION";
    CREATE = "insert into BANKINSTITUTION (" + COLUMNS + ") values (" + getParams(11) + ")";
    STORE = "update BANKINSTITUTION set ADDRESS_ID = ?, COUNTRY_ID = ?, DESCRIPTION = ?, IBANNO = ?, IDCODE = ?, INTERNALIDCODE = ?, LAUNDRYBANKACCOUNT = ?, LAUNDRYBANK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where BANKINSTITUTION_ID = ?";
    REMOVE = "delete from BANKINSTITUTION where BANKINSTITUTION_ID = ?";
    LOAD = SELECT + "where BANKINSTITUTION_ID = ?";
    // Locks the row with for update and reads who wrote it last and when.
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from BANKINSTITUTION where BANKINSTITUTION_ID = ? for update";
  }

  /**
   * Binds ten values from index i in STORE set-list order and returns the next free index; from 1
   * it fills 1 to 10 and returns 11, where STORE expects the id.
   */
  @Override
  protected int bindFields(PreparedStatement stmt, BankInstitution po, long sysUserID, int i) throws SQLException {
    setRef(stmt, i++, po.getAddress());
    setRef(stmt, i++, po.getCountry());
    stmt.setString(i++, po.getDescription());
    stmt.setString(i++, po.getIbanno());
    stmt.setString(i++, po.getIdCode());
    stmt.setString(i++, po.getInternalIdCode());
    stmt.setString(i++, po.getLaundryBankAccount());
    // Stored as 1 or 0; reading treats only 1 as true.
    stmt.setInt(i++, po.isLaundryBank() ? 1 : 0);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, BankInstitution po, int i) throws SQLException {
    po.setID(rs.getLong(i++));
    long addressID = rs.getLong(i++);
    // A NULL id reads as 0 under JDBC and becomes a null reference.
    po.setAddress(addressID > 0 ? new Address(addressID) : null);
    long countryID = rs.getLong(i++);
    po.setCountry(countryID > 0 ? new Country(countryID) : null);
    po.setDescription(rs.getString(i++));
    po.setIbanno(rs.getString(i++));
    po.setIdCode(rs.getString(i++));
    po.setInternalIdCode(rs.getString(i++));
    po.setLaundryBankAccount(rs.getString(i++));
    po.setLaundryBank(rs.getInt(i++) == 1);
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  private BankInstitution readRow(ResultSet rs) throws SQLException {
    BankInstitution po = new BankInstitution();
    readDataIntoObject(rs, po, 1);
    return po;
  }

  private ArrayList<BankInstitution> rows(String where, Object... params) throws ServerArchipelException {
    return rows(SELECT + where, this::readRow, params);
  }

  @Override
  public ArrayList<BankInstitution> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String where = getSQLWhere(sc);
    // Without criteria every row is returned; ordered by id either way.
    return rows(SELECT + (where == null ? "" : "where " + where) + " order by BANKINSTITUTION_ID", sc, this::readRow);
  }

  @Override
  public BankInstitution getDebtorBankInstitution(long id) throws ServerArchipelException {
    // id is a CUSTOMERBILLINGINFO id; a non-positive bank id read from it gives null, otherwise
    // the bank is loaded in full with loadInfo.
    long bankID = id("select BANKINSTITUTION_ID from CUSTOMERBILLINGINFO where CUSTOMERBILLINGINFO_ID = ?", id);
    if (bankID <= 0) {
      return null;
    }
    BankInstitution bank = new BankInstitution(bankID);
    loadInfo(bank);
    return bank;
  }

  @Override
  public long getDebtorLaundryBankInstitution(long id) throws ServerArchipelException {
    Long value = firstRow("select LAUNDRYBANKINSTITUTION_ID from CUSTOMERBILLINGINFO where CUSTOMERBILLINGINFO_ID = ?", rs -> rs.getLong(1), id);
    // When firstRow yields null, 0 is returned; a NULL column also reads as 0 through getLong.
    return value == null ? 0 : value;
  }

}
