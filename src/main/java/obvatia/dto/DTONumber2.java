package obvatia.dto;

import java.io.Serializable;

/** A pair of numbers (e.g. items issued as substitute and as the product itself). */
public class DTONumber2 implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * What each number means is set by the caller; both are 0 unless given.
     */
    private long number1;
    private long number2;

    public DTONumber2() {
    }

    public DTONumber2(long number1, long number2) {
        this.number1 = number1;
        this.number2 = number2;
    }

    public long getNumber1() {
        return number1;
    }

    public void setNumber1(long number1) {
        this.number1 = number1;
    }

    public long getNumber2() {
        return number2;
    }

    public void setNumber2(long number2) {
        this.number2 = number2;
    }

}
