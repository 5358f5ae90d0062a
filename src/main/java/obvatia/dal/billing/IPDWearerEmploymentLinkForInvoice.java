package obvatia.dal.billing;

import obvatia.bl.garment.WearerEmployment;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

/**
 * What invoicing reads of a wearer employment for a loss or lease line: the wearer and the
 * distribution point (with its cost centre) that the line is charged to.
 */
public interface IPDWearerEmploymentLinkForInvoice extends IPersistenceDelegateBasic {

  /**
   * Fills the given wearer employment in place; nothing is returned.
   */
  public void loadRelatedInfoForInvoice(WearerEmployment wearerEmployment) throws ServerArchipelException;
}
