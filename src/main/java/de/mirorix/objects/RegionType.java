/*
 * Enumerates selectable countries, each with a string id and a display name. The name is fetched
 * from app resources once, when the constant is built, and getName returns that stored string
 * afterwards, so resources must be reachable when the enum first loads. RegionAll carries a null
 * id. Static helpers return fixed subsets for ski views, and getById maps an id back to its
 * constant. Two switches supply icon and flag drawables for six countries.
 */
package de.mirorix.objects;

import com.zendelix.eggental.R;

import de.mirorix.application.MyApplication;
import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.List;

@OAModel
public enum RegionType {

	/**
	 * With a null id, RegionAll can never be returned by getById.
	 */
	RegionAll       (null,      R.string.Alle_auswaehlen),
	RegionGermany   ("1022089", R.string.Deutschland),
	RegionAustria   ("1022094", R.string.Oesterreich),
	RegionSwitzerland("1037953",R.string.Schweiz),
	RegionAlbania   ("1019237", R.string.Albanien),
	RegionBelgium   ("1037035", R.string.Belgien),
	RegionBosnia    ("1019258", R.string.Bosnien_und_Herzegowina),
	RegionChile     ("1019115", R.string.Chile),
	RegionCroatia   ("1044487", R.string.Kroatien),
	RegionDenmark   ("1020312", R.string.Daenemark),
	RegionFinland   ("1036883", R.string.Finnland),
	RegionFrance    ("1009601", R.string.Frankreich),
	RegionGreece    ("1037056", R.string.Griechenland),
	RegionIreland   ("1022091", R.string.Irland),
	RegionIceland   ("1019230", R.string.Island),
	RegionItaly     ("1009470", R.string.Italien),
	RegionCanada    ("1009186", R.string.Kanada),
	RegionLiechtenstein("1027473",R.string.Liechtenstein),
	RegionLuxembourg("1019187", R.string.Luxemburg),
	RegionMalta     ("1037034", R.string.Malta),
	RegionMontenegro("3574804", R.string.Montenegro),
	RegionNewZealand("1037019", R.string.Neuseeland),
	RegionNetherlands("1019247",R.string.Niederlande),
	RegionNorway    ("1019122", R.string.Norwegen),
	RegionPoland    ("1011270", R.string.Polen),
	RegionPortugal  ("1026503", R.string.Portugal),
	RegionRomania   ("1036991", R.string.Rumaenien),
	RegionRussia    ("1044017", R.string.Russland),
	RegionSweden    ("1019248", R.string.Schweden),
	RegionSerbia    ("1019232", R.string.Serbien),
	RegionSlovakia  ("1019188", R.string.Slowakei),
	RegionSlovenia  ("1027496", R.string.Slowenien),
	RegionSpain     ("1029134", R.string.Spanien),
	RegionCzechRepublic("1044125",R.string.Tschechien),
	RegionTurkey    ("1036989", R.string.Tuerkei),
	RegionHungary   ("1009922", R.string.Ungarn),
	RegionUsa       ("1025843", R.string.USA),
	RegionGreatBritain("1026662",R.string.Grossbritannien);

	private String  mId;
	private String  mName;

	RegionType(final String id, final int nameResId) {
		mId     = id;
		mName   = MyApplication.getResourceString(nameResId);
	}

	/**
	 * Builds a new list on each call, so callers may modify it. These six regions are exactly the
	 * ones for which getIconResId and getFlagIconResId return a non-zero drawable.
	 */
	public static List<RegionType> getSkiRegionsWithIcons() {
		List<RegionType>   regions = new ArrayList<>();

		regions.add(RegionType.RegionGermany);
		regions.add(RegionType.RegionFrance);
		regions.add(RegionType.RegionAustria);
		regions.add(RegionType.RegionItaly);
		regions.add(RegionType.RegionSwitzerland);
		regions.add(RegionType.RegionLiechtenstein);
		return regions;
	}
	/**
	 * Starts with the same six regions, in the same order, as getSkiRegionsWithIcons, then appends
	 * eight more whose icon lookups give 0.
	 */
	public static List<RegionType> getSkiRegions() {
		List<RegionType>   regions = new ArrayList<>();

		regions.add(RegionType.RegionGermany);
		regions.add(RegionType.RegionFrance);
		regions.add(RegionType.RegionAustria);
		regions.add(RegionType.RegionItaly);
		regions.add(RegionType.RegionSwitzerland);
		regions.add(RegionType.RegionLiechtenstein);
		regions.add(RegionType.RegionPoland);
		regions.add(RegionType.RegionSlovakia);
		regions.add(RegionType.RegionCzechRepublic);
		regions.add(RegionType.RegionSlovenia);
		regions.add(RegionType.RegionFinland);
		regions.add(RegionType.RegionNorway);
		regions.add(RegionType.RegionSweden);
		regions.add(RegionType.RegionSpain);
		return regions;
	}

	/**
	 * Scans values() in declaration order and compares ids with equals, e.g. getById("1022089")
	 * returns RegionGermany. A null id, or one that no constant carries, yields null.
	 */
	public static RegionType getById(final String id) {
		RegionType  region;
		if (id != null) {
			for (final RegionType type : RegionType.values()) {
				if (id.equals(type.getId())) {
					region = type;
					return region;
				}
			}
		}
		return null;
	}

	public String getId() {
		return mId;
	}
	public String getName() {
		return mName;
	}


	/**
	 * Only the six ski regions with icons are matched; any other constant, RegionAll included,
	 * falls through the switch and keeps 0 as the no-icon value.
	 */
	public int getIconResId() {
		int res = 0;

		switch (this) {
		case RegionAustria:
			res = R.drawable.ic_country_austria;
			break;
		case RegionGermany:
			res = R.drawable.ic_country_germany;
			break;
		case RegionLiechtenstein:
			res = R.drawable.ic_country_liechtenstein;
			break;
		case RegionItaly:
			res = R.drawable.ic_country_italy;
			break;
		case RegionSwitzerland:
			res = R.drawable.ic_country_switzerland;
			break;
		case RegionFrance:
			res = R.drawable.ic_country_france;
			break;
		}
		return res;
	}

	/**
	 * Matches the same six constants as getIconResId but returns flag button drawables; all others
	 * give 0.
	 */
	public int getFlagIconResId() {
		int res = 0;

		switch (this) {
		case RegionAustria:
			res = R.drawable.btn_flag_austria;
			break;
		case RegionGermany:
			res = R.drawable.btn_flag_germany;
			break;
		case RegionLiechtenstein:
			res = R.drawable.btn_flag_liechtenstein;
			break;
		case RegionItaly:
			res = R.drawable.btn_flag_italy;
			break;
		case RegionSwitzerland:
			res = R.drawable.btn_flag_swiss;
			break;
		case RegionFrance:
			res = R.drawable.btn_flag_france;
			break;
		}
		return res;
	}
}
