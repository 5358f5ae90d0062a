/*
 * Binds IPersistenceDelegate to WorkstationExtraInfo without adding any methods of its own.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WorkstationExtraInfo;
import obvatia.dal.IPersistenceDelegate;

public interface IPDWorkstationExtraInfo extends IPersistenceDelegate<WorkstationExtraInfo> {
}
