/*
 * Extends IPDPOChild, and its three loaders take a parentID. It also adds lookups of the parent id
 * and an error message for a PersistentObject, and a lookup of one CityCounty by tax authority
 * code.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CityCounty;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of CityCounty rows; implemented by PDCityCounty.
 */
public interface IPDCityCounty extends IPDPOChild<CityCounty> {

  public ArrayList loadAll(long parentID) throws ServerArchipelException;
  public ArrayList loadAllCities(long parentID) throws ServerArchipelException;
  public ArrayList loadAllCounties(long parentID) throws ServerArchipelException;
  /**
   * This and getErrorMessage declare no ServerArchipelException, unlike the other methods here.
   */
  public long getParentID(PersistentObject po);
  public String getErrorMessage(PersistentObject po);
  public CityCounty getCityCountyByTaxAuthority(String taxAuthorityCode) throws ServerArchipelException;
}
