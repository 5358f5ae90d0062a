package obvatia.bl.scan;

import obvatia.bl.GenericManager;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * GENERATED-DRAFT
 */
@Service
@Scope("prototype")
public class ScanMgr extends GenericManager {

}
