package obvatia.dal.customer;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate bean for general rent price data, injected where IPDGeneralRentPrice is declared. The
 * interface declares no queries of its own yet: no caller in this code asks it for any.
 */
@Repository
@Scope("prototype")
public class PDGeneralRentPrice implements IPDGeneralRentPrice {
}
