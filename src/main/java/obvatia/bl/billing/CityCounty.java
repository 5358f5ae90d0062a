/*
 * Persistent child object (IPOChild) holding a name, a tax authority code, an int type, links to a
 * States and a TurnoverGroup, and a raw list of tax rates. fillDefaultValues sets nothing, so only
 * the list starts non-null.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * CityCounty.
 */
public class CityCounty extends PersistentObject implements IPOChild {

  private static final long serialVersionUID = 1L;

  /**
   * Starts as an empty list so the getter returns non-null by default; the setter replaces the
   * reference, and as a raw ArrayList it does not fix the element type.
   */
  private ArrayList allTaxRates = new ArrayList();
  private String name;
  private States states;
  private String taxAuthorityCode;
  private TurnoverGroup turnoverGroup;
  private int type;

  public CityCounty() {
    super();
  }

  public CityCounty(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public ArrayList getAllTaxRates() {
    return allTaxRates;
  }

  public void setAllTaxRates(ArrayList allTaxRates) {
    this.allTaxRates = allTaxRates;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public States getStates() {
    return states;
  }

  public void setStates(States states) {
    this.states = states;
  }

  public String getTaxAuthorityCode() {
    return taxAuthorityCode;
  }

  public void setTaxAuthorityCode(String taxAuthorityCode) {
    this.taxAuthorityCode = taxAuthorityCode;
  }

  public TurnoverGroup getTurnoverGroup() {
    return turnoverGroup;
  }

  public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
    this.turnoverGroup = turnoverGroup;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

}
