/*
 * Holds one print queue entry as plain mutable fields: an id, the printer code, the report name, a
 * status text and a creation time, each read and written through its own getter and setter with no
 * checks or conversion.
 */
package obvatia.dto;

import java.io.Serializable;

/** A print queue entry as shown in the print queue grid. */
public class DTOPrintQueue2 implements Serializable {

    /**
     * Fixed serialization version; changing it makes streams written with the old value unreadable
     * by this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so an entry built with the no-arg constructor and never set reads as 0, not null.
     */
    private long id;
    private String printerCode;
    private String reportName;
    private String status;
    /**
     * Stays null until set; the setter stores the given Timestamp reference itself.
     */
    private java.sql.Timestamp creationDate;

    public DTOPrintQueue2() {
    }

    public long getID() {
        return id;
    }

    public void setID(long id) {
        this.id = id;
    }

    public String getPrinterCode() {
        return printerCode;
    }

    public void setPrinterCode(String printerCode) {
        this.printerCode = printerCode;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public java.sql.Timestamp getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(java.sql.Timestamp creationDate) {
        this.creationDate = creationDate;
    }

}
