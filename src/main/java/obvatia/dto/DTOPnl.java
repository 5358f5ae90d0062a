/*
 * Holds one packing note line as a flat record: the note's ID and number, the process business
 * unit code, and the customer, department and distribution point, each as a number with a name or
 * description. It also holds the product and size codes, the delivery date and the delivered
 * amount. Every field has a getter and setter and no constructor sets any, so all start at 0 or
 * null.
 */
package obvatia.dto;

import java.io.Serializable;

/** A packing note line as exported to Galaxie: the note, its customer, department and distribution point, the product and size, and the delivered amount. */
public class DTOPnl implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The note's row ID, distinct from noteNumber below.
     */
    private long noteID;
    private long noteNumber;
    private String processBuCode;
    /**
     * Customer, department and distribution point each come as a number plus a text that are set
     * separately.
     */
    private long customerNumber;
    private String customerName;
    private long departmentNumber;
    private String departmentDesc;
    private long distributionPointNumber;
    private String distributionPointDesc;
    private String productCode;
    private String sizeDefinitionCode;
    /**
     * Written out in full because java.sql.Date is not imported; null until set.
     */
    private java.sql.Date deliveryDate;
    /**
     * A whole count held as a long; fractional amounts do not fit.
     */
    private long deliveredAmount;

    public DTOPnl() {
    }

    public long getNoteID() {
        return noteID;
    }

    public void setNoteID(long noteID) {
        this.noteID = noteID;
    }

    public long getNoteNumber() {
        return noteNumber;
    }

    public void setNoteNumber(long noteNumber) {
        this.noteNumber = noteNumber;
    }

    public String getProcessBuCode() {
        return processBuCode;
    }

    public void setProcessBuCode(String processBuCode) {
        this.processBuCode = processBuCode;
    }

    public long getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(long customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public long getDepartmentNumber() {
        return departmentNumber;
    }

    public void setDepartmentNumber(long departmentNumber) {
        this.departmentNumber = departmentNumber;
    }

    public String getDepartmentDesc() {
        return departmentDesc;
    }

    public void setDepartmentDesc(String departmentDesc) {
        this.departmentDesc = departmentDesc;
    }

    public long getDistributionPointNumber() {
        return distributionPointNumber;
    }

    public void setDistributionPointNumber(long distributionPointNumber) {
        this.distributionPointNumber = distributionPointNumber;
    }

    public String getDistributionPointDesc() {
        return distributionPointDesc;
    }

    public void setDistributionPointDesc(String distributionPointDesc) {
        this.distributionPointDesc = distributionPointDesc;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getSizeDefinitionCode() {
        return sizeDefinitionCode;
    }

    public void setSizeDefinitionCode(String sizeDefinitionCode) {
        this.sizeDefinitionCode = sizeDefinitionCode;
    }

    /**
     * Returns the stored Date object itself, so changing it changes this record.
     */
    public java.sql.Date getDeliveryDate() {
        return deliveryDate;
    }

    /**
     * Keeps the given object as is, without a copy.
     */
    public void setDeliveryDate(java.sql.Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public long getDeliveredAmount() {
        return deliveredAmount;
    }

    public void setDeliveredAmount(long deliveredAmount) {
        this.deliveredAmount = deliveredAmount;
    }

}
