package obvatia.dto.uhf;

import java.io.Serializable;

/**
 * Data of a InfluxOutfluxGraphValueDTO.
 */
public class InfluxOutfluxGraphValueDTO implements Serializable {

	private static final long serialVersionUID = 1L;


}
