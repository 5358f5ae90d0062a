/*
 * Holds the control record of one route run as a persistent object: driving dates, plant and
 * route, several int status codes, print flags, and a set of charge and COD totals with overage
 * and voucher amounts. Every field has a plain getter and setter pair. No total is computed from
 * another, and nothing here checks that statuses, flags or amounts fit together.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Route;

/**
 * RouteControl.
 */
public class RouteControl extends PersistentObject {

  private static final long serialVersionUID = 1L;

  /**
   * drivingDate and originalDrivingDate are stored separately; setting one leaves the other
   * unchanged, and no order between them is checked.
   */
  private Date drivingDate;
  /**
   * invoicesGenStatus, packingstatus, settlementstatus, optimizingStatus and soilcountstatus are
   * bare int codes starting at 0; this class gives them no meaning and checks no range.
   */
  private int invoicesGenStatus;
  private Date originalDrivingDate;
  private double overageAmount;
  private int packingstatus;
  private obvatia.bl.plant.Plant plant;
  private Route route;
  private int settlementstatus;
  /**
   * The charge and COD totals are independent doubles kept without rounding: setting
   * totalChargePlusAdj to 5.0 and totalChargeMinusAdj to 2.0 leaves totalChargePayThisAmnt at
   * whatever was last set, since no sum is formed here.
   */
  private double totalCashCollected;
  private double totalChargeCollections;
  private double totalChargeMinusAdj;
  private double totalChargePayThisAmnt;
  private double totalChargePlusAdj;
  private double totalChargePreBilled;
  private double totalChargeUndelivered;
  private double totalCodDelayed;
  private double totalCodMinusAdj;
  private double totalCodPayThisAmnt;
  private double totalCodPlusAdj;
  private double totalCodPreBilled;
  private double totalCodUndelivered;
  private double voucherAmount;
  /**
   * keepInProgressStatus and the three print flags start false and change only through their
   * setters.
   */
  private boolean keepInProgressStatus;
  private boolean routeSettlementPrinted;
  private boolean soilTicketPrinted;
  private int optimizingStatus;
  private boolean routeListPrinted;

  public RouteControl() {
    super();
  }

  /**
   * Passes the id to the base class; the totals and statuses are not loaded from it here.
   */
  public RouteControl(long id) {
    super(id);
  }

  /**
   * Does nothing, so a new record keeps Java defaults: zero totals and codes, false flags and null
   * dates, plant and route.
   */
  public void fillDefaultValues() {
  }

  public Date getDrivingDate() {
    return drivingDate;
  }

  public void setDrivingDate(Date drivingDate) {
    this.drivingDate = drivingDate;
  }

  public int getInvoicesGenStatus() {
    return invoicesGenStatus;
  }

  public void setInvoicesGenStatus(int invoicesGenStatus) {
    this.invoicesGenStatus = invoicesGenStatus;
  }

  public Date getOriginalDrivingDate() {
    return originalDrivingDate;
  }

  public void setOriginalDrivingDate(Date originalDrivingDate) {
    this.originalDrivingDate = originalDrivingDate;
  }

  public double getOverageAmount() {
    return overageAmount;
  }

  public void setOverageAmount(double overageAmount) {
    this.overageAmount = overageAmount;
  }

  public int getPackingstatus() {
    return packingstatus;
  }

  public void setPackingstatus(int packingstatus) {
    this.packingstatus = packingstatus;
  }

  public obvatia.bl.plant.Plant getPlant() {
    return plant;
  }

  public void setPlant(obvatia.bl.plant.Plant plant) {
    this.plant = plant;
  }

  public Route getRoute() {
    return route;
  }

  public void setRoute(Route route) {
    this.route = route;
  }

  public int getSettlementstatus() {
    return settlementstatus;
  }

  public void setSettlementstatus(int settlementstatus) {
    this.settlementstatus = settlementstatus;
  }

  public double getTotalCashCollected() {
    return totalCashCollected;
  }

  public void setTotalCashCollected(double totalCashCollected) {
    this.totalCashCollected = totalCashCollected;
  }

  public double getTotalChargeCollections() {
    return totalChargeCollections;
  }

  public void setTotalChargeCollections(double totalChargeCollections) {
    this.totalChargeCollections = totalChargeCollections;
  }

  public double getTotalChargeMinusAdj() {
    return totalChargeMinusAdj;
  }

  public void setTotalChargeMinusAdj(double totalChargeMinusAdj) {
    this.totalChargeMinusAdj = totalChargeMinusAdj;
  }

  public double getTotalChargePayThisAmnt() {
    return totalChargePayThisAmnt;
  }

  public void setTotalChargePayThisAmnt(double totalChargePayThisAmnt) {
    this.totalChargePayThisAmnt = totalChargePayThisAmnt;
  }

  public double getTotalChargePlusAdj() {
    return totalChargePlusAdj;
  }

  public void setTotalChargePlusAdj(double totalChargePlusAdj) {
    this.totalChargePlusAdj = totalChargePlusAdj;
  }

  public double getTotalChargePreBilled() {
    return totalChargePreBilled;
  }

  public void setTotalChargePreBilled(double totalChargePreBilled) {
    this.totalChargePreBilled = totalChargePreBilled;
  }

  public double getTotalChargeUndelivered() {
    return totalChargeUndelivered;
  }

  public void setTotalChargeUndelivered(double totalChargeUndelivered) {
    this.totalChargeUndelivered = totalChargeUndelivered;
  }

  public double getTotalCodDelayed() {
    return totalCodDelayed;
  }

  public void setTotalCodDelayed(double totalCodDelayed) {
    this.totalCodDelayed = totalCodDelayed;
  }

  public double getTotalCodMinusAdj() {
    return totalCodMinusAdj;
  }

  public void setTotalCodMinusAdj(double totalCodMinusAdj) {
    this.totalCodMinusAdj = totalCodMinusAdj;
  }

  public double getTotalCodPayThisAmnt() {
    return totalCodPayThisAmnt;
  }

  public void setTotalCodPayThisAmnt(double totalCodPayThisAmnt) {
    this.totalCodPayThisAmnt = totalCodPayThisAmnt;
  }

  public double getTotalCodPlusAdj() {
    return totalCodPlusAdj;
  }

  public void setTotalCodPlusAdj(double totalCodPlusAdj) {
    this.totalCodPlusAdj = totalCodPlusAdj;
  }

  public double getTotalCodPreBilled() {
    return totalCodPreBilled;
  }

  public void setTotalCodPreBilled(double totalCodPreBilled) {
    this.totalCodPreBilled = totalCodPreBilled;
  }

  public double getTotalCodUndelivered() {
    return totalCodUndelivered;
  }

  public void setTotalCodUndelivered(double totalCodUndelivered) {
    this.totalCodUndelivered = totalCodUndelivered;
  }

  public double getVoucherAmount() {
    return voucherAmount;
  }

  public void setVoucherAmount(double voucherAmount) {
    this.voucherAmount = voucherAmount;
  }

  public boolean isKeepInProgressStatus() {
    return keepInProgressStatus;
  }

  public void setKeepInProgressStatus(boolean keepInProgressStatus) {
    this.keepInProgressStatus = keepInProgressStatus;
  }

  public boolean isRouteSettlementPrinted() {
    return routeSettlementPrinted;
  }

  public void setRouteSettlementPrinted(boolean routeSettlementPrinted) {
    this.routeSettlementPrinted = routeSettlementPrinted;
  }

  public boolean isSoilTicketPrinted() {
    return soilTicketPrinted;
  }

  public void setSoilTicketPrinted(boolean soilTicketPrinted) {
    this.soilTicketPrinted = soilTicketPrinted;
  }

  public int getOptimizingStatus() {
    return optimizingStatus;
  }

  public void setOptimizingStatus(int optimizingStatus) {
    this.optimizingStatus = optimizingStatus;
  }

  /**
   * Uses the get prefix, unlike the other boolean accessors here that use is; code looking the
   * property up by method name must use getRouteListPrinted.
   */
  public boolean getRouteListPrinted() {
    return routeListPrinted;
  }

  public void setRouteListPrinted(boolean routeListPrinted) {
    this.routeListPrinted = routeListPrinted;
  }


  /**
   * Declared after the other accessors but an ordinary field like the rest; its place in the class
   * changes nothing about how it is stored or read.
   */
  private int soilcountstatus;

  public int getSoilcountstatus() {
    return soilcountstatus;
  }

  /**
   * Stores the code as given; the other status codes are left untouched.
   */
  public void setSoilcountstatus(int soilcountstatus) {
    this.soilcountstatus = soilcountstatus;
  }
}
