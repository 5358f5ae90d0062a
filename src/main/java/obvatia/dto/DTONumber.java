package obvatia.dto;

import java.io.Serializable;

/** An id with a number and a name (e.g. a report parameter id and work order number; a count per key and its message). */
public class DTONumber implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    /**
     * A long, so unlike the amounts in DTODouble it holds no fractions.
     */
    private long number;
    private String name;

    public DTONumber() {
    }

    /**
     * Only the id: number stays 0 and name null.
     */
    public DTONumber(long id) {
        this.id = id;
    }

    public DTONumber(long id, long number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public long getID() {
        return id;
    }

    public void setID(long id) {
        this.id = id;
    }

    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
