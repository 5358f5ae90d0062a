/*
 * Declares persistence for MUAWearerProfile records. It loads the profile for a wearer id, checks
 * a PIN for that wearer, and reads every reset token as a Set, so duplicate tokens collapse into
 * one entry.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.MUAWearerProfile;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.Set;

public interface IPDMUAWearerProfile extends IPersistenceDelegate<MUAWearerProfile> {

    MUAWearerProfile loadWearerProfile(long wearerID) throws ServerArchipelException;

    boolean isPinValid(long wearerID, String pin) throws ServerArchipelException;

    Set<String> getAllResetTokens() throws ServerArchipelException;
}
