/*
 * Holds an ID, a code and a description in plain fields with getters and setters, built empty,
 * from the code alone or from all three.
 */
package obvatia.dto;

import java.io.Serializable;

/** An id with a code and a description (e.g. a status, a user and workstation). */
public class DTOCode implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String code;
    private String description;

    public DTOCode() {
    }

    /**
     * The ID stays 0 and the description null, so only the code is meaningful.
     */
    public DTOCode(String code) {
        this.code = code;
    }

    public DTOCode(long id, String code, String description) {
        this.id = id;
        this.code = code;
        this.description = description;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
