package obvatia.dal.applicationaccess;

import obvatia.dal.IPersistenceDelegateBasic;

/**
 * The packing-note locks that workstations hold (WORKSTATIONPNLOCK), so that two web-service
 * sessions do not work on the same packing note.
 */
public interface IPDWorkStationPNLock extends IPersistenceDelegateBasic {
}
