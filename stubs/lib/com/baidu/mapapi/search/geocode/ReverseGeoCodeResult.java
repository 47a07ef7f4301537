// Stand-in for the Baidu search SDK's ReverseGeoCodeResult (no registry serves the SDK).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	private String address;
	private AddressComponent addressDetail;

	ReverseGeoCodeResult(ERRORNO error, String address, String city) {
		this.error = error;
		this.address = address;
		if (city != null) {
			addressDetail = new AddressComponent();
			addressDetail.city = city;
		}
	}

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	/**
	 * Only city here; Baidu's also has province, district and street.
	 */
	public static class AddressComponent {
		public String city;
	}
}
