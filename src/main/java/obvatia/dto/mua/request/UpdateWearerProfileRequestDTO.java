/*
 * Serializable with a fixed serialVersionUID, but it declares no fields of its own.
 */
package obvatia.dto.mua.request;

import java.io.Serializable;

/**
 * Data of a UpdateWearerProfileRequestDTO.
 */
public class UpdateWearerProfileRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;


}
