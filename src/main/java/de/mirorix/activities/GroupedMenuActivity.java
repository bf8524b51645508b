package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendelix.framework.menutree.MenuTree;
import com.zendelix.framework.result.ActivityResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user check entries of the menu tree in the extra "menu_tree": its children are shown
 * as groups with their own children as the items (a child without children is an item itself).
 * With "single_selection" one item is chosen and, unless "auto_finish_selection" is false, the
 * screen closes at once with the chosen item as the result "menu_tree"; otherwise the whole tree
 * with its checks is the result. The extra "ooi" is handed back with the result.
 */
public class GroupedMenuActivity extends BaseActivity {
    private MenuTree menuTree;
    private boolean singleSelection;
    private boolean autoFinish;
    private final List<MenuTree> rows = new ArrayList<>();
    private RowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuTree = (savedInstanceState != null ? savedInstanceState : getIntent().getExtras()).getParcelable("menu_tree");
        singleSelection = getIntent().getBooleanExtra("single_selection", false);
        autoFinish = getIntent().getBooleanExtra("auto_finish_selection", true);

        setTitle(menuTree.getTitle());
        if (getSupportActionBar() != null && getIntent().hasExtra("actionbar_subtitle")) {
            getSupportActionBar().setSubtitle(getIntent().getStringExtra("actionbar_subtitle"));
        }

        for (int i = 0; i < menuTree.getChildCount(); i++) {
            MenuTree child = menuTree.getChild(i);
            if (!child.isVisible()) {
                continue;
            }
            rows.add(child);
            for (int j = 0; j < child.getChildCount(); j++) {
                if (child.getChild(j).isVisible()) {
                    rows.add(child.getChild(j));
                }
            }
        }

        ListView listView = new ListView(this);
        adapter = new RowAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemChosen(rows.get(position));
            }
        });
        setContentView(listView);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("menu_tree", menuTree);
    }

    private void onItemChosen(MenuTree item) {
        if (singleSelection) {
            for (MenuTree row : rows) {
                row.setChecked(false);
            }
            item.setChecked(true);
        } else {
            item.setChecked(!item.isChecked());
        }
        adapter.notifyDataSetChanged();

        Intent result = new Intent();
        result.putExtra("menu_tree", singleSelection && autoFinish ? item : menuTree);
        if (getIntent().hasExtra("ooi")) {
            result.putExtra("ooi", (Parcelable) getIntent().getParcelableExtra("ooi"));
        }
        ActivityResults.setResult(this, result);
        if (singleSelection && autoFinish) {
            finish();
        }
    }

    private boolean isGroup(MenuTree row) {
        return row.hasChildren();
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return isGroup(rows.get(position)) ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            MenuTree row = rows.get(position);
            return !isGroup(row) && row.isEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuTree row = rows.get(position);
            if (isGroup(row)) {
                TextView header = convertView != null ? (TextView) convertView
                        : (TextView) getLayoutInflater().inflate(android.R.layout.preference_category, parent, false);
                header.setText(row.getTitle());
                return header;
            }
            CheckedTextView item = convertView != null ? (CheckedTextView) convertView
                    : (CheckedTextView) getLayoutInflater().inflate(singleSelection
                            ? android.R.layout.simple_list_item_single_choice
                            : android.R.layout.simple_list_item_multiple_choice, parent, false);
            item.setText(row.getTitle());
            item.setChecked(row.isChecked());
            return item;
        }
    }
}
