package obvatia.dal.mobile;

import java.util.List;
import obvatia.bl.mobile.MAATemplateDetail;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of the attribute values of the mobile-app access templates.
 */
public interface IPDMAATemplateDetail extends IPersistenceDelegate<MAATemplateDetail> {

  /** The details of a template with code and description of their attribute, in the attributes' sequence. */
  public List<MAATemplateDetail> getCurrentTemplateDescriptionDetailsList(long templateHeaderID) throws ServerArchipelException;

  /**
   * Deletes every detail of the template header at once, not a single attribute value.
   */
  public void removeAllMAATDetails(long templateHeaderID) throws ServerArchipelException;

}
