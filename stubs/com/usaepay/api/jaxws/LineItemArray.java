package com.usaepay.api.jaxws;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN (stubs/): binding type of the outside USAePay SOAP API, written from ABS's calls (only the members it calls); no gateway is reached. The line items of a transaction.
 */
public class LineItemArray {
	private List<LineItem> item;

	public List<LineItem> getItem() {
		if (item == null) {
			item = new ArrayList<>();
		}
		return item;
	}
}
