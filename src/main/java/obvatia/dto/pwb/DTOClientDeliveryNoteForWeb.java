/*
 * Declares no fields beyond its serialization version, so instances carry no data.
 */
package obvatia.dto.pwb;

import java.io.Serializable;

/**
 * Data of a DTOClientDeliveryNoteForWeb.
 */
public class DTOClientDeliveryNoteForWeb implements Serializable {

	private static final long serialVersionUID = 1L;


}
