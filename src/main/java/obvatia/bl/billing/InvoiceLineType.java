/*
 * Describes an invoice line type: its numeric type, tax type, factory description, default
 * turnover group, whether its lines count in the minimum calculation, and its list of subtypes. It
 * has only accessors. fillDefaultValues sets nothing, so the flag starts false, the numbers 0 and
 * the references null, except the subtype list, which starts empty.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;

/**
 * InvoiceLineType.
 */
public class InvoiceLineType extends PersistentObjectDesc {

  private static final long serialVersionUID = 1L;

  private boolean includeInMinimumCalc;
  /**
   * Returned by reference from getSubType, so adding to that result changes this type; setSubType
   * stores the given list itself and may set it to null.
   */
  private ArrayList<InvoiceLineSubType> subType = new ArrayList<>();

  public InvoiceLineType() {
    super();
  }

  public InvoiceLineType(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public boolean isIncludeInMinimumCalc() {
    return includeInMinimumCalc;
  }

  public void setIncludeInMinimumCalc(boolean includeInMinimumCalc) {
    this.includeInMinimumCalc = includeInMinimumCalc;
  }

  public ArrayList<InvoiceLineSubType> getSubType() {
    return subType;
  }

  public void setSubType(ArrayList<InvoiceLineSubType> subType) {
    this.subType = subType;
  }


  private String factoryDescription;

  public String getFactoryDescription() {
    return factoryDescription;
  }

  private int taxType;

  public int getTaxType() {
    return taxType;
  }

  /**
   * The numeric code that InvoiceManualMaintenance compares against: getSpecialChargeCollection
   * keeps a special charge whose line type is 0 or equal to this value.
   */
  private int type;

  public int getType() {
    return type;
  }





  /** Default turnover group of the lines of this type. */
  private TurnoverGroup turnoverGroup;

  public TurnoverGroup getTurnoverGroup() {
    return turnoverGroup;
  }

  public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
    this.turnoverGroup = turnoverGroup;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setFactoryDescription(String factoryDescription) {
    this.factoryDescription = factoryDescription;
  }

  public void setTaxType(int taxType) {
    this.taxType = taxType;
  }
}
