/*
 * Carries event registration details: a pre-sale flag, info text, registration and ticket URLs,
 * and a nullable Boolean saying whether registration is required.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Registration {

	private boolean     isPreSaleAvailable;
	private String      registrationInfo;
	private String      registrationUrl;
	private String      ticketUrl;
	private Boolean     isRegistrationRequired;

	public boolean hasRegistrationRequiredInfo() {
		return isRegistrationRequired != null;
	}
	public boolean required() {
		// Returns false both when the requirement is unknown and when it is false;
		// hasRegistrationRequiredInfo tells these two cases apart.
		return hasRegistrationRequiredInfo() && isRegistrationRequired.booleanValue();
	}
	public void setRegistrationRequired(final Boolean state) {
		isRegistrationRequired = state;
	}
	public boolean isPreSaleAvailable() {
		return isPreSaleAvailable;
	}
	public String getRegistrationUrl() {
		return registrationUrl;
	}
	public String getTicketUrl() {
		return ticketUrl;
	}
	public String getRegistrationInfo() {
		return registrationInfo;
	}
}
