/*
 * Shows WeatherFavorite entries in a selectable list. Each row has a weather icon, the favorite's
 * title and, for local favorites with valid weather, a location line. The adapter decides which
 * entries are selectable and creates one WeatherItemViewHolder per row view. The holder looks up
 * its views once, and bind fills them for each favorite.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendelix.eggental.R;

import de.mirorix.objects.WeatherFavorite;

public class WeatherFavoriteAdapter extends SelectableRecyclerAdapter<WeatherFavorite> {

    public WeatherFavoriteAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean isSelectable(WeatherFavorite weatherFavorite) {
        // Null entries and favorites marked local are not selectable.
        return weatherFavorite != null && !weatherFavorite.isLocal();
    }

    @Override
    protected ListItemView<WeatherFavorite> createItemView(Context context, ViewGroup parent, int viewType) {
        return new WeatherItemViewHolder(context, parent);
    }

    /**
     * Looks up the three child views once in the constructor, so bind only sets their content.
     */
    private class WeatherItemViewHolder extends ListItemView<WeatherFavorite> {

        private ImageView iconView;
        private TextView titleView;
        private TextView subtitleView;

        public WeatherItemViewHolder(Context context, ViewGroup parent) {
            super(R.layout.weather_list_item, context, parent);
            iconView = (ImageView) getLayoutHolder().findView(R.id.weather_list_item_icon);
            titleView = (TextView) getLayoutHolder().findView(R.id.weather_list_item_text);
            subtitleView = (TextView) getLayoutHolder().findView(R.id.weather_list_item_subtext);
        }

        @Override
        public void bind(WeatherFavorite weatherFavorite, int position) {
            final String weatherIcon = weatherFavorite.hasValidWeather() && weatherFavorite.getWeather().hasImage()
                    ? "drawable://" + weatherFavorite.getWeather().getImageId()
                    : "drawable://2131231266";
            loadImage(weatherIcon, iconView);

            // favorite title
            titleView.setText(weatherFavorite.getTitle());

            // Only local favorites with valid weather get the location line. Every call sets both
            // the subtitle visibility and the title's line limit, so the row depends only on the
            // current favorite. Without the subtitle, the title may wrap to two lines.
            boolean needSecondLine = weatherFavorite.isLocal() && weatherFavorite.hasValidWeather();
            // weather details
            if (needSecondLine) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(weatherFavorite.getWeather().getLocation());
                titleView.setMaxLines(1);
            } else {
                subtitleView.setVisibility(View.GONE);
                titleView.setMaxLines(2);
            }
        }
    }
}
