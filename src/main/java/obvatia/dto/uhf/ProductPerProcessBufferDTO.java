package obvatia.dto.uhf;

import java.io.Serializable;

/**
 * Data of a ProductPerProcessBufferDTO.
 */
public class ProductPerProcessBufferDTO implements Serializable {

	private static final long serialVersionUID = 1L;


}
