package obvatia.dal.billing;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/** Legal entities (LEGALENTITY) and the business units that invoice for them (LEGALENTITYBUSINESSUNIT). */
@Repository
public class PDLegalEntity implements IPDLegalEntity {

  /** Code of the legal entity of the business unit, or null when the unit has none. */
  @Override
  public String getLegalEntityCodeForBusinessUnit(long businessUnitID) throws ServerArchipelException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = Transaction.getConnection().prepareStatement("select LE.CODE from LEGALENTITY LE "
          + "join LEGALENTITYBUSINESSUNIT LB on LB.LEGALENTITY_ID = LE.LEGALENTITY_ID where LB.BUSINESSUNIT_ID = ?");
      stmt.setLong(1, businessUnitID);
      rs = stmt.executeQuery();
      // Only the first row is used. When the unit is linked to several legal entities, which code
      // comes back is not fixed, because the query has no order.
      if (rs.next()) {
        return rs.getString(1);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    // This is also reached when the handler returns instead of throwing.
    return null;
  }
}
