/*
 * Declares no fields beyond its serialization version, so instances carry no data.
 */
package obvatia.dto.billing;

import java.io.Serializable;

/**
 * DTORouteControlPackingStatus.
 */
public class DTORouteControlPackingStatus implements Serializable {

  private static final long serialVersionUID = 1L;


}
