/*
 * Waypoint list screen that inflates its layout, applies the landscape background in landscape,
 * and closes the host activity when OK is pressed. It gives the base class the ids of its list and
 * trashcan views. List styling is deferred with post until the list view has been laid out.
 */
package de.mirorix.routing;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zendelix.eggental.R;

import com.zendelix.framework.util.DisplayUtils;
import de.mirorix.application.MyApplication;
import de.mirorix.navigation.IconSizes;
import de.mirorix.views.ADACTextButton;
import de.mirorix.views.DnDListView;

public class WayListFragment extends BaseWaylistFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_adac_tourplanning_waylist, container, false);

		// The background is set only in landscape; portrait keeps the layout's own background.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			view.setBackgroundResource(R.color.landscape_background_color);
		}
		
		final ADACTextButton button = (ADACTextButton) view.findViewById(R.id.fragment_adac_tourplanning_button_ok);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WayListFragment.this.getActivity().finish();
			}
		});
		
	    return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final DnDListView listView = (DnDListView) view.findViewById(this.getListViewId());
		// Posted so the body runs on the UI thread after the list is attached and its
		// RelativeLayout params exist to be cast and changed.
		listView.post(new Runnable() {
			
			@Override
			public void run() {
				final RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) listView.getLayoutParams();
				// The bottom margin equals the bar height, leaving that much room under the list.
				params.bottomMargin = IconSizes.getBarHeight(MyApplication.getAppContext());
				
				listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
				// Replaces dividers with a transparent 2 dp gap between rows.
				listView.setDividerHeight(DisplayUtils.dpToPxRounded(WayListFragment.this.getContext(), 2.0f));
			}
		});
	}

	@Override
	public int getListViewId() {
		// The base class uses this id and the trashcan id to find its views.
		return R.id.fragment_adac_tourplanning_listview;
	}
	
	@Override
	public int getTrashcanId() {
		return R.id.fragment_adac_tourplanning_trashcan;
	}
}
