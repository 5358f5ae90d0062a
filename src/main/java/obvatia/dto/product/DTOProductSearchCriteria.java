/*
 * Declares no fields beyond its serialization version, so instances carry no criteria.
 */
package obvatia.dto.product;

import java.io.Serializable;

/**
 * Data of a DTOProductSearchCriteria.
 */
public class DTOProductSearchCriteria implements Serializable {

	private static final long serialVersionUID = 1L;


}
