package obvatia.bl.invgen;

/**
 * Collections that a top-level invoice generator reads once per input object (see
 * AbstractInvoiceGenerator.getInitialGlobalCollection): the route stops of a route control.
 */
public enum GlobalCollection {
  /**
   * The only key of the per-object collection cache of the generators.
   */
  ROUTESTOP
}
