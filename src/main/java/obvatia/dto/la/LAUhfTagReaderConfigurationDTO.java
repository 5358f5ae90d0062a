/*
 * Holds one UHF tag reader setting: a scan prefix filter and a prefix replacement pair, keyed by
 * an id. The class only stores these values and applies no filtering or replacing itself.
 */
package obvatia.dto.la;

import java.io.Serializable;

/**
 * Data of a LAUhfTagReaderConfigurationDTO.
 */
public class LAUhfTagReaderConfigurationDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String replaceWith;
	private String replacePrefix;
	private String scanPrefixFilter;
	private long id;

	public LAUhfTagReaderConfigurationDTO() {
	}

	/**
	 * Arguments come in the order id, filter, prefix to replace, replacement, which differs from
	 * the field order, so swapping the three String arguments still compiles.
	 */
	public LAUhfTagReaderConfigurationDTO(long id, String scanPrefixFilter, String replacePrefix, String replaceWith) {
		this.id = id;
		this.scanPrefixFilter = scanPrefixFilter;
		this.replacePrefix = replacePrefix;
		this.replaceWith = replaceWith;
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public String getScanPrefixFilter() {
		return scanPrefixFilter;
	}

	public void setScanPrefixFilter(String scanPrefixFilter) {
		this.scanPrefixFilter = scanPrefixFilter;
	}

	public String getReplacePrefix() {
		return replacePrefix;
	}

	public void setReplacePrefix(String replacePrefix) {
		this.replacePrefix = replacePrefix;
	}

	public String getReplaceWith() {
		return replaceWith;
	}

	public void setReplaceWith(String replaceWith) {
		this.replaceWith = replaceWith;
	}


}
