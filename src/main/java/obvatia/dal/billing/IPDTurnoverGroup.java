/*
 * Declares turnover group lookups beyond generic persistence. They cover existence checks on
 * customer level (for all customers or for one), lists of groups not linked to VAT codes or not
 * taxable by States, and the group or code for an invoice line type or subtype. They also cover a
 * product's rent group code and criteria queries, with or without ledger accounts and
 * descriptions.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.util.SelectionCriteria;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of TurnoverGroup rows; implemented by PDTurnoverGroup.
 */
public interface IPDTurnoverGroup extends IPersistenceDelegate<TurnoverGroup> {

  /**
   * initialize is the one method here that declares no checked exception.
   */
  public void initialize();
  public boolean existsTurnoverGroupOnCustomerLevel() throws ServerArchipelException;
  public boolean existsTurnoverGroupOnCustomerLevel(long customerID) throws ServerArchipelException;
  public ArrayList getTurnoverGroupsNotLinkedToVATCodes() throws ServerArchipelException;
  public ArrayList getTurnoverGroupsNotTaxableByStates() throws ServerArchipelException;
  public TurnoverGroup getTurnoverGroupForInvoiceLineSubType(long invLineTypeID, long subType) throws ServerArchipelException;
  public String getTurnoverGroupCodeForInvoiceLineType(long invLineTypeID) throws ServerArchipelException;
  public String getRentTurnoverGroupCodeForProduct(long productID) throws ServerArchipelException;
  public ArrayList getCollection(SelectionCriteria sc, boolean loadLedgerAccounts) throws ServerArchipelException;
  public ArrayList getCollection(SelectionCriteria sc, boolean loadLedgerAccounts, boolean loadAllDescriptions) throws ServerArchipelException;
}
