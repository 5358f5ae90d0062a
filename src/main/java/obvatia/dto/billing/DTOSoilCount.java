/*
 * Holds only a serialization version; instances carry no data.
 */
package obvatia.dto.billing;

import java.io.Serializable;

/**
 * DTOSoilCount.
 */
public class DTOSoilCount implements Serializable {

  private static final long serialVersionUID = 1L;


}
