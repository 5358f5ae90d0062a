package obvatia.bl.delivery;

import obvatia.bl.plant.Plant;
import obvatia.util.PropertiesChecked;

/**
 * GENERATED-DRAFT
 */
public class PackingNoteProcessor {

  public PackingNote process(Object object, long iD, Plant p, Object object3, PropertiesChecked processingParameters) {
    // TODO-GEN
    return null;
  }
}
