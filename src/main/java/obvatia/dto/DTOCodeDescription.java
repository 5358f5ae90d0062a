package obvatia.dto;

import java.io.Serializable;

/** An id with a code and a description, and an extra text (e.g. the folder and file name of a label print job). */
public class DTOCodeDescription implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String code;
    private String description;
    /**
     * Its meaning depends on the caller; neither the constructor nor the setter checks it.
     */
    private String extra;

    public DTOCodeDescription() {
    }

    public DTOCodeDescription(long id, String code, String description, String extra) {
        this.id = id;
        this.code = code;
        this.description = description;
        this.extra = extra;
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

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

}
