package obvatia.dal.applicationaccess;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * The packing-note locks of workstations; the web-service sessions hold them through this
 * delegate.
 */
@Repository
@Scope("prototype")
public class PDWorkStationPNLock implements IPDWorkStationPNLock {
}
