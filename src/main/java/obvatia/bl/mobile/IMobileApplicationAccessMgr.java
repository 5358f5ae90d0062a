package obvatia.bl.mobile;

import java.util.List;

import obvatia.bl.IGenericManager;
import obvatia.bl.customer.CustomerExtraInfo;
import obvatia.dto.ra.DTOMobileAccessTemplate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Remote interface of the manager of the access templates of the Route Assistant mobile app: which
 * functions of the app a customer's drivers may use.
 */
public interface IMobileApplicationAccessMgr extends IGenericManager {

  /** Stores the template header and replaces all its details; returns the header's id. */
  public long processMobileAccessTemplateLines(MAATemplateHeader mth, List<MAATemplateDetail> maatdList) throws ServerArchipelException;

  /** The attributes a template can switch, limited to those whose module the current plant has. */
  public List<MAATemplateAttribute> getAllRAMobileAppAccessAttributes(List<String> modulesForCurrentPlant) throws ServerArchipelException;

  /** The details (attribute and value) of a template. */
  public List<MAATemplateDetail> getCurrentTemplateDescriptionDetailsList(long templateHeaderID) throws ServerArchipelException;

  /** The templates for the control table of the client. */
  public List<DTOMobileAccessTemplate> getCollectionForControlTable(SelectionCriteria sc) throws ServerArchipelException;

  /** Stores the template chosen per customer (CUSTOMEREXTRAINFO), creating the rows that do not exist yet. */
  public void storeAllMobileTemplates(List<CustomerExtraInfo> customerList) throws ServerArchipelException;
}
