/*
 * A PersistentObjectDesc subclass, marked IPOChild, for a route transaction type. It holds a
 * factory description, its parent category, a raw list of reason code entries and two
 * manual-approval flags, all behind plain getters and setters.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObjectDesc;

/**
 * RouteTransactionType.
 */
public class RouteTransactionType extends PersistentObjectDesc implements IPOChild {

  private static final long serialVersionUID = 1L;

  private String factoryDescription;
  /**
   * A raw list: elements are read as Object, the setter keeps the given list itself, and the field
   * is null until set.
   */
  private java.util.ArrayList routeTransTypeReasonCodes;
  /**
   * A back link to the category. Setting it does not add this type to the category's
   * routeTransactionTypes list or remove it, so callers keep both sides in step.
   */
  private RouteTransactionCategory routeTransactionCategory;
  /**
   * Both flags start false because fillDefaultValues sets nothing, and no code here makes one
   * depend on the other.
   */
  private boolean allowManualApproval_YN;
  private boolean approveManually_YN;

  public RouteTransactionType() {
    super();
  }

  public RouteTransactionType(long id) {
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

  public java.util.ArrayList getRouteTransTypeReasonCodes() {
    return routeTransTypeReasonCodes;
  }

  public void setRouteTransTypeReasonCodes(java.util.ArrayList routeTransTypeReasonCodes) {
    this.routeTransTypeReasonCodes = routeTransTypeReasonCodes;
  }

  public RouteTransactionCategory getRouteTransactionCategory() {
    return routeTransactionCategory;
  }

  public void setRouteTransactionCategory(RouteTransactionCategory routeTransactionCategory) {
    this.routeTransactionCategory = routeTransactionCategory;
  }

  public boolean isAllowManualApproval_YN() {
    return allowManualApproval_YN;
  }

  public void setAllowManualApproval_YN(boolean allowManualApproval_YN) {
    this.allowManualApproval_YN = allowManualApproval_YN;
  }

  public boolean isApproveManually_YN() {
    return approveManually_YN;
  }

  public void setApproveManually_YN(boolean approveManually_YN) {
    this.approveManually_YN = approveManually_YN;
  }

}
