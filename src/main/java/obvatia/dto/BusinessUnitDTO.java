/*
 * Holds id, code, description and plant ID in plain fields with getters and setters; nothing is
 * checked.
 */
package obvatia.dto;

import java.io.Serializable;

/** A business unit as offered at the login of the web and mobile apps. */
public class BusinessUnitDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String code;
    private String description;
    /**
     * Stays 0 unless setPlantID is called, since neither constructor sets it.
     */
    private long plantID;

    /**
     * Leaves id and plantID at 0 and the texts null.
     */
    public BusinessUnitDTO() {
    }

    /**
     * Takes every field but the plant ID.
     */
    public BusinessUnitDTO(long id, String code, String description) {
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

    public long getPlantID() {
        return plantID;
    }

    public void setPlantID(long plantID) {
        this.plantID = plantID;
    }

}
