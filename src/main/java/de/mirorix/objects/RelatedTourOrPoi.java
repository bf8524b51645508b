package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class RelatedTourOrPoi extends TourOrPoi {

	private transient TourOrPoi     mRelatedOoi;

	/**
	 * Each call copies the parent's current offline flag into the related object before returning
	 * it.
	 */
	public TourOrPoi getRelatedOoi() {
		if (mRelatedOoi != null) {
			// Offline-Status vom Elternobjekt übernehmen
			mRelatedOoi.setSavedOffline(isSavedOffline());
		}
		return mRelatedOoi;
	}
	public void setRelatedOoi(final TourOrPoi ooi) {
		mRelatedOoi = ooi;
	}

	/**
	 * The related tour is the related object; subclasses that only know its id build it from that.
	 */
	public Ooi getRelatedTour() {
		return mRelatedOoi;
	}

	public String getRelatedTourId() {
		return mRelatedOoi != null ? mRelatedOoi.getId() : null;
	}

	/**
	 * Position and icon come from the related object whenever one is set.
	 */
	@Override
	public double getLongitude() {
		return mRelatedOoi != null ? mRelatedOoi.getLongitude() : super.getLongitude();
	}
	@Override
	public double getLatitude() {
		return mRelatedOoi != null ? mRelatedOoi.getLatitude() : super.getLatitude();
	}
	@Override
	public String getIconName() {
		return mRelatedOoi != null ? mRelatedOoi.getIconName() : super.getIconName();
	}
}
