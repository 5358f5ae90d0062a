package obvatia.bl.billing;

import java.io.Serializable;

/**
 * KeyStructure.
 */
public class KeyStructure implements Serializable {

  private static final long serialVersionUID = 1L;

  private String budget;
  private double price;

  public String getBudget() {
    return budget;
  }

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
