package com.vertexinc.oseries.services.types90;

import javax.xml.bind.annotation.XmlEnum;

/**
 * STAND-IN (stubs/): binding type of the outside Vertex O Series web services (types90), written from
 * ABS's calls (only the members it calls); JAXB-bound so the local stand-in server can read it.
 * Kind of a sale line; fromValue rejects any text that is not one of the names.
 */
@XmlEnum
public enum SaleTransactionType {
	SALE, RENTAL, LEASE;

	public String value() {
		return name();
	}

	public static SaleTransactionType fromValue(String v) {
		for (SaleTransactionType t : values()) {
			if (t.name().equals(v)) {
				return t;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
