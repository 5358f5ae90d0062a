/*
 * Declares bulk loading and storing of tax definitions under a parent id. It also returns the tax
 * groups to suppress for a States object and answers whether tax is charged for a customer,
 * product and invoice line type.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.billing.States;
import obvatia.bl.billing.TaxDefinition;
import obvatia.bl.billing.TaxGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of TaxDefinition rows; implemented by PDTaxDefinition.
 */
public interface IPDTaxDefinition extends IPersistenceDelegate<TaxDefinition> {

  public ArrayList<TaxDefinition> loadAllTaxDefinitions(long parentID) throws ServerArchipelException;
  /**
   * objectList is a raw List, so the compiler checks no element type.
   */
  public void storeAllTaxDefinitions(List objectList) throws ServerArchipelException;
  public ArrayList<TaxGroup> getTaxGroupsToSuppress(States states) throws ServerArchipelException;
  public boolean isTaxCharged(long customerID, long productID, int invoiceLineType) throws ServerArchipelException;
}
