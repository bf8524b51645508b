/*
 * Backs a spinner of regions, showing regions without content in grey and treating them as
 * disabled. getView and getDropDownView colour each row from isItemDisabled, and
 * notifyDataSetChanged first drops content-less regions from the list given to the constructor.
 * The two lookup helpers return a position for the spinner's selection and fall back to 0 when
 * nothing matches.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import de.mirorix.objects.Region;

import java.util.Iterator;
import java.util.List;

public class RegionAdapter extends ArrayAdapter<Region> implements SpinnerAdapter {

    private List<Region> regions;

    public RegionAdapter(Context context, int resourceId, List<Region> regions) {
        super(context, resourceId, regions);
        this.regions = regions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The TextView cast relies on the row resource passed to the constructor being a plain
        // TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        if (isItemDisabled(position)) {
            view.setTextColor(Color.LTGRAY);
        } else {
            view.setTextColor(Color.BLACK);
        }

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);

        // A clickable disabled row handles the touch itself, so the dropdown does not select it;
        // enabled rows stay non-clickable and leave the click to the list.
        if (isItemDisabled(position)) {
            view.setClickable(true);
            view.setTextColor(Color.LTGRAY);
        } else {
            view.setClickable(false);
            view.setTextColor(Color.BLACK);
        }

        return view;
    }

    public boolean isItemDisabled(int position) {
        // Positions outside the list count as disabled, as do regions without content.
        return (position >= this.regions.size() || position < 0 || !this.regions.get(position).hasContent());
    }

    public int getFirstContentPosition() {
        for (int i = 0; i < this.regions.size(); i++) {
            if (this.regions.get(i).hasContent()) {
                return i;
            }
        }
        // Returns 0 when no region has content, the same value as when the first region has it.
        return 0;
    }
    
    public int getPositionOfId(String regionId) {
        for (int i = 0; i < this.regions.size(); i++) {
            if (this.regions.get(i).getId().equals(regionId)) {
                return i;
            }
        }
        // Unknown ids also give 0, so a miss looks the same as the first region.
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        // Removing through the iterator edits the list in place while looping; because this
        // happens before the super call, the spinner redraws from the reduced list.
        for (Iterator<Region> it = this.regions.iterator(); it.hasNext(); ) {
            Region region = it.next();
            if (!region.hasContent()) {
                it.remove();
            }
        }
        super.notifyDataSetChanged();
    }
}
