/*
 * Validates Inwatec packing-machine requests against plant, workstation, packing-note and
 * container data, throwing a RestValidationException with a status code and a bundle message on
 * the first failed check. createDTOInwatecValidationInfo produces the DTOInwatecValidationInfo
 * that getWorkstationID and getPackingNoteID then hand to their data-access lookups.
 * getContainerInfo and validateExternalPackingStatusChange do not throw; they record a numeric
 * validation code on the DTOPackingNoteProcessResult they are given.
 */
package obvatia.bl.webservices.rest.inwatec;

import obvatia.bl.ABSModules;
import obvatia.bl.MethodObject;
import obvatia.bl.delivery.Container;
import obvatia.bl.session.AppServer;
import obvatia.bl.webservices.rest.RestApiStatusCode;
import obvatia.dal.applicationaccess.IPDFormPrintConfiguration;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.delivery.IPDContainer;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.plant.IPDPlant;
import obvatia.dto.inwatec.DTOInwatecValidationInfo;
import obvatia.exceptions.RestValidationException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.text.MessageFormat;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring create a new validator each time one is requested, so the instance
 * fields are not shared between those instances.
 */
@Service
@Scope(value = "prototype")
public class InwatecValidator implements MethodObject
{
    /**
     * Messages are looked up by key here, and MessageFormat fills their placeholders with the
     * codes or numbers passed alongside.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("InwatecInterface_Res");

    private IPDPlant pdPlant;
    private IPDWorkstation pdWorkstation;
    private IPDPackingNote pdPackingNote;
    private IPDFormPrintConfiguration pdFormPrintConfiguration;
    private IPDContainer pdContainer;

    /**
     * Checks run in a fixed order and the first failure wins: non-empty codes, plant found, module
     * licensed, department found, plant-department link, system user allowed. For example, with
     * both codes empty only msgErrorPlantCode is reported, because the plant code is tested first.
     */
    public DTOInwatecValidationInfo createDTOInwatecValidationInfo(String plantCode, String plantDepartmentCode) throws ServerArchipelException
    {
        if (plantCode != null && !plantCode.isEmpty())
        {
            if (plantDepartmentCode != null && !plantDepartmentCode.isEmpty())
            {
                DTOInwatecValidationInfo validationInfo = pdPlant.getPlantInfoForInwatec(plantCode, plantDepartmentCode);

                // A plant ID of zero or less means the lookup found no plant, and this is rejected
                // with BAD_REQUEST.
                if (validationInfo.getPlantID() <= 0)
                {
                    throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, MessageFormat.format(res.getString("msgErrorNotExistingPlant"), plantCode));
                }

                // Runs before the department checks, so a plant lacking the module gets FORBIDDEN
                // even if its department code is also wrong.
                checkInwatecCleanPackingModule(plantCode);

                if (!validationInfo.isExistsPlantDepartment())
                {
                    throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, MessageFormat.format(res.getString("msgErrorNotExistingDepartment"), plantDepartmentCode));
                }

                if (!validationInfo.isExistsLinkPlantPlantDepartment())
                {
                    throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, MessageFormat.format(res.getString("msgErrorNotExistingLinkPlantDepartment"), plantDepartmentCode, plantCode));
                }

                if (!validationInfo.isAllowedSystemUser())
                {
                    throw new RestValidationException(RestApiStatusCode.FORBIDDEN, MessageFormat.format(res.getString("msgErrorNotAllowedSystemUser"), plantCode));
                }

                return validationInfo;
            }
            else
            {
                throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, res.getString("msgErrorPlantDepartmentCode"));
            }
        }
        else
        {
            throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, res.getString("msgErrorPlantCode"));
        }
    }

    /**
     * The workstation code is upper-cased for the lookup, so it must be non-null, but messages
     * echo the code as received. All checks here answer BAD_REQUEST, and the workstation ID is
     * returned only after every one passes.
     */
    public long getWorkstationID(String workstationCode, DTOInwatecValidationInfo validationInfo) throws ServerArchipelException
    {
        //pass to uppercase string parameter Workstation code
        DTOInwatecValidationInfo info = pdWorkstation.getWorkstationInfoForInwatec(workstationCode.toUpperCase(), validationInfo);

        if(info.getWorkstationID() <= 0)
        {
            throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, MessageFormat.format(res.getString("msgErrorNotExistingWorkstation"), workstationCode));
        }

        if(!info.isWorkstationDefinedOnPlant())
        {
            throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, MessageFormat.format(res.getString("msgErrorWorkstationNotDefinedOnPlant"), workstationCode));
        }

        if(!info.isWorkstationDefinedOnPlantDep())
        {
            throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, MessageFormat.format(res.getString("msgErrorWorkstationNotDefinedOnPlantDepartment"), workstationCode));
        }

        if(!info.isWorkstationPrintContainerSticker())
        {
            throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, MessageFormat.format(res.getString("msgErrorWorkstationNotPrintContainerSticker"), workstationCode));
        }

        if(!info.isWorkstationDelNoteRecordWeight())
        {
            throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, MessageFormat.format(res.getString("msgErrorWorkstationDelNoteRecordWeight"), workstationCode));
        }

        if(!info.isWorkstationAllowScanContainers())
        {
            throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, MessageFormat.format(res.getString("msgErrorWorkstationNotAllowedScanContainers"), workstationCode));
        }

        // A missing default weighing category code and one that resolves to no category are
        // reported separately, the latter naming the code.
        if(info.getDefaultWeighingCategCode() == null || info.getDefaultWeighingCategCode().isEmpty())
        {
            throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, MessageFormat.format(res.getString("msgErrorNoDefaultWeighingCategDefined"), workstationCode));
        }

        if(info.getWeighingCategoryID() <= 0)
        {
            throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, MessageFormat.format(res.getString("msgErrorNotExistingWeighingCategory"), info.getDefaultWeighingCategCode()));
        }

        // Adds print-setup data to the same info object, so the dialog and report checks below
        // must come after this call.
        pdFormPrintConfiguration.loadInwatecPrintSetupInfo(info);

        if(!info.isExistsDialog())
        {
            throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, res.getString("msgErrorNotExistingDialogPrintSetup"));
        }

         // Each entry pairs a report key with whether it is configured; the first false entry
         // aborts with that key, and an empty map passes.
         for(Map.Entry<String, Boolean> formPrintConfiguration : info.getCheckPredefinedReportMap().entrySet())
         {
            if(formPrintConfiguration.getValue() == false)
            {
                throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, MessageFormat.format(res.getString("msgErrorNoReportDefined"), formPrintConfiguration.getKey(), workstationCode));
            }
        }

        return info.getWorkstationID();
    }

    /**
     * The lookup result is used only for the found test; the plant-department, business-unit and
     * status checks and the returned ID read the validationInfo passed in.
     */
    public long getPackingNoteID(long packingNoteNumber, DTOInwatecValidationInfo validationInfo) throws ServerArchipelException
    {
        DTOInwatecValidationInfo validInfo = pdPackingNote.getPackingNoteInfoForInwatec(packingNoteNumber, validationInfo);

        // A packing note that is not found gives BAD_REQUEST, while a found note that breaks a
        // rule gives FORBIDDEN.
        if (validInfo.getPackingNoteID() > 0)
        {
            if (!validationInfo.isPackingNoteDefinedOnPlantDep())
            {
                throw new RestValidationException(RestApiStatusCode.FORBIDDEN, MessageFormat.format(res.getString("msgErrorPNDefinedOnPlantDepartment"), String.valueOf(packingNoteNumber)));
            }

            if (!validationInfo.isPackingNoteProcessedByBU())
            {
                throw new RestValidationException(RestApiStatusCode.FORBIDDEN, res.getString("msgErrorPNNotProcessedByBU"));
            }

            // Only the status strings "10" and "60" are accepted; "20", or a null status, is
            // rejected.
            if (!"10".equals(validationInfo.getPackingNoteStatus()) &&
                !"60".equals(validationInfo.getPackingNoteStatus()))
            {
                throw new RestValidationException(RestApiStatusCode.FORBIDDEN, res.getString("msgErrorPNStatusIncorrect"));
            }
        }
        else
        {
            throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, MessageFormat.format(res.getString("msgErrorPNNotFound"), String.valueOf(packingNoteNumber)));
        }
        return validationInfo.getPackingNoteID();
    }

    /**
     * Returns null in both failure cases, so callers must check for it. With no transport item ID
     * and packing status 2, no lookup is made and code 2 is set; otherwise the lookup runs even
     * for an empty ID, and a null result sets code 3.
     */
    public Container getContainerInfo(String transportItemID, int externalPackingStatus, DTOPackingNoteProcessResult dtoPackingNoteProcessResult) throws ServerArchipelException
    {
        Container container = null;
        if ((transportItemID == null || transportItemID.isEmpty()) && externalPackingStatus == 2)
        {
            dtoPackingNoteProcessResult.setValidationCode((short) 2);
        }
        else
        {
            container = pdContainer.getContainerInfoForInwatec(transportItemID);
            if (container == null)
            {
                dtoPackingNoteProcessResult.setValidationCode((short) 3);
            }
        }
        return container;
    }

    /**
     * Public so callers can check the module on its own; it reads the module list from the
     * AppServer singleton rather than any injected field.
     */
    public void checkInwatecCleanPackingModule(String plantCode) throws RestValidationException
    {
        if(!AppServer.getInstance().hasModuleForPlant(plantCode,ABSModules.INWATECCLEANPACKING))
        {
            throw new RestValidationException(RestApiStatusCode.FORBIDDEN, MessageFormat.format(res.getString("msgErrorNotExistingModule"), plantCode));
        }
    }

    /**
     * Only the transitions 0 to 1 and 1 to 2 pass the four clauses. For example, previous 0 and
     * new 2 makes the first clause true and sets code 5, and previous 2 and new 2 trips the last
     * clause the same way. Nothing is thrown here; the result object carries the outcome.
     */
    public void validateExternalPackingStatusChange(DTOInwatecValidationInfo validationInfo, DTOPackingNoteProcessResult dtoPackingNoteProcessResult)
    {
        if (((validationInfo.getPreviousExternalPackingStatus() == 0) && (validationInfo.getExternalPackingStatus() != 1)) || //machine can only set tag to 'external packing in progress' when previous status is 'not started'
            ((validationInfo.getExternalPackingStatus() == 1) && (validationInfo.getPreviousExternalPackingStatus() != 0)) || //machine can only set tag to 'external packing in progress' when previous status is 'not started'
            ((validationInfo.getPreviousExternalPackingStatus() == 1) && (validationInfo.getExternalPackingStatus() != 2)) || //machine can only set tag to 'external packing completed' when previous status is 'external packing in progress'
            ((validationInfo.getExternalPackingStatus() == 2) && (validationInfo.getPreviousExternalPackingStatus() != 1))) //machine can only set tag to 'external packing completed' when previous status is 'external packing in progress'
        {
            dtoPackingNoteProcessResult.setValidationCode((short) 5);
        }
    }
}
