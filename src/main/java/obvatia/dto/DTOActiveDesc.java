/*
 * Pairs an active flag with a description in two plain fields.
 */
package obvatia.dto;

import java.io.Serializable;

/** Whether something is active, with its description. */
public class DTOActiveDesc implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean active;
    private String description;

    /**
     * Leaves active false and description null until the setters run.
     */
    public DTOActiveDesc() {
    }

    public DTOActiveDesc(boolean active, String description) {
        this.active = active;
        this.description = description;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * No rule ties the flag to the description; either may change alone.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
