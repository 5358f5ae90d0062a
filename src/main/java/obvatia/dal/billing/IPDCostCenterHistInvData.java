/*
 * Declares persistence for cost center history invoice data and adds a JDBC-level store path
 * beside the generic delegate.
 */
package obvatia.dal.billing;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import obvatia.bl.billing.CostCenterHistInvData;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import oracle.sql.ARRAY;

/**
 * Persistence of CostCenterHistInvData rows; implemented by PDCostCenterHistInvData.
 */
public interface IPDCostCenterHistInvData extends IPersistenceDelegate<CostCenterHistInvData> {

  /**
   * Takes its JDBC Connection from the caller and may throw SQLException as well as the
   * application exception.
   */
  public void createOrStoreDBProcedure(Connection conn, CostCenterHistInvData costcenterhistinvdata, long sysUserID) throws ServerArchipelException, SQLException;
  /**
   * Builds an oracle.sql ARRAY from a list, using the named struct and array type descriptors, to
   * pass to a database procedure; it is declared to throw any Exception.
   */
  public ARRAY getArrayForDBProcedure(Connection conn, ArrayList arrType, String structDesc, String arrDesc, int size) throws Exception;
}
