/*
 * Holds a parsed reverse-geocoding reply as plain fields with getters only. There are no setters
 * or constructors, so only something that fills fields directly, such as a JSON mapper, can set
 * them.
 */
package com.cm.photocomb.Entity;

import java.util.List;

/**
 * Reverse-geocoding answer of the Google geocode API: status and results[].address_components[].
 */
public class GPSAddressEntity {
	private String status;
	/**
	 * Left null when the reply has no results key, because no default list is created.
	 */
	private List<ResultsEntity> results;

	public String getStatus() {
		return status;
	}

	public List<ResultsEntity> getResults() {
		return results;
	}

	public static class ResultsEntity {
		private List<AddressComponentsEntity> address_components;

		public List<AddressComponentsEntity> getAddress_components() {
			return address_components;
		}

		public static class AddressComponentsEntity {
			private String long_name;
			private List<String> types;

			public String getLong_name() {
				return long_name;
			}

			public List<String> getTypes() {
				return types;
			}
		}
	}
}
