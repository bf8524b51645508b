/*
 * Sorts TourOrPoi entries into list sections. Each constant carries a title string resource, and
 * the type-based ones also carry an OoiType, and matches decides whether an entry belongs to the
 * section. Type sections compare the entry's type, and POIS takes whatever none of the other type
 * sections accepts. COLLECTED, NEARBY and REMAINING split entries by collected state and distance.
 * An entry for which is(OoiType.UNKNOWN) holds never matches any constant.
 */
package de.mirorix.adapters;

import com.zendelix.eggental.R;

import de.mirorix.location.LocationUtils;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;

import java.util.Set;

public enum ListFilter {
  MY_PLANNED_TOURS(
      R.string.Geplante_Touren ), MY_TRACKS( R.string.Aufgezeichnete_Touren ), MY_TOURS(
      R.string.Meine_Touren,
      OoiType.TOUR ), TOURS(
      R.string.Touren,
      OoiType.TOUR ), GEOGAMES(
      R.string.Quiztouren,
      OoiType.GEOGAME ), POIS(
      R.string.Interessante_Punkte,
      OoiType.POI ), HUTS(
      R.string.Huetten,
      OoiType.HUT ), LODGINGS(
      R.string.Unterkuenfte,
      OoiType.LODGING ), OFFERS(
      R.string.Angebote,
      OoiType.OFFER ), SKIRESORTS(
      R.string.Skigebiete,
      OoiType.SKIRESORT ), EVENTS(
      R.string.Veranstaltungen,
      OoiType.EVENT ), CONDITIONS(
      R.string.Aktuelle_Bedingungen,
      OoiType.CONDITION ), COLLECTED(
      R.string.Bisher_gesammelt ), NEARBY(
      R.string.In_der_Naehe ), REMAINING(
      R.string.Noch_uebrig );

  private int titleResId;
  /**
   * Set only by the two-argument constructor, so it is null for title-only constants; only the
   * type-based cases in matches read it.
   */
  private OoiType ooiType;

  private ListFilter( int titleResId ) {
    this.titleResId = titleResId;
  }

  private ListFilter( int titleResId, OoiType ooiType ) {
    this( titleResId );
    this.ooiType = ooiType;
  }

  public int getTitleResId() {
    return titleResId;
  }

  /**
   * plannedIds is read only by MY_PLANNED_TOURS and MY_TRACKS and must be non-null for them; every
   * other case ignores it, including the nested calls below that pass null.
   */
  public boolean matches( Set<String> plannedIds, TourOrPoi tourOrPoi ) {
    boolean matches = false;
    if( !tourOrPoi.is( OoiType.UNKNOWN ) ) {
      switch( this ) {
        case MY_PLANNED_TOURS:
          matches = plannedIds.contains( tourOrPoi.getId() ) || tourOrPoi.getType() == OoiType.PLANNED;
          break;
        case MY_TRACKS:
          matches = plannedIds.contains( tourOrPoi.getId() ) || tourOrPoi.getType() == OoiType.TRACK;
          break;
        case MY_TOURS:
        case TOURS:
        case GEOGAMES:
        case HUTS:
        case LODGINGS:
        case OFFERS:
        case SKIRESORTS:
        case EVENTS:
        case CONDITIONS:
          matches = tourOrPoi.is( ooiType );
          break;
        case POIS:
          // Catch-all for points: true when none of the eight type sections below accepts the
          // entry.
          matches = !TOURS.matches( null, tourOrPoi ) &&
              !GEOGAMES.matches( null, tourOrPoi ) &&
              !HUTS.matches( null, tourOrPoi ) &&
              !LODGINGS.matches( null, tourOrPoi ) &&
              !OFFERS.matches( null, tourOrPoi ) &&
              !SKIRESORTS.matches( null, tourOrPoi ) &&
              !EVENTS.matches( null, tourOrPoi ) &&
              !CONDITIONS.matches( null, tourOrPoi );
          break;
        case COLLECTED:
          matches = tourOrPoi.isCollected();
          break;
        case NEARBY:
          // Worked example: an uncollected entry for which LocationUtils.distanceTo gives 1500 is
          // NEARBY, and one at 2500 is REMAINING; a collected entry is only COLLECTED, so these
          // three sections never overlap.
          matches =
              !COLLECTED.matches( null, tourOrPoi )
                  && LocationUtils.distanceTo( tourOrPoi ) < 2000.0F;
          break;
        case REMAINING:
          matches = !COLLECTED.matches( null, tourOrPoi )
              && !NEARBY.matches( null, tourOrPoi );
          break;
      }
    }
    return matches;
  }
}
