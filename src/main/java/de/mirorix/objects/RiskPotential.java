/*
 * Wraps a single key string from model data and returns it unchanged.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class RiskPotential {

	String key;

	public String getKey() {
		return key;
	}

}
