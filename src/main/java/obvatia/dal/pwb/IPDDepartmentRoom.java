/*
 * Department room persistence; only the typed base operations.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.DepartmentRoom;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDDepartmentRoom extends IPersistenceDelegate<DepartmentRoom> {

}
