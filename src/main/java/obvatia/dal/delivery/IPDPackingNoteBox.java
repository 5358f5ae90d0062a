package obvatia.dal.delivery;

import obvatia.bl.delivery.PackingNoteBox;
import obvatia.dal.IPersistenceDelegate;

/**
 * IPDPackingNoteBox of the delivery, scanning and plant part, written from its callers.
 */
public interface IPDPackingNoteBox extends IPersistenceDelegate<PackingNoteBox> {

}
