package obvatia.dal.delivery;

import obvatia.bl.delivery.ContainersPerPNStop;
import obvatia.dal.PersistenceDelegate;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.PreparedStatement;
import java.sql.Timestamp;

/**
 * Persists the links of the containers of a stop to a delivery note (CONTAINERSPERPNSTOP): the ID of a link is that of
 * its CONTAINERSPERSTOP row, as PackingNoteOperations creates it.
 */
@Repository
@Scope("prototype")
public class PDContainersPerPNStop extends PersistenceDelegate<ContainersPerPNStop> {

  public PDContainersPerPNStop() {
    CREATE = "insert into CONTAINERSPERPNSTOP (CONTAINERSPERSTOP_ID, PACKINGNOTE_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)";
  }

  @Override
  public long create(PreparedStatement stmt, ContainersPerPNStop po, long sysUserID) throws Exception {
    // The ID is taken from the object and never drawn here, so it must already be the ID of a
    // CONTAINERSPERSTOP row. The same ID is returned.
    stmt.setLong(1, po.getID());
    setRef(stmt, 2, po.getPackingNote());
    stmt.setLong(3, sysUserID);
    stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
    stmt.executeUpdate();
    return po.getID();
  }
}
