/*
 * Compares two stored licenses and returns LicenseInfoAdjustment records for each difference found
 * between them. If a comparison for the pair is already stored, it is returned as is. Otherwise
 * compareLicenses decodes both licenses into LicInfo objects and runs the checks in a fixed order:
 * modules of matching plants, user counts, plants found in only one license, expiry date, then the
 * new-license case. Every check appends to one shared list, and that list is then saved. Plants
 * are matched on both code and name, and modules on code within a matched plant. Errors are logged
 * and swallowed, so callers get whatever list was built before the failure.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.AbsExecutionTimeLogger;
import obvatia.bl.MethodObject;
import obvatia.bl.PlantInfo;
import obvatia.bl.ServerMgr;
import obvatia.bl.plant.Plant;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDLicenseInfoAdjustment;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.license.LicInfo;
import obvatia.util.ABSDateUtils;
import obvatia.util.LicenseUtils;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype-scoped, so each time the bean is requested a new instance is created, with its own
 * plantCodeIDs cache.
 */
@Service
@Scope("prototype")
public class LicenseComparator implements MethodObject {

    /**
     * Resolves a plant ID from a plant code when the parsed license carries no positive ID.
     */
    private IPDApplicationServer pdApplicationServer;
    /**
     * Stores comparison results, and is used both to test whether a pair was already compared and
     * to save or read those results.
     */
    private IPDLicenseInfoAdjustment pdLicenseInfoAdjustment;
    /**
     * Loads full plant details for adjustments that reference a plant with a positive ID.
     */
    private IPDPlant pdPlant;
    
    // cache of plant IDs looked up by plant code
    private HashMap<String, Long> plantCodeIDs = new HashMap<>();

    /**
     * Returns an empty list when both arguments are null. A stored comparison short-circuits
     * everything, so nothing is recomputed or saved again. A failure in conversion or in any check
     * stops the remaining checks and skips saving, but entries already added are still returned.
     * The outer catch covers failures of the existence test and of the stored-result lookup.
     */
    @AbsExecutionTimeLogger
    public List<LicenseInfoAdjustment> compareLicenses(LicenseInfo firstLicenseInfo, LicenseInfo secondLicenseInfo) {
        List<LicenseInfoAdjustment> licenseInfoAdjustmentList = new ArrayList<>();
        if (firstLicenseInfo == null && secondLicenseInfo == null) {
            return licenseInfoAdjustmentList;
        }
        try {
            // The lookup uses the pair in this order, and the stored rows are read back with the
            // first ID in FIRSTLICENSEINFO_ID and the second in SECONDLICENSEINFO_ID.
            if (pdLicenseInfoAdjustment.existsComparisonBetweenLicenses(firstLicenseInfo.getID(), secondLicenseInfo.getID())) {
                return getLicenseComparisonFromLicenseInfoAdjustment(firstLicenseInfo, secondLicenseInfo);
            }
            try {
                LicInfo firstLicInfo = convertLicenseInfoToLicInfo(firstLicenseInfo);
                LicInfo secondLicInfo = convertLicenseInfoToLicInfo(secondLicenseInfo);
                // checkModules and checkPlants both resolve plant IDs on the parsed PlantInfo
                // objects, so a lookup done by an earlier check is reused by later ones.
                checkModules(firstLicenseInfo, secondLicenseInfo, licenseInfoAdjustmentList, firstLicInfo, secondLicInfo);
                checkNumberOfUsers(firstLicenseInfo, secondLicenseInfo, licenseInfoAdjustmentList, firstLicInfo, secondLicInfo);
                checkPlants(firstLicenseInfo, secondLicenseInfo, licenseInfoAdjustmentList, firstLicInfo, secondLicInfo);
                checkLicenseExpirationDate(firstLicenseInfo, secondLicenseInfo, licenseInfoAdjustmentList, firstLicInfo, secondLicInfo);
                // This check adds an entry exactly when the earlier checks returned early, that is
                // when a LicInfo is null or both licenses have the same ID.
                checkNewLicense(firstLicenseInfo, secondLicenseInfo, licenseInfoAdjustmentList, firstLicInfo, secondLicInfo);
                // Only reached when every check finished without throwing, so a partial list is
                // returned but never saved.
                storeLicenseComparisonIntoDatabase(licenseInfoAdjustmentList);
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "An exception has occurred: " + ex.getMessage());
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "An exception has occurred: " + ex.getMessage());
        }
        return licenseInfoAdjustmentList;
    }

    /**
     * Builds two conditions that tie FIRSTLICENSEINFO_ID to the first license's ID and
     * SECONDLICENSEINFO_ID to the second's. The operator codes are the ones SelectionCriteria
     * defines. The criteria are directional, so (A, B) and (B, A) select different rows.
     */
    private List<LicenseInfoAdjustment> getLicenseComparisonFromLicenseInfoAdjustment(LicenseInfo firstLicenseInfo, LicenseInfo secondLicenseInfo) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        SelectionCriteria.ConditionObject co1 = new SelectionCriteria.ConditionObject();
        co1.field = "FIRSTLICENSEINFO_ID";
        co1.relOperator = 1;
        co1.value = firstLicenseInfo.getID();
        co1.boolOperator = 9;
        sc.addCondition(co1);
        SelectionCriteria.ConditionObject co2 = new SelectionCriteria.ConditionObject();
        co2.field = "SECONDLICENSEINFO_ID";
        co2.relOperator = 1;
        co2.value = secondLicenseInfo.getID();
        co2.boolOperator = 9;
        sc.addCondition(co2);
        return pdLicenseInfoAdjustment.getCollection(sc);
    }

    /**
     * Each entry is created on its own, so when one create fails it is logged and the rest are
     * still attempted. A null or empty list is a no-op.
     */
    @AbsExecutionTimeLogger
    private void storeLicenseComparisonIntoDatabase(List<LicenseInfoAdjustment> licenseInfoAdjustmentList) {
        if (licenseInfoAdjustmentList == null || licenseInfoAdjustmentList.isEmpty()) {
            return;
        }
        licenseInfoAdjustmentList.stream().forEach((licenseInfoAdjustment) -> {
            try {
                pdLicenseInfoAdjustment.create(licenseInfoAdjustment);
            } catch (ServerArchipelException ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "An exception has occurred: " + ex.getMessage());
            }
        });
    }

    /**
     * Decodes the stored license text, then parses it using server-wide settings from ServerMgr.
     * The StringBuilder passed in is discarded afterwards. Any exception propagates to the inner
     * catch in compareLicenses.
     */
    private LicInfo convertLicenseInfoToLicInfo(LicenseInfo licenseInfo) throws Exception {
        String license = LicenseUtils.decodeLicense(licenseInfo.getLicense(), ExceptionHandlerServer.getErrorLog());
        return LicenseUtils.parseLicenseData(licenseInfo.getLicenseFilename(),
                license,
                ServerMgr.getInstance().getDialogs(),
                1,
                ServerMgr.getInstance().getDatabaseSettingsCode(),
                ServerMgr.getInstance().isOnlineLicenseGlobalSetting(),
                new StringBuilder());
    }

    /**
     * Only plants present in both licenses are compared here. Plants that appear in just one
     * license are reported by checkPlants.
     */
    @AbsExecutionTimeLogger
    private void checkModules(LicenseInfo firstLicenseInfo, LicenseInfo secondLicenseInfo, List<LicenseInfoAdjustment> licenseInfoAdjustmentList, LicInfo firstLicInfo, LicInfo secondLicInfo) {
        if (firstLicInfo == null || secondLicInfo == null || firstLicenseInfo.getID() == secondLicenseInfo.getID()) {
            return;
        }
        List<PlantInfo> firstPlantInfoList = firstLicInfo.getPlants();
        List<PlantInfo> secondPlantInfoList = secondLicInfo.getPlants();
        firstPlantInfoList.stream().forEach((firstPlantInfo) -> {
            processPlantInfo(firstLicenseInfo, secondLicenseInfo, licenseInfoAdjustmentList, secondPlantInfoList, firstPlantInfo);
        });
    }

    /**
     * Uses the first second-license plant with the same code and name. Modules found in both are
     * compared for value (type 3, old value from the first license, new value from the second) and
     * for expiry date (type 4). Modules only in the first give type 2, and modules only in the
     * second give type 1 with their value. Example: if the first plant has A=1 and B, and the
     * second has A=2 and C, the result is A as type 3 ("1" to "2"), B as type 2 and C as type 1.
     * Every entry carries the first plant's ID.
     */
    private void processPlantInfo(LicenseInfo firstLicenseInfo, LicenseInfo secondLicenseInfo, List<LicenseInfoAdjustment> licenseInfoAdjustmentList, List<PlantInfo> secondPlantInfoList, PlantInfo firstPlantInfo) {
        Optional<PlantInfo> secondPlantInfo = secondPlantInfoList.stream()
                .filter((secondPlantInfoElement) -> (secondPlantInfoElement.getCode().equals(firstPlantInfo.getCode()) && secondPlantInfoElement.getName().equals(firstPlantInfo.getName())))
                .findFirst();
        if (secondPlantInfo.isPresent()) {
            // The ID is resolved before any entry is built, so addLicenseInfoAdjustmentToList can
            // load the plant. If the ID stays at or below zero, these entries get no plant,
            // because no plant code is passed.
            loadPlantIDIfNeeded(firstPlantInfo);
            List<obvatia.bl.Module> firstModuleList = firstPlantInfo.getModuleList();
            List<obvatia.bl.Module> secondModuleList = secondPlantInfo.get().getModuleList();
            firstModuleList.stream().forEach((obvatia.bl.Module firstModule) -> {
                Optional<obvatia.bl.Module> secondModule = secondModuleList.stream()
                        .filter((secondModuleElement) -> (secondModuleElement.getCode().equals(firstModule.getCode())))
                        .findFirst();
                if (secondModule.isPresent()) {
                    if (!firstModule.getValue().equals(secondModule.get().getValue())) {
                        addLicenseInfoAdjustmentToList(firstLicenseInfo, secondLicenseInfo, 3L, licenseInfoAdjustmentList, firstPlantInfo.getID(), firstModule.getCode(), firstModule.getDescription("EN_US"), firstModule.getValue(), secondModule.get().getValue(), null);
                    }
                    // The expiry dates go into the entry as their toString forms, holding the old
                    // and new values.
                    if (ABSDateUtils.compareSQLDates(firstModule.getExpireDate(), secondModule.get().getExpireDate()) != 0) {
                        addLicenseInfoAdjustmentToList(firstLicenseInfo, secondLicenseInfo, 4L, licenseInfoAdjustmentList, firstPlantInfo.getID(), firstModule.getCode(), firstModule.getDescription("EN_US"), firstModule.getExpireDate().toString(), secondModule.get().getExpireDate().toString(), null);
                    }
                } else {
                    addLicenseInfoAdjustmentToList(firstLicenseInfo, secondLicenseInfo, 2L, licenseInfoAdjustmentList, firstPlantInfo.getID(), firstModule.getCode(), firstModule.getDescription("EN_US"), null, null, null);
                }
            });
            secondModuleList.stream().forEach((obvatia.bl.Module secondModule) -> {
                Optional<obvatia.bl.Module> firstModule = firstModuleList.stream()
                        .filter((firstModuleElement) -> (firstModuleElement.getCode().equals(secondModule.getCode())))
                        .findFirst();
                if (!firstModule.isPresent()) {
                    addLicenseInfoAdjustmentToList(firstLicenseInfo, secondLicenseInfo, 1L, licenseInfoAdjustmentList, firstPlantInfo.getID(), secondModule.getCode(), secondModule.getDescription("EN_US"), null, secondModule.getValue(), null);
                }
            });
        }
    }

    /**
     * Compares full-task and single-task counts, as types 5 and 6, and stores both counts as
     * strings. A plant ID of -1 with no code means these entries have no plant.
     */
    @AbsExecutionTimeLogger
    private void checkNumberOfUsers(LicenseInfo firstLicenseInfo, LicenseInfo secondLicenseInfo, List<LicenseInfoAdjustment> licenseInfoAdjustmentList, LicInfo firstLicInfo, LicInfo secondLicInfo) {
        if (firstLicInfo == null || secondLicInfo == null || firstLicenseInfo.getID() == secondLicenseInfo.getID()) {
            return;
        }
        if (firstLicInfo.getFullTask() != secondLicInfo.getFullTask()) {
            addLicenseInfoAdjustmentToList(firstLicenseInfo, secondLicenseInfo, 5L, licenseInfoAdjustmentList, -1, null, null, String.valueOf(firstLicInfo.getFullTask()), String.valueOf(secondLicInfo.getFullTask()), null);
        }
        if (firstLicInfo.getSingleTask() != secondLicInfo.getSingleTask()) {
            addLicenseInfoAdjustmentToList(firstLicenseInfo, secondLicenseInfo, 6L, licenseInfoAdjustmentList, -1, null, null, String.valueOf(firstLicInfo.getSingleTask()), String.valueOf(secondLicInfo.getSingleTask()), null);
        }
    }

    /**
     * Works in two passes. A plant found only in the second license gives a type 7 entry plus one
     * type 1 entry for each of its modules. A plant found only in the first license gives a single
     * type 8 entry.
     */
    @AbsExecutionTimeLogger
    private void checkPlants(LicenseInfo firstLicenseInfo, LicenseInfo secondLicenseInfo, List<LicenseInfoAdjustment> licenseInfoAdjustmentList, LicInfo firstLicInfo, LicInfo secondLicInfo) {
        if (firstLicInfo == null || secondLicInfo == null || firstLicenseInfo.getID() == secondLicenseInfo.getID()) {
            return;
        }
        List<PlantInfo> firstPlantInfoList = firstLicInfo.getPlants();
        List<PlantInfo> secondPlantInfoList = secondLicInfo.getPlants();
        secondPlantInfoList.stream().forEach((PlantInfo secondPlantInfo) -> {
            loadPlantIDIfNeeded(secondPlantInfo);
            Optional<PlantInfo> firstPlantInfo = firstPlantInfoList.stream()
                    .filter((firstPlantInfoElement) -> (firstPlantInfoElement.getCode().equals(secondPlantInfo.getCode()) && firstPlantInfoElement.getName().equals(secondPlantInfo.getName())))
                    .findFirst();
            if (!firstPlantInfo.isPresent()) {
                // The plant code is passed so that, if the ID could not be resolved, the entry
                // still gets a Plant with ID -1 that holds the code.
                addLicenseInfoAdjustmentToList(firstLicenseInfo, secondLicenseInfo, 7L, licenseInfoAdjustmentList, secondPlantInfo.getID(), null, null, null, null, secondPlantInfo.getCode());
                List<obvatia.bl.Module> secondModuleList = secondPlantInfo.getModuleList();
                secondModuleList.stream().forEach((obvatia.bl.Module secondModule) -> {
                    addLicenseInfoAdjustmentToList(firstLicenseInfo, secondLicenseInfo, 1L, licenseInfoAdjustmentList, secondPlantInfo.getID(), secondModule.getCode(), secondModule.getDescription("EN_US"), null, secondModule.getValue(), secondPlantInfo.getCode());
                });
            }
        });
        firstPlantInfoList.stream().forEach((PlantInfo firstPlantInfo) -> {
            loadPlantIDIfNeeded(firstPlantInfo);
            Optional<PlantInfo> secondPlantInfo = secondPlantInfoList.stream()
                    .filter((secondPlantInfoElement) -> (secondPlantInfoElement.getCode().equals(firstPlantInfo.getCode()) && secondPlantInfoElement.getName().equals(firstPlantInfo.getName())))
                    .findFirst();
            if (!secondPlantInfo.isPresent()) {
                // No code is passed here, so a first-only plant whose ID stayed at or below zero
                // ends up with a null plant.
                addLicenseInfoAdjustmentToList(firstLicenseInfo, secondLicenseInfo, 8L, licenseInfoAdjustmentList, firstPlantInfo.getID(), null, null, null, null, null);
            }
        });
    }

    /**
     * Adds one type 9 entry holding both expiry dates as strings when they differ.
     */
    @AbsExecutionTimeLogger
    private void checkLicenseExpirationDate(LicenseInfo firstLicenseInfo, LicenseInfo secondLicenseInfo, List<LicenseInfoAdjustment> licenseInfoAdjustmentList, LicInfo firstLicInfo, LicInfo secondLicInfo) {
        if (firstLicInfo == null || secondLicInfo == null || firstLicenseInfo.getID() == secondLicenseInfo.getID()) {
            return;
        }
        if (ABSDateUtils.compareSQLDates(firstLicInfo.getExpireDate(), secondLicInfo.getExpireDate()) != 0) {
            addLicenseInfoAdjustmentToList(firstLicenseInfo, secondLicenseInfo, 9L, licenseInfoAdjustmentList, -1, null, null, firstLicInfo.getExpireDate().toString(), secondLicInfo.getExpireDate().toString(), null);
        }
    }

    /**
     * Adds one type 10 entry with no plant and no values, and only in the cases where the other
     * checks skip.
     */
    @AbsExecutionTimeLogger
    private void checkNewLicense(LicenseInfo firstLicenseInfo, LicenseInfo secondLicenseInfo, List<LicenseInfoAdjustment> licenseInfoAdjustmentList, LicInfo firstLicInfo, LicInfo secondLicInfo) {
        if (firstLicInfo == null || secondLicInfo == null || firstLicenseInfo.getID() == secondLicenseInfo.getID()) {
            addLicenseInfoAdjustmentToList(firstLicenseInfo, secondLicenseInfo, 10L, licenseInfoAdjustmentList, -1, null, null, null, null, null);
        }
    }

    /**
     * A positive plantID attaches a Plant loaded through pdPlant. If loading fails, the error is
     * logged and a Plant holding only that ID is still attached. Otherwise a non-empty plantCode
     * gives a Plant with ID -1 and that code, and anything else leaves the plant null. Null
     * strings leave the matching fields unset.
     */
    private void addLicenseInfoAdjustmentToList(LicenseInfo firstLicenseInfo, LicenseInfo secondLicenseInfo, long licenseTransType, List<LicenseInfoAdjustment> licenseInfoAdjustmentList, long plantID, String moduleCode, String moduleName, String oldValue, String newValue, String plantCode) {
        LicenseInfoAdjustment licenseInfoAdjustment = new LicenseInfoAdjustment();
        licenseInfoAdjustment.setFirstLicenseInfo(firstLicenseInfo);
        licenseInfoAdjustment.setSecondLicenseInfo(secondLicenseInfo);
        licenseInfoAdjustment.setLicenseTransType(new LicenseTransType(licenseTransType));
        Plant plant = null;
        if (plantID > 0) {
            plant = new Plant(plantID);
            try {
                pdPlant.loadInfo(plant);
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "An exception has occurred: " + ex.getMessage());
            }
        } else if (plantCode != null && !plantCode.isEmpty()) {
            // plant not known in the database yet, keep only its code
            plant = new Plant(-1);
            plant.setCode(plantCode);
        }
        licenseInfoAdjustment.setPlant(plant);
        if (moduleCode != null) {
            licenseInfoAdjustment.setModuleCode(moduleCode);
        }
        if (moduleName != null) {
            licenseInfoAdjustment.setModuleName(moduleName);
        }
        if (oldValue != null) {
            licenseInfoAdjustment.setOldValue(oldValue);
        }
        if (newValue != null) {
            licenseInfoAdjustment.setNewValue(newValue);
        }
        licenseInfoAdjustmentList.add(licenseInfoAdjustment);
    }

    /**
     * Acts only when the ID is at or below zero. A cached code sets the ID with no lookup.
     * Otherwise the plant is fetched by code, and only a positive result is written back and
     * cached, so a code that resolves to no plant is looked up again on every call. The cache key
     * is the code alone, not the name. The parsed PlantInfo is changed in place, which later
     * checks rely on.
     */
    private void loadPlantIDIfNeeded(PlantInfo plantInfo) {
        if (plantInfo.getID() <= 0) {
            if (plantCodeIDs.containsKey(plantInfo.getCode())){
                plantInfo.setID(plantCodeIDs.get(plantInfo.getCode()));
                return;
            }
            Plant plant;
            try {
                plant = pdApplicationServer.getPlant(plantInfo.getCode());
                if (plant.getID() > 0) {
                    plantInfo.setID(plant.getID());
                    plantCodeIDs.put(plantInfo.getCode(),plant.getID());
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "An exception has occurred: " + ex.getMessage());
            }
        }
    }
}
