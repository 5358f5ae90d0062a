/*
 * Persistent tag filter rule. It holds a container-tag flag, an RSSI offset, a scan prefix filter
 * and a prefix replacement pair. UHFConcetratorService sends every such record to each
 * concentrator inside its configuration response.
 */
package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

/**
 * Data of a UHFTagFilter.
 */
public class UHFTagFilter extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean containerTag;
	/**
	 * Exposed as the RSSIOffset property through getRSSIOffset and setRSSIOffset; it starts at 0.
	 */
	private int rSSIOffset;
	/**
	 * replacePrefix and replaceWith are set independently, and nothing here requires both to be
	 * present together.
	 */
	private String replacePrefix;
	private String replaceWith;
	private String scanPrefixFilter;

	public UHFTagFilter() {
	}

	public UHFTagFilter(long id) {
		setID(id);
	}

	/**
	 * Sets no defaults, so all three strings start null and the flag starts false.
	 */
	public void fillDefaultValues() {
	}

	public boolean isContainerTag() {
		return containerTag;
	}

	public void setContainerTag(boolean containerTag) {
		this.containerTag = containerTag;
	}

	public int getRSSIOffset() {
		return rSSIOffset;
	}

	public void setRSSIOffset(int rSSIOffset) {
		this.rSSIOffset = rSSIOffset;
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

	public String getScanPrefixFilter() {
		return scanPrefixFilter;
	}

	public void setScanPrefixFilter(String scanPrefixFilter) {
		this.scanPrefixFilter = scanPrefixFilter;
	}

}
