/*
 * Wraps a single sorting colour on a persistent record whose inherited ID is set through the
 * second constructor. The colour stays null until setSortingcolor is called.
 */
package obvatia.bl.scan;

import obvatia.bl.product.SortingColor;
import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * CustomerProcessList of the delivery, scanning and plant part, written from its callers.
 */
public class CustomerProcessList extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private SortingColor sortingcolor;

  public CustomerProcessList() {
  }

  public CustomerProcessList(long id) {
    setID(id);
  }

  public SortingColor getSortingcolor() {
    return sortingcolor;
  }

  public void setSortingcolor(SortingColor sortingcolor) {
    this.sortingcolor = sortingcolor;
  }
}
