package obvatia.dal.mobile;

import java.util.List;
import obvatia.bl.mobile.MAATemplateHeader;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ra.DTOMobileAccessTemplate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence of the mobile-app access templates.
 */
public interface IPDMAATemplateHeader extends IPersistenceDelegate<MAATemplateHeader> {

  /** The templates matching sc (columns of MAATEMPLATEHEADER), as rows of the client's control table. */
  public List<DTOMobileAccessTemplate> getCollectionForControlTable(SelectionCriteria sc) throws ServerArchipelException;

}
