/*
 * Callback contract for receiving a map of string keys to string text values.
 */
package com.zenlevio.patient.interfaceUtils;

import java.util.Map;

public interface HealthText {

	void setTextMap(Map<String, String> jsonMap);
}
