/*
 * Holds one line of a soil ticket as a mutable persistent record. It keeps integer counts, a
 * double quantity, a one-character flag and references to a product, a size definition, a
 * finishing method and the owning SoilTicket. Nothing is computed: each getter returns the field
 * as last stored and each setter overwrites it, so any rule on these values lies with the callers.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;

/**
 * SoilTicketLine.
 */
public class SoilTicketLine extends PersistentObject implements IPOChild {

  private static final long serialVersionUID = 1L;

  private int countAbused;
  private int countLightFrame;
  private FinishingMethod finishingMethod;
  private int inventory;
  private int invoiceLineNumber;
  private obvatia.bl.product.Product product;
  private obvatia.bl.product.SizeDefinition sizeDefinition;
  private SoilTicket soilTicket;
  /**
   * Kept as a double while the count fields are ints, so fractional quantities survive here;
   * copying one into a count field needs a cast, which drops the fraction.
   */
  private double autoSoilQuantity;
  private int countKeyPad;
  /**
   * Left unset, this holds the char with code 0, not a blank, because fillDefaultValues assigns
   * nothing; a comparison with any letter fails on a fresh line.
   */
  private char dbFlag;
  private int delayedEvenExchange;
  private boolean unrelatedLoan;

  public SoilTicketLine() {
    super();
  }

  public SoilTicketLine(long id) {
    super(id);
  }

  /**
   * Empty, so a new line keeps Java defaults: zero for counts and quantity, false for
   * unrelatedLoan and null for every reference.
   */
  public void fillDefaultValues() {
  }

  public int getCountAbused() {
    return countAbused;
  }

  public void setCountAbused(int countAbused) {
    this.countAbused = countAbused;
  }

  public int getCountLightFrame() {
    return countLightFrame;
  }

  public void setCountLightFrame(int countLightFrame) {
    this.countLightFrame = countLightFrame;
  }

  public FinishingMethod getFinishingMethod() {
    return finishingMethod;
  }

  public void setFinishingMethod(FinishingMethod finishingMethod) {
    this.finishingMethod = finishingMethod;
  }

  public int getInventory() {
    return inventory;
  }

  public void setInventory(int inventory) {
    this.inventory = inventory;
  }

  public int getInvoiceLineNumber() {
    return invoiceLineNumber;
  }

  public void setInvoiceLineNumber(int invoiceLineNumber) {
    this.invoiceLineNumber = invoiceLineNumber;
  }

  public obvatia.bl.product.Product getProduct() {
    return product;
  }

  public void setProduct(obvatia.bl.product.Product product) {
    this.product = product;
  }

  public obvatia.bl.product.SizeDefinition getSizeDefinition() {
    return sizeDefinition;
  }

  public void setSizeDefinition(obvatia.bl.product.SizeDefinition sizeDefinition) {
    this.sizeDefinition = sizeDefinition;
  }

  public SoilTicket getSoilTicket() {
    return soilTicket;
  }

  /**
   * Only stores the reference; nothing in this class registers the line with the ticket, so any
   * link from the ticket's side must be made separately.
   */
  public void setSoilTicket(SoilTicket soilTicket) {
    this.soilTicket = soilTicket;
  }

  public double getAutoSoilQuantity() {
    return autoSoilQuantity;
  }

  public void setAutoSoilQuantity(double autoSoilQuantity) {
    this.autoSoilQuantity = autoSoilQuantity;
  }

  public int getCountKeyPad() {
    return countKeyPad;
  }

  public void setCountKeyPad(int countKeyPad) {
    this.countKeyPad = countKeyPad;
  }

  public char getDbFlag() {
    return dbFlag;
  }

  public void setDbFlag(char dbFlag) {
    this.dbFlag = dbFlag;
  }

  public int getDelayedEvenExchange() {
    return delayedEvenExchange;
  }

  public void setDelayedEvenExchange(int delayedEvenExchange) {
    this.delayedEvenExchange = delayedEvenExchange;
  }

  public boolean getUnrelatedLoan() {
    return unrelatedLoan;
  }

  public void setUnrelatedLoan(boolean unrelatedLoan) {
    this.unrelatedLoan = unrelatedLoan;
  }

}
