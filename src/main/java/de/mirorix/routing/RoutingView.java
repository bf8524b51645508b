/*
 * Declares what a route-planner view offers: showing and hiding menus, the routing track, details
 * and the planner, leg selection and loading state, together with the actions it can perform.
 */
package de.mirorix.routing;

import com.zendelix.eggental.R;
import com.zendelix.framework.menutree.MenuTree;

import de.mirorix.activity.ActivitySelection;
import de.mirorix.activity.RoutePlannerMenu;
import de.mirorix.fragments.PlannerFragment;
import de.mirorix.framework.ProgressCallback;
import de.mirorix.model.TourState;

public interface RoutingView extends ProgressCallback, PlannerFragment.Listener {
    
    public static enum PlannerAction {
        /**
         * NONE and CLOSE_TOUR_PLANNER carry 0 instead of a string resource id, so getStringResId
         * returns 0 for them.
         */
        NONE(0), SAVE_TOUR(R.string.Tour_speichern), PUBLISH_TOUR(R.string.Tour_veroeffentlichen), CLOSE_TOUR_PLANNER(0);
        
        private int stringResId;
        
        private PlannerAction(int stringResId) {
            this.stringResId = stringResId;
        }
        
        public int getStringResId() {
            return stringResId;
        }
    }

    public void showMenu(MenuTree menu);

    public void hideMenu(MenuTree menu);

    public void showRoutingTrack(TourState currentTour);

    public void showRoutingTrackWithAction(TourState detailedTourOrPoi, PlannerAction action);

    public void hideRoutingTrack(TourState detailedTourOrPoi);

    public void showActivitySelection(ActivitySelection track);

    public void showPoi(RoutePlannerMenu poi);

    public void hideDetail(PlannerAction action);

    public void performAction(PlannerAction action);
    
    public void clearRoute();
    
    public void enableAction(PlannerAction action);
    
    public void setLoading(boolean loading);

    public void hideLoading();

    public void setSelectedLeg(int leg);

    public void selectLeg(int leg);

    public void refreshView();
    
    public void showTourPlanner();
    
    public void hideTourPlanner();
}
