/*
 * Key made of budget, price and packing note reference. Two keys are equal only when all three
 * values match, and hashCode uses the same three, so a key can look up grouped lines in a hash map
 * or set.
 */
package obvatia.bl.billing;

import java.io.Serializable;

/**
 * KeyStructure.
 */
public class KeyStructure implements Serializable {

  private static final long serialVersionUID = 1L;

  private String budget;
  private double price;
  /** Packing note reference the lines are split by. */
  private String pnReference;

  public KeyStructure() {
  }

  public KeyStructure(String budget, double price, String pnReference) {
    this.budget = budget;
    this.price = price;
    this.pnReference = pnReference;
  }

  public String getPnReference() {
    return pnReference;
  }

  @Override
  public boolean equals(Object o) {
    // instanceof is false for null, so equals(null) returns false without a separate null check.
    if (!(o instanceof KeyStructure)) {
      return false;
    }
    KeyStructure k = (KeyStructure) o;
    // Double.compare counts NaN as equal to NaN and 0.0 as unequal to -0.0, so keys priced 0.0 and
    // -0.0 are different keys.
    return java.util.Objects.equals(budget, k.budget) && Double.compare(price, k.price) == 0
        && java.util.Objects.equals(pnReference, k.pnReference);
  }

  @Override
  public int hashCode() {
    // Double.valueOf hashes the price's bits, which matches Double.compare, so equal keys always
    // get the same hash.
    return java.util.Objects.hash(budget, Double.valueOf(price), pnReference);
  }

  public String getBudget() {
    return budget;
  }

  /**
   * Budget and price take part in equals and hashCode; changing them on a key already in a hash
   * map leaves it filed under its old hash.
   */
  public void setBudget(String budget) {
    this.budget = budget;
  }

  public double getPrice() {
    return price;
  }

  public void setPrice(double price) {
    this.price = price;
  }

}
