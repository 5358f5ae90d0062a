package obvatia.dal.customer;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate bean for non business day data, injected where IPDNonBusinessDay is declared. The
 * interface declares no queries of its own yet: no caller in this code asks it for any.
 */
@Repository
@Scope("prototype")
public class PDNonBusinessDay implements IPDNonBusinessDay {
}
