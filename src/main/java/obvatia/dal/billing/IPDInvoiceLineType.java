package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDInvoiceLineType extends IPersistenceDelegate<InvoiceLineType> {

  /**
   * Takes the line type as a long, while the methods below take an int.
   */
  public java.util.List<obvatia.bl.billing.InvoiceLineSubType> getInvoiceLineSubtypePerType(long invoiceLineType) throws ServerArchipelException;
  /**
   * Looks up by type number, not by ID.
   */
  public InvoiceLineType getInvoiceLineTypeForType(int type) throws ServerArchipelException;
  /**
   * Returns the TurnoverGroup of a line type given by its int type number.
   */
  public TurnoverGroup getTurnoverGroupOfInvoiceLineType(int type) throws ServerArchipelException;
  /** Description of an invoice line type (by type number) in a language. */
  public String getDescriptionByType(int invoiceLineType, long languageID) throws ServerArchipelException;
  /** The subtypes from..to of a line type by subtype number, with their descriptions. */
  public java.util.Map<Integer, obvatia.bl.billing.InvoiceLineSubType> getDescriptionForInvoiceLineSubtypeBasedOnTypes(int invoiceLineType,
      int subTypeFrom, int subTypeTo, Object languageFilter) throws ServerArchipelException;
}
