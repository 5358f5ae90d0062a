package obvatia.dal.delivery;

import obvatia.bl.delivery.PackingNoteBox;
import obvatia.dal.IPersistenceDelegate;

/**
 * GENERATED-DRAFT
 */
public interface IPDPackingNoteBox extends IPersistenceDelegate<PackingNoteBox> {

}
