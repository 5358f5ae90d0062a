package obvatia.dal.garment;

import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDEmblemTemplateLine extends IPersistenceDelegate<EmblemTemplateLine> {

}
