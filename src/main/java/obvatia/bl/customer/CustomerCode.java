package obvatia.bl.customer;

/**
 * Short names of the companies (installations) whose customer handling differs; compared with
 * AppServer.getCompanyShortName() to switch company-specific behaviour on.
 */
public enum CustomerCode {

	AMM, BDE, BNL, EDE, HPL, PHS, RAS, SKR, SMG, UNF, VEN;

	/** The company short name, as the setting holds it. */
	public String getCode() {
		// Returns the constant's declared spelling; for example, BNL gives "BNL". Renaming a
		// constant changes the short name it matches.
		return name();
	}
}
