/*
 * Declares UniqueIdConfiguration persistence on IPersistenceDelegate, covering overlap checks on
 * id ranges, lookups of generating configurations by id code with or without a business unit,
 * distinct id lengths, matching a configuration to a given id code and checks per package type.
 * All methods report failure through ServerArchipelException.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ra.UniqueIdConfigurationDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

public interface IPDUniqueIdConfiguration extends IPersistenceDelegate<UniqueIdConfiguration> {
    /**
     * Takes a system setting id, a business unit id, origin and destination strings and an int
     * encoding type, and returns a raw ArrayList whose elements callers must cast.
     */
    ArrayList checkOverlapMinMaxRanges(long currentSystemSettingID,  long businessUnitID,  String origin, String destination, int encodingType) throws ServerArchipelException;
    boolean isSecondaryIdCodeConfigured(int secondaryIdCode, SelectionCriteria selectionCriteria) throws ServerArchipelException;
    UniqueIdConfiguration getGenerateConfiguration(int idCode) throws ServerArchipelException;
    ArrayList<Integer> getAllDistinctIDLengths(long businessUnitID, int idType) throws ServerArchipelException;
    UniqueIdConfiguration getMatchedConfigurationForIDCode(long businessUnitID, int idType, String idCode) throws ServerArchipelException;
    /**
     * The range bounds minFrom and maxTo are passed as Strings, not numbers, together with a
     * configuration id and an id type.
     */
    boolean existsRangesOverlapForType(long UniqueIdConfigurationIdChck, String minFrom, String maxTo, int idType) throws ServerArchipelException;
    /**
     * Same lookup shape as getGenerateConfiguration plus a businessUnitID argument.
     */
    UniqueIdConfiguration getGenerateConfigurationBU(int idCode, long businessUnitID) throws ServerArchipelException;
    int getModeForAssignChipScan(long businessUnitID, int idType) throws ServerArchipelException;
    UniqueIdConfiguration getGenerateConfigurationForDatabase(int idCode) throws ServerArchipelException;
    List<UniqueIdConfigurationDTO> getConfigurationsForPlantAndPackType(int packageType) throws ServerArchipelException;
    boolean existsConfigurationForContainers() throws ServerArchipelException ;
    boolean hasMatchingNonGenerateIDCodeRangeConfiguration(String idCode, boolean primaryIdCode) throws ServerArchipelException;
    int getSecondaryIdCodeGeneratePropertyForCurrentBU(int secondaryIDCode) throws ServerArchipelException;
    boolean existConfigurationForBusinessUnitAndPackageType(long businessUnitID, int packageTypeCode) throws ServerArchipelException;
    boolean existsGeneratePrimaryIdConfigurationBU(int primaryIdCode, long businessUnitID) throws ServerArchipelException;

}
