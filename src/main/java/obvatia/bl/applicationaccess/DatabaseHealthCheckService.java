package obvatia.bl.applicationaccess;

import obvatia.bl.GenericService;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Checks of the database that every manager may run: the consistency check of the database
 * objects (invalid objects, disabled constraints and triggers).
 */
@Service
@Scope("prototype")
public class DatabaseHealthCheckService extends GenericService {

	private IPDApplicationServer pdApplicationServer;

	/**
	 * Passes the call straight to the data layer. Its exceptions propagate unchanged, and its list
	 * is returned as built.
	 */
	public ArrayList<DTODBDatabaseConsistencyCheck> getDBConsistencyCheck() throws ServerArchipelException {
		return pdApplicationServer.getDBConsistencyCheck();
	}
}
