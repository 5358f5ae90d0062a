package obvatia.bl.garment;

import obvatia.exceptions.ServerArchipelException;

/**
 * Remote contract of LeanLiftProcedures: writes the product file for the LeanLift (or Kardex
 * Shuttle) storage lift.
 */
public interface ILeanLiftProcedures {

	/**
	 * hasKARDEXSHUTTLE makes the Kardex Shuttle product file instead of the LeanLift one.
	 */
	public void exportProducts(boolean hasKARDEXSHUTTLE) throws ServerArchipelException;
}
