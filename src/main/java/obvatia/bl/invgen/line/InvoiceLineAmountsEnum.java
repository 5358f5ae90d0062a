package obvatia.bl.invgen.line;

/** Quantities per customer product line that InvoiceEntities.getCalculatedAmountsPerPLPC returns. */
public enum InvoiceLineAmountsEnum {
  /**
   * An EnumMap keyed by this enum, as in InvoiceLinePLPCAmounts, iterates in this declaration
   * order.
   */
  DELIVEREDAMOUNT,
  DELIVEREDAMOUNTCOG,
  AMOUNTTOMINUS,
  DELIVEREDAMOUNTBM6,
  UNIQUEITEMSERVICEAMOUNT
}
