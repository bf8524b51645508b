package de.mirorix.links;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.AToBActivity;
import de.mirorix.activities.SubmenuNavigationActivity;
import de.mirorix.activity.ActivitySelection;
import de.mirorix.activity.RoutePlannerMenu;
import de.mirorix.activity.SelectionLoader;

public class TourPlannerAToBHandler extends UriHandler {
	public TourPlannerAToBHandler() {
		super("menu://tourPlannerAToB");
	}

	@Override
	public Intent createIntent(Context c, String title, String urlString) {
		Intent intent = null;

		RoutePlannerMenu menu = new SelectionLoader(c).buildActivityTree();

		// With an empty menu neither inner branch runs, so the result is null.
		if (urlString.equals("menu://tourPlannerAToB")) {
			if (menu.getItemCount() > 1) {
				intent = new Intent(c, SubmenuNavigationActivity.class);
				IntentHeaderHelper.putHeaderText(intent, title);
				intent.putExtra("navigationMenu", menu.toSubmenu(title));
			} else if (menu.getItemCount() == 1) {
				ActivitySelection selection = new ActivitySelection(menu, menu
						.getFirstItem());
				intent = new Intent(c, AToBActivity.class);
				intent.putExtra("activity_data", selection);
			}
		} else {
			String activityId = urlString.replace("menu://tourPlannerAToB/", "");
			ActivitySelection selection = new ActivitySelection(menu, menu
					.findItemByIdOrDefault(activityId));

			intent = new Intent(c, AToBActivity.class);
			intent.putExtra("activity_data", selection);
		}

		return intent;
	}
}
