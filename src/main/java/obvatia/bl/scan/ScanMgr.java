package obvatia.bl.scan;

import obvatia.bl.GenericManager;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * ScanMgr of the delivery, scanning and plant part, written from its callers.
 */
@Service
@Scope("prototype")
public class ScanMgr extends GenericManager {

}
