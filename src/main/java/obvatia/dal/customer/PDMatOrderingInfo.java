package obvatia.dal.customer;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate bean for mat ordering info data, injected where IPDMatOrderingInfo is declared. The
 * interface declares no queries of its own yet: no caller in this code asks it for any.
 */
@Repository
@Scope("prototype")
public class PDMatOrderingInfo implements IPDMatOrderingInfo {
}
