/*
 * Adds three things to the generic ReferenceWeighing delegate: a create-or-store on a caller-given
 * statement, a property-to-column mapping, and a check for another weighing of the same customer
 * and weighing category with a higher date.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import java.sql.PreparedStatement;
import obvatia.bl.delivery.ReferenceWeighing;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of ReferenceWeighing, written from its callers and its PD class.
 */
public interface IPDReferenceWeighing extends IPersistenceDelegate<ReferenceWeighing> {

  public long createOrStore(final PreparedStatement stmt, final ReferenceWeighing referenceWeighing, final long sysUserID, final boolean createOperation) throws Exception;
  public String getDBColumnByProperty(final String property);
  public boolean existAnotherReferenceWeighingWithHigherDate(long customerID, long weighingCategoryID, Date weighingDate, long referenceWeighingID) throws ServerArchipelException;
}
