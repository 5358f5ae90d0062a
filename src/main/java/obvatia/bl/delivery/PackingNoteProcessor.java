package obvatia.bl.delivery;

import obvatia.bl.plant.Plant;
import obvatia.util.PropertiesChecked;

/**
 * PackingNoteProcessor of the delivery, scanning and plant part, written from its callers.
 */
public class PackingNoteProcessor {

  public PackingNote process(Object object, long iD, Plant p, Object object3, PropertiesChecked processingParameters) {
    throw new UnsupportedOperationException("PackingNoteProcessor.process is not written yet");
  }
}
