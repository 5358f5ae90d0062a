/*
 * Bundles the outcome of a login or configuration save: an error code, the user's full name and
 * language, the lists of business units and workstations offered, and the current choice of each.
 * Every field starts null and is filled only through its setter. Nothing here checks that the
 * current business unit or workstation appears in its list, or that a workstation's businessUnitID
 * matches the current business unit.
 */
package obvatia.dto;

import java.io.Serializable;
import java.util.List;

/** Result of a login or configuration save of the mat transport apps (MSL, PAL): the user, the business units and workstations to choose from, the current ones, and an error code (empty when all went well). */
public class MatTransportLoginDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String errorCode;
    private String systemUserFullName;
    private String systemUserLanguage;
    /**
     * The setter keeps the caller's list reference, so later changes to that list show through
     * this object, and the getter hands out that same list.
     */
    private List<BusinessUnitDTO> businessUnitList;
    private List<WorkstationDTO> workstationList;
    /**
     * Held as a separate reference from the list entries; setting it does not add it to
     * businessUnitList.
     */
    private BusinessUnitDTO currentBusinessUnit;
    private WorkstationDTO currentWorkstation;

    public MatTransportLoginDTO() {
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getSystemUserFullName() {
        return systemUserFullName;
    }

    public void setSystemUserFullName(String systemUserFullName) {
        this.systemUserFullName = systemUserFullName;
    }

    public String getSystemUserLanguage() {
        return systemUserLanguage;
    }

    public void setSystemUserLanguage(String systemUserLanguage) {
        this.systemUserLanguage = systemUserLanguage;
    }

    public List<BusinessUnitDTO> getBusinessUnitList() {
        return businessUnitList;
    }

    public void setBusinessUnitList(List<BusinessUnitDTO> businessUnitList) {
        this.businessUnitList = businessUnitList;
    }

    public List<WorkstationDTO> getWorkstationList() {
        return workstationList;
    }

    public void setWorkstationList(List<WorkstationDTO> workstationList) {
        this.workstationList = workstationList;
    }

    public BusinessUnitDTO getCurrentBusinessUnit() {
        return currentBusinessUnit;
    }

    public void setCurrentBusinessUnit(BusinessUnitDTO currentBusinessUnit) {
        this.currentBusinessUnit = currentBusinessUnit;
    }

    public WorkstationDTO getCurrentWorkstation() {
        return currentWorkstation;
    }

    public void setCurrentWorkstation(WorkstationDTO currentWorkstation) {
        this.currentWorkstation = currentWorkstation;
    }

}
