/*
 * Fills a WearerEmployment in place from one joined row of WEAREREMPLOYMENT and WEARER found by
 * the employment's id: a new Wearer with number and names, plus distribution point and wearer
 * function objects that hold only their ids.
 */
package obvatia.dal.billing;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Reads what an invoice line shows of the wearer employment it bills: the wearer (number, names),
 * the distribution point and the wearer function (WEAREREMPLOYMENT joined with WEARER).
 */
@Repository
@Scope("prototype")
public class PDWearerEmploymentLinkForInvoice extends PersistenceDelegate<WearerEmployment> implements IPDWearerEmploymentLinkForInvoice {

  @Override
  public void loadRelatedInfoForInvoice(WearerEmployment we) throws ServerArchipelException {
    firstRow("select W.WEARER_ID, W.WEARERNUMBER, W.NAME, W.FIRSTNAME, WE.DISTRIBUTIONPOINT_LINK_ID, WE.WEARERFUNCTION_ID "
        + "from WEAREREMPLOYMENT WE join WEARER W on W.WEARER_ID = WE.WEARER_ID where WE.WEAREREMPLOYMENT_ID = ?", rs -> {
          Wearer wearer = new Wearer(rs.getLong(1));
          wearer.setWearerNumber(rs.getLong(2));
          wearer.setSearchName(rs.getString(3));
          wearer.setFirstName(rs.getString(4));
          // The full name is first name, a space and search name, trimmed: 'Ann' and 'Lee' give
          // 'Ann Lee', a null first name gives 'Lee', and both null give an empty string.
          wearer.setFullName(((rs.getString(4) == null ? "" : rs.getString(4) + " ") + (rs.getString(3) == null ? "" : rs.getString(3))).trim());
          we.setWearer(wearer);
          long dpID = rs.getLong(5);
          // getLong returns 0 for a NULL link, so a missing or non-positive id leaves the
          // reference null rather than an object with id 0.
          we.setDistributionPoint(dpID > 0 ? new DistributionPoint(dpID) : null);
          long wfID = rs.getLong(6);
          we.setWearerFunction(wfID > 0 ? new WearerFunction(wfID) : null);
          return we;
        }, we.getID());
  }
}
