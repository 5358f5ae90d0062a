package obvatia.dto.uhf;

import java.io.Serializable;

/**
 * Data of a TimeInBufferGraphDTO.
 */
public class TimeInBufferGraphDTO implements Serializable {

	private static final long serialVersionUID = 1L;


}
