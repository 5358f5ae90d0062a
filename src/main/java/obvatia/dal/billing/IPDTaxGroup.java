package obvatia.dal.billing;

import java.util.List;
import obvatia.bl.billing.TaxGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of TaxGroup rows. Tax groups are kept per country, so every lookup by code also
 * takes the country.
 */
public interface IPDTaxGroup extends IPersistenceDelegate<TaxGroup> {

  public List<TaxGroup> loadTaxGroupsForCountry(long countryID) throws ServerArchipelException;
  /**
   * Returns the group with this code within the given country.
   */
  public TaxGroup getTaxGroupForCode(String code, long countryID) throws ServerArchipelException;
  /** Unchecked: TurnoverGroupForInvoiceLineProcessing.setTurnoverGroupForTaxLine declares no exception. */
  public obvatia.bl.billing.TurnoverGroup getTurnoverForTax(List<TaxGroup> taxes, String code, boolean lenient);
  /** Tax groups per invoice line type and subtype of a country, keyed "type*subtype". */
  public java.util.HashMap<String, TaxGroup> getTaxGroupPerInvoiceLineSubType(long countryID) throws ServerArchipelException;
  /** The tax group of the given country with the code of the product's tax group (charged under the given line type), or null. */
  public TaxGroup getRelatedTaxGroup(int invoiceLineTypeID, long productID, long countryID) throws ServerArchipelException;
}
