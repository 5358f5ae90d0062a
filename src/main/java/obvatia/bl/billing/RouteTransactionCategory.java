/*
 * A PersistentObjectDesc subclass for a route transaction category, holding a factory description,
 * a show-tab flag and the list of route transaction types that belong to it.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;

/**
 * RouteTransactionCategory.
 */
public class RouteTransactionCategory extends PersistentObjectDesc {

  private static final long serialVersionUID = 1L;

  private String factoryDescription;
  /**
   * A raw ArrayList, so elements come back as Object and readers cast them. The setter stores the
   * caller's list itself, and the field is null until set.
   */
  private java.util.ArrayList routeTransactionTypes;
  private boolean showTab_YN;

  public RouteTransactionCategory() {
    super();
  }

  public RouteTransactionCategory(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public String getFactoryDescription() {
    return factoryDescription;
  }

  public void setFactoryDescription(String factoryDescription) {
    this.factoryDescription = factoryDescription;
  }

  public java.util.ArrayList getRouteTransactionTypes() {
    return routeTransactionTypes;
  }

  public void setRouteTransactionTypes(java.util.ArrayList routeTransactionTypes) {
    this.routeTransactionTypes = routeTransactionTypes;
  }

  public boolean isShowTab_YN() {
    return showTab_YN;
  }

  public void setShowTab_YN(boolean showTab_YN) {
    this.showTab_YN = showTab_YN;
  }

}
