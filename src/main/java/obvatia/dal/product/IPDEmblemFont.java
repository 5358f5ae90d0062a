/*
 * Persistence delegate type for EmblemFont, with no added operations.
 */
package obvatia.dal.product;

import obvatia.bl.product.EmblemFont;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDEmblemFont extends IPersistenceDelegate<EmblemFont> {

}
