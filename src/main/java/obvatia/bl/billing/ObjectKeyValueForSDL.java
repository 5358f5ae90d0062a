package obvatia.bl.billing;

import java.io.Serializable;

/**
 * ObjectKeyValueForSDL.
 */
public class ObjectKeyValueForSDL implements Serializable {

  private static final long serialVersionUID = 1L;


}
