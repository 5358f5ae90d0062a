/*
 * Adds four boolean switches and an integer sort type to the inherited global invoice parameters,
 * each read and written through a plain getter and setter.
 */
package obvatia.bl.invgen;

import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import java.io.Serializable;

/**
 * InvoiceParametersForDirectDTO.
 */
public class InvoiceParametersForDirectDTO extends InvoiceParametersForGlobalUseDTO {

  private static final long serialVersionUID = 1L;

  /**
   * These flags are primitives, so they start false and are never null; a caller that sets none of
   * them reads false for all four.
   */
  private boolean exportsoilticket;
  private boolean invoices;
  private boolean routelist;
  private boolean soiltickets;

  public boolean isExportsoilticket() {
    return exportsoilticket;
  }

  public void setExportsoilticket(boolean exportsoilticket) {
    this.exportsoilticket = exportsoilticket;
  }

  public boolean isInvoices() {
    return invoices;
  }

  public void setInvoices(boolean invoices) {
    this.invoices = invoices;
  }

  public boolean isRoutelist() {
    return routelist;
  }

  public void setRoutelist(boolean routelist) {
    this.routelist = routelist;
  }

  public boolean isSoiltickets() {
    return soiltickets;
  }

  public void setSoiltickets(boolean soiltickets) {
    this.soiltickets = soiltickets;
  }


  /**
   * Starts at 0, and the setter checks no range, so any int is kept as given.
   */
  private int sorttype;

  public int getSorttype() {
    return sorttype;
  }

  public void setSorttype(int sorttype) {
    this.sorttype = sorttype;
  }
}
