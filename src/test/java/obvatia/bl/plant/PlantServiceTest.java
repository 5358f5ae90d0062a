/*
 * Checks the plant manager's stored-data round trips and the business-unit sequence locks. The two
 * storage tests share one pattern: they load a row in a transaction, change it outside, send it
 * through the remote IPlantMgr, then read it back in a fresh transaction. The lock test calls
 * PlantService's static lock methods directly and needs no database.
 */
package obvatia.bl.plant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;

import org.junit.jupiter.api.Test;

/** The plant service stores plants and business units; sequences of a business unit can be locked. */
class PlantServiceTest {

  @Test
  void updatePlantStoresThePlantWithItsTimeZoneDifference() throws Exception {
    IPDPlant pdPlant = ServerTestSupport.bean(IPDPlant.class);
    // The loaded plant is returned out of the transaction, so the change and the remote update
    // below work on a detached object.
    Plant plant = ServerTestSupport.inTransaction(() -> {
      Plant loaded = new Plant(1);
      pdPlant.load(loaded);
      return loaded;
    });
    plant.setName("Renamed plant");
    // A null time zone is the case under test; the stored row must still be readable afterwards.
    plant.setTimezone(null);
    ServerTestSupport.remote(IPlantMgr.class).updatePlant(plant);
    ServerTestSupport.inTransaction(() -> {
      Plant stored = new Plant(1);
      // loadInfo on a new Plant(1) reads the row back from the database, not from the object that
      // was sent.
      pdPlant.loadInfo(stored);
      assertEquals("Renamed plant", stored.getName());
      // A plant saved without a time zone reads back with -999 as its hours difference.
      assertEquals(-999, stored.getTimezoneHrsDiff());
      return null;
    });
  }

  @Test
  void updateBusinessUnitStoresIt() throws Exception {
    IPDBusinessUnit pdBusinessUnit = ServerTestSupport.bean(IPDBusinessUnit.class);
    // The plant's first business unit is taken as it stands, so the test needs no business-unit
    // rows of its own.
    BusinessUnit bu = ServerTestSupport.inTransaction(() -> pdBusinessUnit.getFirstBusinessUnitOfPlant(1));
    bu.setDepositLocationSterile("S-01");
    // Only the business unit is passed; the two nulls and false leave the deposit-location
    // arguments empty.
    ServerTestSupport.remote(IPlantMgr.class).updateBusinessUnitAndORDepositLocations(bu, null, null, false);
    ServerTestSupport.inTransaction(() -> {
      BusinessUnit stored = new BusinessUnit(bu.getID());
      pdBusinessUnit.loadInfo(stored);
      assertEquals("S-01", stored.getDepositLocationSterile());
      return null;
    });
  }

  @Test
  void aSequenceStaysLockedUntilEveryLockIsReleased() {
    BusinessUnit bu = new BusinessUnit(7);
    PlantService.lockBUSequence(bu, "PACKINGNOTE");
    // This second lock uses a separate BusinessUnit instance with the same ID 7, so locks match on
    // ID and sequence name, not on object identity.
    PlantService.lockBUSequence(new BusinessUnit(7), "PACKINGNOTE");
    PlantService.unlockBUSequence(bu, "PACKINGNOTE");
    // Two locks and one unlock still leave the sequence locked, so each lock must be released
    // once.
    assertTrue(PlantService.isBUSequenceLocked(new BusinessUnit(7), "PACKINGNOTE"));
    PlantService.unlockBUSequence(bu, "PACKINGNOTE");
    assertFalse(PlantService.isBUSequenceLocked(bu, "PACKINGNOTE"));
    // Business unit 8 was never locked, so locks on unit 7 do not touch other units.
    assertFalse(PlantService.isBUSequenceLocked(new BusinessUnit(8), "PACKINGNOTE"));
  }
}
