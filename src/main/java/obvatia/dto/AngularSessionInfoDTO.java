package obvatia.dto;

import java.io.Serializable;

/** What the Angular web app sends at login: its session UUID and the chosen business unit and workstation. */
public class AngularSessionInfoDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The session UUID as given; this class does not check its form.
     */
    private String uuid;
    /**
     * The ids are primitives, so an id that was never set reads 0, not null.
     */
    private long businessUnitID;
    private long workstationID;

    public AngularSessionInfoDTO() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getBusinessUnitID() {
        return businessUnitID;
    }

    public void setBusinessUnitID(long businessUnitID) {
        this.businessUnitID = businessUnitID;
    }

    public long getWorkstationID() {
        return workstationID;
    }

    public void setWorkstationID(long workstationID) {
        this.workstationID = workstationID;
    }

}
