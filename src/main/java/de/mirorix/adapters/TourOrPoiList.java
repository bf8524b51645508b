/*
 * Collects the entries of one ListFilter section, headed by a placeholder entry that carries the
 * section title. Callers offer entries one by one through addIfMatches, which appends only the
 * entries the filter accepts.
 */
package de.mirorix.adapters;

import android.content.Context;

import de.mirorix.api.ContentManager;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TourOrPoiList {
  private final ListFilter filter;
  private Set<String> plannedIds;
  private final List<TourOrPoi> items;

  public TourOrPoiList( Context context, ListFilter filter ) {
    this.filter = filter;
    if( this.filter.equals( ListFilter.MY_PLANNED_TOURS ) ) {
      // Saved ids are loaded only for the two filters that read them. For every other filter
      // plannedIds stays null, which matches ignores.
      this.plannedIds = ContentManager.getInstance( context ).getFavoriteIds( BasketType.MYROUTES.getId() );
    } else if( this.filter.equals( ListFilter.MY_TRACKS ) ) {
      this.plannedIds = ContentManager.getInstance( context ).getFavoriteIds( BasketType.MYTRACKS.getId() );
    }

    this.items = new ArrayList<TourOrPoi>();
    this.items.add( createPlaceholder() );
  }

  public boolean addIfMatches( TourOrPoi tourOrPoi ) {
    boolean peformAdd = filter.matches( plannedIds, tourOrPoi );
    if( peformAdd ) {
      this.items.add( tourOrPoi );
    }
    return peformAdd;
  }

  // the first entry is always the title placeholder
  public boolean hasItems() {
    return items.size() > 1;
  }

  public List<TourOrPoi> getItems() {
    return items;
  }

  private TourOrPoi createPlaceholder() {
    final TourOrPoi tourOrPoi = new TourOrPoi();
    String title =
        MyApplication.getResourceString( filter.getTitleResId() );
    tourOrPoi.setTitle( title );
    tourOrPoi.setId( title );
    // The UNKNOWN type sets the placeholder apart from real entries, and the title doubles as its
    // id.
    tourOrPoi.setType( OoiType.UNKNOWN );
    return tourOrPoi;
  }
}
