/*
 * Describes one sort box as a persistent data object: its box number, the customer, product, size
 * definition and workstation it belongs to, an item count and a list of content entries. Every
 * accessor reads or writes one field without validation. Callers must keep numberOfItems
 * consistent with the size of the contents list.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * BundleSortBox of the delivery, scanning and plant part, written from its callers.
 */
public class BundleSortBox extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private int boxnumber;
  private Customer customer;
  /**
   * A plain int that reads 0 until set. Nothing here derives it from the contents list or rejects
   * negative values.
   */
  private int numberOfItems;
  private Product product;
  private SizeDefinition sizedefinition;
  private Workstation workstation;
  /**
   * Null until setAllBundleSortBoxContents is called. The setter keeps the given list itself
   * rather than a copy, and the getter returns that same list, so a change made through either
   * reference shows in both.
   */
  private ArrayList<BundleSortBoxContents> allBundleSortBoxContents;

  public BundleSortBox() {
  }

  /**
   * Sets the inherited ID so the box can stand for an existing record.
   */
  public BundleSortBox(long id) {
    setID(id);
  }

  public int getBoxnumber() {
    return boxnumber;
  }

  public Customer getCustomer() {
    return customer;
  }

  public int getNumberOfItems() {
    return numberOfItems;
  }

  public Product getProduct() {
    return product;
  }

  public SizeDefinition getSizedefinition() {
    return sizedefinition;
  }

  public Workstation getWorkstation() {
    return workstation;
  }

  public void setAllBundleSortBoxContents(ArrayList<BundleSortBoxContents> allBundleSortBoxContents) {
    this.allBundleSortBoxContents = allBundleSortBoxContents;
  }

  public void setBoxnumber(int boxnumber) {
    this.boxnumber = boxnumber;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public void setNumberOfItems(int numberOfItems) {
    this.numberOfItems = numberOfItems;
  }

  public void setProduct(Product product) {
    this.product = product;
  }

  public void setSizedefinition(SizeDefinition sizedefinition) {
    this.sizedefinition = sizedefinition;
  }

  public void setWorkstation(Workstation workstation) {
    this.workstation = workstation;
  }

  public ArrayList<BundleSortBoxContents> getAllBundleSortBoxContents() {
    return allBundleSortBoxContents;
  }
}
