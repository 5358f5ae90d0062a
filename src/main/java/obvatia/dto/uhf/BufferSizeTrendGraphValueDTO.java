package obvatia.dto.uhf;

import java.io.Serializable;

/**
 * Data of a BufferSizeTrendGraphValueDTO.
 */
public class BufferSizeTrendGraphValueDTO implements Serializable {

	private static final long serialVersionUID = 1L;


}
