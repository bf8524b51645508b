/*
 * Turns result codes sent by a background category update into calls on ApiClient.FavoriteListener
 * objects. Code 99 reports the start and 102 the end of an update, each with the categoryIds
 * array. Code 101 reports a failed category, and 100 reports changed or unchanged contents for
 * categoryId. Changed contents arrive as JSON and are decoded with a Gson that uses
 * TourOrPoiTypeAdapter for TourOrPoi values; any other code is ignored.
 */
package de.mirorix.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.mirorix.adapters.TourOrPoiTypeAdapter;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.helpers.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Result receiver that forwards category updates to its listeners.
 */
public class CategoryUpdateReceiver extends ResultReceiver {

  /**
   * Built once in the constructor with the TourOrPoi adapter, so the JSON set in updateElements
   * decodes into TourOrPoi objects.
   */
  private Gson    gson;
  private List<ApiClient.FavoriteListener> listeners;

  /**
   * A null varargs array leaves the list empty; null elements are kept but skipped when
   * dispatching.
   */
  public CategoryUpdateReceiver(Handler handler, ApiClient.FavoriteListener... listener) {
    super(handler);
    GsonBuilder builder = new GsonBuilder();
    builder.registerTypeAdapter(TourOrPoi.class, new TourOrPoiTypeAdapter());
    gson = builder.create();
    listeners = new ArrayList<ApiClient.FavoriteListener>();
    if (listener != null) {
      listeners.addAll(Arrays.asList(listener));
    }
  }

  @Override
  protected void onReceiveResult(int resultCode, Bundle resultData) {
    AppLog.error(getClass(), "onReceiveResult() "+resultCode); 
    
    // Read for every code, but only 100 and 101 use it; 99 and 102 read the categoryIds array
    // instead.
    String catId = resultData.getString("categoryId"); 
    if (resultCode == 100) {
      // With updateElements the listeners get the decoded elements, and an empty set notifies
      // nobody; without it they get only onCategoryUnchanged.
      if (resultData.containsKey("updateElements")) {
        String updElementsJson = resultData.getString("updateElements");
        Set<TourOrPoi> updElements = gson.fromJson(updElementsJson, new TypeToken<Set<TourOrPoi>>(
            ) {
        }.getType());
        if (updElements.size() > 0) {
          for (ApiClient.FavoriteListener l : listeners) {
            if (l != null) {
              l.onCategoryUpdated(catId, updElements);
            }
          }
        }
      } else {
        for (ApiClient.FavoriteListener l : listeners) {
          if (l != null) {
            l.onCategoryUnchanged(catId);
          }
        }
      }
    } else if (resultCode == 101) {
      for (ApiClient.FavoriteListener l : listeners) {
        if (l != null) {
          l.onCategoryFailed(catId);
        }
      }
    } else if (resultCode == 99) {
      for (ApiClient.FavoriteListener l : listeners) {
        if (l != null) {
          l.onUpdateStarted(resultData.getStringArray("categoryIds"));
        }
      }
    } else if (resultCode == 102) {
      for (ApiClient.FavoriteListener l : listeners) {
        if (l != null) {
          l.onUpdateFinished(resultData.getStringArray("categoryIds"));
        }
      }
    }
  }

  /**
   * Adds a new listener to the receiver, unless it is already registered.
   */
  public void addListener(ApiClient.FavoriteListener listener) {
    // Relies on the listener's equals, so an equal listener is not added twice; duplicates passed
    // to the constructor are not filtered.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }
}
