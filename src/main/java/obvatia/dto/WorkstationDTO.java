/*
 * Describes one workstation by id, code and description, plus a business unit id. Instances come
 * from either constructor and are then adjusted through setters, with no checks on any value.
 */
package obvatia.dto;

import java.io.Serializable;

/** A workstation as offered at the login of the web and mobile apps. */
public class WorkstationDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String code;
    private String description;
    /**
     * Set by neither constructor, so it reads 0 until setBusinessUnitID stores a value.
     */
    private long businessUnitID;

    public WorkstationDTO() {
    }

    /**
     * Fills id, code and description only; call setBusinessUnitID afterwards when the unit is
     * known.
     */
    public WorkstationDTO(long id, String code, String description) {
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

    public long getBusinessUnitID() {
        return businessUnitID;
    }

    public void setBusinessUnitID(long businessUnitID) {
        this.businessUnitID = businessUnitID;
    }

}
