package obvatia.dto;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;

/**
 * A light reference to a coded object (product, size, business unit, plant department): its id,
 * code and description, and its descriptions per language when the query loaded them.
 */
public class DTOCodeDesc extends PersistentObjectDesc {

    private static final long serialVersionUID = 1L;

    private String code;
    private String description;

    public DTOCodeDesc() {
    }

    public DTOCodeDesc(long id) {
        super(id);
    }

    public DTOCodeDesc(long id, String code) {
        super(id);
        this.code = code;
    }

    /** With its description in one language (which is also the plain description). */
    public DTOCodeDesc(long id, String code, DescriptionObject description) {
        this(id, code);
        // A null description is ignored, so the list is not created for it.
        addDescription(description);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /** The plain description; the first language description when none was set. */
    public String getDescription() {
        // A description set directly wins even when language descriptions exist; only a null one
        // falls back to the first language description.
        if (description == null && getAllDescriptions() != null && !getAllDescriptions().isEmpty()) {
            return getAllDescriptions().get(0).getDescription();
        }
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void addDescription(DescriptionObject descriptionObject) {
        if (descriptionObject == null) {
            return;
        }
        // The list is created here when it is still null, so the first added description never
        // meets a null list.
        if (getAllDescriptions() == null) {
            setAllDescriptions(new java.util.ArrayList<>());
        }
        getAllDescriptions().add(descriptionObject);
    }
}
