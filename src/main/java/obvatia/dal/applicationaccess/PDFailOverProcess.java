/*
 * Persists the failover rows of running plant processes, keyed by the plant process id instead of
 * a generated id. create binds the object's own id first and then the shared fields. read builds
 * PlantProcess and ApplicationServer objects that hold only ids, and maps a NULL server column to
 * no server. getCollection lists rows with an optional criteria filter, and
 * removeAllForApplicationServer drops every row of one server in a single statement.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.bl.applicationaccess.PlantProcess;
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
 * The processes the load balancer watches for failover (FAILOVERPROCESS): one row per running
 * plant process (its id is the row's id) with the application server executing it.
 */
@Repository
@Scope("prototype")
public class PDFailOverProcess extends PersistenceDelegate<FailOverProcess> implements IPDFailOverProcess {

	public PDFailOverProcess() {
		ID_TABLE = "FAILOVERPROCESS";
		// The four columns take one placeholder each, with the plant process id first so that
		// create can bind it at index 1.
		CREATE = "insert into FAILOVERPROCESS (PLANTPROCESS_ID, APPLICATIONSERVER_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(4) + ")";
		// The three fields are bound first and the plant process id last.
		STORE = "update FAILOVERPROCESS set APPLICATIONSERVER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANTPROCESS_ID = ?";
		REMOVE = "delete from FAILOVERPROCESS where PLANTPROCESS_ID = ?";
		LOAD = "select PLANTPROCESS_ID, APPLICATIONSERVER_ID, SYSTEMUSER_ID, TIMESTAMP from FAILOVERPROCESS where PLANTPROCESS_ID = ?";
	}

	/** The row is keyed by its plant process: the id of po, then the fields. */
	@Override
	public long create(PreparedStatement stmt, FailOverProcess po, long sysUserID) throws Exception {
		// No id is generated, so po's ID must already be the plant process id. It takes
		// placeholder 1 and bindFields fills 2 to 4.
		stmt.setLong(1, po.getID());
		bindFields(stmt, po, sysUserID, 2);
		stmt.executeUpdate();
		// The given id is returned unchanged as the row's key.
		return po.getID();
	}

	/** A process that has no row yet is NO_DATA_FOUND, so the caller creates it. */
	@Override
	protected int bindFields(PreparedStatement stmt, FailOverProcess po, long sysUserID, int index) throws SQLException {
		// An absent server is passed as 0 to PDAbsLogProcessJob.setId. read turns a NULL
		// APPLICATIONSERVER_ID back into a null server.
		PDAbsLogProcessJob.setId(stmt, index++, po.getApplicationServer() != null ? po.getApplicationServer().getID() : 0);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, FailOverProcess po, int startIndex) throws SQLException {
		read(rs, po);
		return rs.getMetaData().getColumnCount() + 1;
	}

	private static void read(ResultSet rs, FailOverProcess po) throws SQLException {
		po.setID(rs.getLong(1));
		// Column 1 serves as both the row's id and the plant process id.
		po.setPlantProcess(new PlantProcess(rs.getLong(1)));
		long id = rs.getLong(2);
		// wasNull must be checked right after getLong(2). getLong returns 0 for NULL, so skipping
		// the check would turn a missing server into server 0.
		po.setApplicationServer(rs.wasNull() ? null : new ApplicationServer(id));
		po.setSystemUserID(rs.getLong(3));
		po.setTimestamp(rs.getTimestamp(4));
	}

	@Override
	public ArrayList<FailOverProcess> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		// Without criteria, every row is listed, always ordered by plant process id.
		return rows("select PLANTPROCESS_ID, APPLICATIONSERVER_ID, SYSTEMUSER_ID, TIMESTAMP"
				+ " from FAILOVERPROCESS" + (where != null ? " where " + where : "") + " order by PLANTPROCESS_ID", sc, rs -> {
					FailOverProcess f = new FailOverProcess();
					read(rs, f);
					return f;
				});
	}

	@Override
	public void removeAllForApplicationServer(long applicationServerID) throws ServerArchipelException {
		// Deletes every process row assigned to the server in one statement. A server with no rows
		// deletes nothing.
		execute("delete from FAILOVERPROCESS where APPLICATIONSERVER_ID = ?", applicationServerID);
	}
}
