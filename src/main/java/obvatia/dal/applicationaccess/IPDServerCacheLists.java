package obvatia.dal.applicationaccess;

import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

import java.util.concurrent.ConcurrentMap;

/**
 * The look-up lists that the application server keeps in memory: status ids by type and code,
 * stay ids by stay type and number.
 */
public interface IPDServerCacheLists extends IPersistenceDelegateBasic {

	/** STATUS: status type -> (code -> STATUS_ID). */
	ConcurrentMap<String, ConcurrentMap<String, Long>> getStatusesByTypeAndCode() throws ServerArchipelException;

	/** STAY: stay type -> (stay number -> STAY_ID). */
	ConcurrentMap<Integer, ConcurrentMap<Integer, Long>> getStaysByTypeAndNumber() throws ServerArchipelException;
}
