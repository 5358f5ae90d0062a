package obvatia.dto;

import java.io.Serializable;

/** An id (number 1) with up to two amounts (e.g. remit batch id and amount; pieces and weight). */
public class DTODouble implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Number 1 is the id; numbers 2 and 3 are the amounts and stay 0.0 when only the id is given.
     */
    private long number1;
    private double number2;
    private double number3;

    public DTODouble() {
    }

    public DTODouble(long number1) {
        this.number1 = number1;
    }

    public long getNumber1() {
        return number1;
    }

    public void setNumber1(long number1) {
        this.number1 = number1;
    }

    public double getNumber2() {
        return number2;
    }

    public void setNumber2(double number2) {
        this.number2 = number2;
    }

    public double getNumber3() {
        return number3;
    }

    public void setNumber3(double number3) {
        this.number3 = number3;
    }

}
