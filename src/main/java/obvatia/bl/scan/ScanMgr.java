package obvatia.bl.scan;

import obvatia.dal.AbsTransactional;
import obvatia.bl.GenericManager;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * ScanMgr of the delivery, scanning and plant part, written from its callers.
 */
@Service
@AbsTransactional
@Scope("prototype")
public class ScanMgr extends GenericManager {

}
