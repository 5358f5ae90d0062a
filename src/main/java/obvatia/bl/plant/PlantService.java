/*
 * Stores plants and business units through their persistence objects and keeps a process-wide
 * record of the sequence names locked per business unit. updatePlant works out the plant's hour
 * difference from the database timezone before it stores the plant. The lock, unlock and check
 * methods all synchronize on the same static map, so every thread sees one set of locks. A name
 * stays locked until it has been unlocked as many times as it was locked.
 */
package obvatia.bl.plant;

import obvatia.bl.GenericService;
import obvatia.bl.PersistentObject;
import obvatia.bl.session.AppServer;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.stereotype.Service;

@Service
public class PlantService extends GenericService
{
    private IPDPlant pdPlant;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDUniqueORPack pdUniqueORPack;
    
    //BusinessUnit -> ArrayList of locked sequence names
    static final HashMap hMapSequencesPerBU = new HashMap();
    
    public void updatePlant(PersistentObject obj ) throws ServerArchipelException
    {
        // Index 1 of the database locale and timezone settings is taken as the database timezone.
        String databaseTimezone = AppServer.getInstance().getDatabaseSettingsLocaleAndTimezone().get(1);
        String plantTimezone = ((Plant)obj).getTimezone();
        // If either timezone is missing, no difference can be computed, so -999 is stored in its
        // place.
        if (databaseTimezone != null && plantTimezone != null)
            ((Plant)obj).setTimezoneHrsDiff(ABSDateUtils.getTimeZoneHrsDiff(plantTimezone, databaseTimezone));
        else
            ((Plant)obj).setTimezoneHrsDiff(-999);
        pdPlant.store((Plant)obj);
    }
    public static void lockBUSequence(BusinessUnit bu, String sequenceName)
    {
        synchronized(hMapSequencesPerBU)
        {
            ArrayList sequences = (ArrayList)hMapSequencesPerBU.get(bu);
            if(sequences == null)
            {
                sequences = new ArrayList();
                hMapSequencesPerBU.put(bu, sequences);
            }
            // Duplicates are kept, so locking the same name twice adds two entries.
            sequences.add(sequenceName);
        }
    }
    public static void unlockBUSequence(BusinessUnit bu, String sequenceName)
    {
        synchronized(hMapSequencesPerBU)
        {
            ArrayList sequences = (ArrayList)hMapSequencesPerBU.get(bu);
            // Unlocking a unit that was never locked does nothing; remove drops only the first
            // matching entry.
            if(sequences != null)
                sequences.remove(sequenceName);
        }
    }
    static boolean isBUSequenceLocked(BusinessUnit bu, String sequenceName)
    {
        synchronized(hMapSequencesPerBU)
        {
            ArrayList sequences = (ArrayList)hMapSequencesPerBU.get(bu);
            if(sequences == null)
                return false;
            return sequences.contains(sequenceName);
        }
    }
    public void updateBusinessUnitAndORDepositLocations(BusinessUnit bu,
            String oldDepositLocationSterile, String oldDepositLocationNonSterile, boolean updatORLocations) throws ServerArchipelException
    {
        pdBusinessUnit.store(bu);
        // The business unit is always stored first. The producing locations of the OR packs change
        // only on request: once for the old sterile location (true) and once for the old
        // non-sterile one (false).
        if(updatORLocations)
        {            
            pdUniqueORPack.updateProducingDepositLocationForORPack(bu, oldDepositLocationSterile, true);
            pdUniqueORPack.updateProducingDepositLocationForORPack(bu, oldDepositLocationNonSterile, false);
        }
    }
}
