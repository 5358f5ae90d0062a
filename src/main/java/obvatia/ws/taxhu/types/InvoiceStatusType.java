package obvatia.ws.taxhu.types;

import javax.xml.bind.annotation.XmlEnum;

/**
 * Processing status of an invoice sent to the Hungarian tax authority; only DONE is a completed
 * report.
 */
@XmlEnum
public enum InvoiceStatusType {
	/**
	 * These names are the XML values. Status text that matches none of them has no constant here.
	 */
	RECEIVED, PROCESSING, SAVED, DONE, ABORTED
}
