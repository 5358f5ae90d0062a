package obvatia.dto;

import java.io.Serializable;

/** Two whole numbers (e.g. a limit and the sum that it is compared with). */
public class DTOTwoIntegers implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An int, not a long, so each value must stay within about plus or minus 2.1 billion.
     */
    private int value1;
    private int value2;

    public DTOTwoIntegers() {
    }

    public DTOTwoIntegers(int value1, int value2) {
        this.value1 = value1;
        this.value2 = value2;
    }

    public int getValue1() {
        return value1;
    }

    public void setValue1(int value1) {
        this.value1 = value1;
    }

    public int getValue2() {
        return value2;
    }

    public void setValue2(int value2) {
        this.value2 = value2;
    }

}
