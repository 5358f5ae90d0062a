/*
 * A Serializable type that declares no instance fields, so it carries no data itself.
 */
package obvatia.dto.garment;

import java.io.Serializable;

/**
 * Data of a DTOWearerEmploymentSmall.
 */
public class DTOWearerEmploymentSmall implements Serializable {

	private static final long serialVersionUID = 1L;


}
