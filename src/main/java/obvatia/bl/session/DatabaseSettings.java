/*
 * Holds one cached copy of the settings row in plain fields, each with a getter and setter and no
 * validation or derived values. Two fields relate to locale: databaseSettingsLocale is the stored
 * text, and customerLocale is a separate java.util.Locale. Neither is computed from the other
 * here, so a caller that changes one must set the other too if they should match. Reference year
 * and week are separate ints that are read and written on their own.
 */
package obvatia.bl.session;

import java.io.Serializable;

/**
 * The one row of DATABASESETTINGS as the server caches it at start: company code, server and menu
 * languages, reference year/week, home page, locale and time zone, environment and tablespaces,
 * scan logging.
 */
public class DatabaseSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every String field is null until set, because no constructor or default fills them.
	 */
	private String databaseSettingsCode;
	private String databaseSettingsServerLanCode;
	private String databaseSettingsMenuLanCode;
	/**
	 * Reference year and week default to 0 when the row gives no value, so a caller cannot tell
	 * unset from zero.
	 */
	private int databaseSettingsReferenceYear;
	private int databaseSettingsReferenceWeek;
	private String databaseSettingsABSHomePage;
	/**
	 * A boolean that defaults to false when not loaded.
	 */
	private boolean databaseSettingsOverAllUniqueGarmentID;
	/**
	 * Kept as text and not parsed or checked against known locales in this class.
	 */
	private String databaseSettingsLocale;
	/**
	 * Kept as text, and this class does not turn it into a time zone object, so an invalid
	 * identifier is only found by the code that uses it.
	 */
	private String databaseSettingsTimeZone;
	private String databaseSettingsEnvironmentName;
	/**
	 * The general and data tablespace names are two independent fields with no fallback from one
	 * to the other.
	 */
	private String databaseSettingsTablespaceName;
	private String databaseSettingsDataTblspaceName;
	private String databaseSettingsEnvironmentStage;
	/**
	 * Defaults to false, so scan logging stays off unless the loader sets it.
	 */
	private boolean scansLoggingEnabled;
	/**
	 * Not kept in step with databaseSettingsLocale. Setting either one leaves the other unchanged.
	 */
	private java.util.Locale customerLocale;

	public String getDatabaseSettingsCode() {
		return databaseSettingsCode;
	}

	public void setDatabaseSettingsCode(String databaseSettingsCode) {
		this.databaseSettingsCode = databaseSettingsCode;
	}

	public String getDatabaseSettingsServerLanCode() {
		return databaseSettingsServerLanCode;
	}

	public void setDatabaseSettingsServerLanCode(String databaseSettingsServerLanCode) {
		this.databaseSettingsServerLanCode = databaseSettingsServerLanCode;
	}

	/**
	 * Server and menu language codes are separate, so the server and the menus can use different
	 * languages.
	 */
	public String getDatabaseSettingsMenuLanCode() {
		return databaseSettingsMenuLanCode;
	}

	public void setDatabaseSettingsMenuLanCode(String databaseSettingsMenuLanCode) {
		this.databaseSettingsMenuLanCode = databaseSettingsMenuLanCode;
	}

	public int getDatabaseSettingsReferenceYear() {
		return databaseSettingsReferenceYear;
	}

	public void setDatabaseSettingsReferenceYear(int databaseSettingsReferenceYear) {
		this.databaseSettingsReferenceYear = databaseSettingsReferenceYear;
	}

	public int getDatabaseSettingsReferenceWeek() {
		return databaseSettingsReferenceWeek;
	}

	public void setDatabaseSettingsReferenceWeek(int databaseSettingsReferenceWeek) {
		this.databaseSettingsReferenceWeek = databaseSettingsReferenceWeek;
	}

	public String getDatabaseSettingsABSHomePage() {
		return databaseSettingsABSHomePage;
	}

	public void setDatabaseSettingsABSHomePage(String databaseSettingsABSHomePage) {
		this.databaseSettingsABSHomePage = databaseSettingsABSHomePage;
	}

	public boolean isDatabaseSettingsOverAllUniqueGarmentID() {
		return databaseSettingsOverAllUniqueGarmentID;
	}

	public void setDatabaseSettingsOverAllUniqueGarmentID(boolean databaseSettingsOverAllUniqueGarmentID) {
		this.databaseSettingsOverAllUniqueGarmentID = databaseSettingsOverAllUniqueGarmentID;
	}

	public String getDatabaseSettingsLocale() {
		return databaseSettingsLocale;
	}

	public void setDatabaseSettingsLocale(String databaseSettingsLocale) {
		this.databaseSettingsLocale = databaseSettingsLocale;
	}

	public String getDatabaseSettingsTimeZone() {
		return databaseSettingsTimeZone;
	}

	public void setDatabaseSettingsTimeZone(String databaseSettingsTimeZone) {
		this.databaseSettingsTimeZone = databaseSettingsTimeZone;
	}

	public String getDatabaseSettingsEnvironmentName() {
		return databaseSettingsEnvironmentName;
	}

	public void setDatabaseSettingsEnvironmentName(String databaseSettingsEnvironmentName) {
		this.databaseSettingsEnvironmentName = databaseSettingsEnvironmentName;
	}

	public String getDatabaseSettingsTablespaceName() {
		return databaseSettingsTablespaceName;
	}

	public void setDatabaseSettingsTablespaceName(String databaseSettingsTablespaceName) {
		this.databaseSettingsTablespaceName = databaseSettingsTablespaceName;
	}

	public String getDatabaseSettingsDataTblspaceName() {
		return databaseSettingsDataTblspaceName;
	}

	public void setDatabaseSettingsDataTblspaceName(String databaseSettingsDataTblspaceName) {
		this.databaseSettingsDataTblspaceName = databaseSettingsDataTblspaceName;
	}

	public String getDatabaseSettingsEnvironmentStage() {
		return databaseSettingsEnvironmentStage;
	}

	public void setDatabaseSettingsEnvironmentStage(String databaseSettingsEnvironmentStage) {
		this.databaseSettingsEnvironmentStage = databaseSettingsEnvironmentStage;
	}

	public boolean isScansLoggingEnabled() {
		return scansLoggingEnabled;
	}

	public void setScansLoggingEnabled(boolean scansLoggingEnabled) {
		this.scansLoggingEnabled = scansLoggingEnabled;
	}

	public java.util.Locale getCustomerLocale() {
		return customerLocale;
	}

	public void setCustomerLocale(java.util.Locale customerLocale) {
		this.customerLocale = customerLocale;
	}
}
