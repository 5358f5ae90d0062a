package obvatia.dto.uhfconcentrator;

import java.io.Serializable;

/**
 * One tag filter as a UHF concentrator applies it: tags starting with scanPrefixFilter are read, the
 * prefix replacePrefix is replaced by replaceWith, rssiOffset corrects the signal strength, and
 * containerTag marks tags of containers (stored by ID code only).
 */
public class TagFilterDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Nothing here checks how scanPrefixFilter, replacePrefix and replaceWith relate. The
	 * concentrator gets the strings exactly as set, null when unset.
	 */
	private String scanPrefixFilter;
	private String replacePrefix;
	private String replaceWith;
	/**
	 * Defaults to 0 when unset, which applies no correction.
	 */
	private int rssiOffset;
	private boolean containerTag;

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

	public int getRssiOffset() {
		return rssiOffset;
	}

	public void setRssiOffset(int rssiOffset) {
		this.rssiOffset = rssiOffset;
	}

	public boolean isContainerTag() {
		return containerTag;
	}

	public void setContainerTag(boolean containerTag) {
		this.containerTag = containerTag;
	}
}
