/*
 * Holds an ID, a code and a numeric value in plain fields; the value is a double, so fractional
 * quantities fit.
 */
package obvatia.dto;

import java.io.Serializable;

/** A code with a number (e.g. a wearer employment and its quantity). */
public class DTOCodeDouble implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String code;
    private double number;

    /**
     * Leaves id and number at 0 and code null.
     */
    public DTOCodeDouble() {
    }

    public DTOCodeDouble(long id, String code, double number) {
        this.id = id;
        this.code = code;
        this.number = number;
    }

    public long getID() {
        return id;
    }

    public void setID(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returned as stored; no rounding is done here.
     */
    public double getNumber() {
        return number;
    }

    public void setNumber(double number) {
        this.number = number;
    }

}
