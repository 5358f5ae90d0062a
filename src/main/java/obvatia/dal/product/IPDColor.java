/*
 * Persistence delegate type for Color, with no added operations.
 */
package obvatia.dal.product;

import obvatia.bl.product.Color;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDColor extends IPersistenceDelegate<Color> {

}
