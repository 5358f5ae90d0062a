package obvatia.dto.customer;

import java.io.Serializable;

/**
 * Data transfer object: dtoprice ratification.
 */
public class DTOPriceRatification implements Serializable {

	private static final long serialVersionUID = 1L;

}
