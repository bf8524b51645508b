/*
 * Builds an alert dialog from settings stored in the fragment's arguments and routes each button
 * press or item choice back as a request code, a ButtonAction and an Intent of extras. A Builder
 * fills an arguments Bundle, and create hands a copy of it to a new fragment. show then adds the
 * request code to those arguments, keeps the handler in a field and adds the fragment.
 * onCreateDialog reads the arguments each time the dialog is built, and every listener ends in
 * deliver, which asks findHandler for a receiver at the moment of the click.
 */
package com.zendelix.framework.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.widget.CheckBox;

import com.zendelix.framework.menutree.MenuTree;

import java.util.List;

/**
 * An alert dialog described by a {@link Builder}: title, message, up to two buttons, an optional
 * list of items (plain or single choice) and an optional checkbox. Its settings live in the
 * fragment arguments, so they survive recreation. When a button or an item is chosen the result
 * goes to the {@link AlertDialogHandler} given to {@link #show}, or else to the parent fragment
 * or activity if it is one.
 */
public class AlertDialogFragment extends AppCompatDialogFragment {

    /**
     * Used as the fragment tag for every dialog shown through show, so all instances share one
     * tag.
     */
    private static final String TAG = AlertDialogFragment.class.getName();

    /**
     * Argument keys. Where a setting has both a resource key and a text key, onCreateDialog gives
     * the resource key precedence. The request code is written by show, not by the Builder.
     */
    private static final String ARG_REQUEST_CODE = "request_code";
    private static final String ARG_TITLE = "title";
    private static final String ARG_TITLE_RES = "title_res";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_MESSAGE_RES = "message_res";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_POSITIVE_RES = "positive_res";
    private static final String ARG_NEGATIVE_RES = "negative_res";
    private static final String ARG_CANCELABLE = "cancelable";
    private static final String ARG_ITEMS = "items";
    private static final String ARG_SINGLE_CHOICE = "single_choice";
    private static final String ARG_DISMISS_ON_SELECT = "dismiss_on_select";
    private static final String ARG_SHOW_CHECKBOX = "show_checkbox";
    private static final String ARG_CHECKBOX_TEXT_RES = "checkbox_text_res";

    /**
     * A host that may show a dialog now, and the fragment manager to show it in.
     */
    public interface ShowTarget {

        boolean canShow();

        FragmentManager getFragmentManager();
    }

    /**
     * Receives the result of an AlertDialogFragment.
     *
     * @return true if the result was handled
     */
    public interface AlertDialogHandler {

        boolean onDialogResult(int requestCode, DialogResults.ButtonAction action, Intent data);
    }

    /**
     * Set only by show, and not kept in the arguments. After recreation it is null, which is when
     * findHandler falls back to the parent fragment or the activity.
     */
    private AlertDialogHandler handler;
    /**
     * Created in onCreateDialog only when the checkbox setting is on. It stays null otherwise, and
     * buttonResult then adds no checkbox extra.
     */
    private CheckBox checkBox;

    /**
     * The Builder constructor is package-private, so code outside this package starts here.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Shows the dialog in the target's fragment manager if the target can show it now; the result
     * will carry the request code and go to the handler.
     *
     * @return whether the dialog was shown
     */
    public boolean show(ShowTarget target, int requestCode, AlertDialogHandler handler) {
        // A null target, or one that cannot show now, leaves the fragment unshown and its
        // arguments unchanged.
        if (target == null || !target.canShow()) {
            return false;
        }
        // The request code goes into the arguments rather than a field, so deliver still finds it
        // after recreation. This relies on the arguments Bundle set by Builder.create.
        getArguments().putInt(ARG_REQUEST_CODE, requestCode);
        this.handler = handler;
        show(target.getFragmentManager(), TAG);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is cancelable unless the Builder stored false; a missing key reads as true.
        setCancelable(getArguments().getBoolean(ARG_CANCELABLE, true));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A resource id wins over text when both were set, the same as for the message and the
        // positive button below.
        if (args.containsKey(ARG_TITLE_RES)) {
            builder.setTitle(args.getInt(ARG_TITLE_RES));
        } else if (args.containsKey(ARG_TITLE)) {
            builder.setTitle(args.getCharSequence(ARG_TITLE));
        }
        if (args.containsKey(ARG_MESSAGE_RES)) {
            builder.setMessage(args.getInt(ARG_MESSAGE_RES));
        } else if (args.containsKey(ARG_MESSAGE)) {
            builder.setMessage(args.getCharSequence(ARG_MESSAGE));
        }

        // The positive button appears if either its resource form or its text form was set.
        if (args.containsKey(ARG_POSITIVE_RES) || args.containsKey(ARG_POSITIVE)) {
            CharSequence text = args.containsKey(ARG_POSITIVE_RES) ? getText(args.getInt(ARG_POSITIVE_RES))
                    : args.getCharSequence(ARG_POSITIVE);
            builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The Intent carries the checkbox state when a checkbox is shown, so a handler
                    // can read it with DialogResults.isCheckboxChecked.
                    deliver(DialogResults.ButtonAction.POSITIVE, buttonResult());
                }
            });
        }
        // The negative button exists only as a resource id, because the Builder offers no text
        // form for it.
        if (args.containsKey(ARG_NEGATIVE_RES)) {
            builder.setNegativeButton(args.getInt(ARG_NEGATIVE_RES), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deliver(DialogResults.ButtonAction.NEGATIVE, buttonResult());
                }
            });
        }

        // Reads the MenuTree back from the arguments. Only the root's direct children become rows;
        // deeper levels are not shown.
        final MenuTree items = args.getParcelable(ARG_ITEMS);
        if (items != null) {
            CharSequence[] titles = new CharSequence[items.getChildCount()];
            // The value -1 tells setSingleChoiceItems to preselect nothing. Only the first checked
            // child counts: with children A unchecked, B checked and C checked, checkedIndex ends
            // as 1.
            int checkedIndex = -1;
            for (int i = 0; i < titles.length; i++) {
                titles[i] = items.getChild(i).getTitle();
                if (checkedIndex == -1 && items.getChild(i).isChecked()) {
                    checkedIndex = i;
                }
            }
            DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the row position. Rows were built in child order, so it indexes the
                    // same child.
                    onItemClicked(items.getChild(which));
                }
            };
            // A plain list closes on a click by itself; a single-choice list only if asked to.
            if (args.getBoolean(ARG_SINGLE_CHOICE)) {
                builder.setSingleChoiceItems(titles, checkedIndex, itemListener);
            } else {
                builder.setItems(titles, itemListener);
            }
        }

        if (args.getBoolean(ARG_SHOW_CHECKBOX)) {
            // The checkbox becomes the dialog's whole custom view. Without a text resource it has
            // no label.
            checkBox = new CheckBox(getActivity());
            if (args.containsKey(ARG_CHECKBOX_TEXT_RES)) {
                checkBox.setText(args.getInt(ARG_CHECKBOX_TEXT_RES));
            }
            builder.setView(checkBox);
        }

        return builder.create();
    }

    /**
     * Reports ITEM_SELECTED with the item's id, not its row position, as the index; the two
     * coincide only for items built from a list of strings. Delivery happens before the optional
     * dismiss, so the handler runs before the dialog is closed.
     */
    private void onItemClicked(MenuTree item) {
        Intent data = new Intent();
        data.putExtra(DialogResults.EXTRA_SELECTED_INDEX, item.getId());
        // The whole item, with its children and check state, travels as a Parcelable extra.
        data.putExtra(DialogResults.EXTRA_SELECTED_ITEM, item);
        deliver(DialogResults.ButtonAction.ITEM_SELECTED, data);

        if (getArguments().getBoolean(ARG_DISMISS_ON_SELECT)) {
            // dismissAllowingStateLoss lets the click close the dialog even if the host's state
            // was already saved.
            dismissAllowingStateLoss();
        }
    }

    /**
     * Builds the Intent for a button press. The checkbox extra is present only when a checkbox was
     * shown, and isCheckboxChecked reads its absence as false.
     */
    private Intent buttonResult() {
        Intent data = new Intent();
        if (checkBox != null) {
            data.putExtra(DialogResults.EXTRA_CHECKBOX_CHECKED, checkBox.isChecked());
        }
        return data;
    }

    /**
     * Looks up the receiver at delivery time rather than caching it. When findHandler returns
     * null, the result is dropped.
     */
    private void deliver(DialogResults.ButtonAction action, Intent data) {
        AlertDialogHandler target = findHandler();
        if (target != null) {
            target.onDialogResult(getArguments().getInt(ARG_REQUEST_CODE), action, data);
        }
    }

    /**
     * The handler given to show; after recreation the parent fragment or the activity, if it is
     * a handler.
     */
    private AlertDialogHandler findHandler() {
        if (handler != null) {
            return handler;
        }
        // getParentFragment is null when the dialog was added directly to an activity's fragment
        // manager, and the instanceof test is then false.
        Fragment parent = getParentFragment();
        if (parent instanceof AlertDialogHandler) {
            return (AlertDialogHandler) parent;
        }
        if (getActivity() instanceof AlertDialogHandler) {
            return (AlertDialogHandler) getActivity();
        }
        return null;
    }

    /**
     * Collects the dialog's settings; {@link #create()} makes the fragment.
     */
    public static class Builder {

        /**
         * Holds the collected settings. create copies this Bundle, so later setter calls on the
         * same Builder do not change fragments already created.
         */
        private final Bundle args = new Bundle();

        Builder() {
        }

        /**
         * Setting both the resource form and the text form keeps both keys; onCreateDialog then
         * shows the resource.
         */
        public Builder setTitle(int titleRes) {
            args.putInt(ARG_TITLE_RES, titleRes);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            args.putCharSequence(ARG_TITLE, title);
            return this;
        }

        public Builder setMessage(int messageRes) {
            args.putInt(ARG_MESSAGE_RES, messageRes);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            args.putCharSequence(ARG_MESSAGE, message);
            return this;
        }

        public Builder setPositiveButton(int textRes) {
            args.putInt(ARG_POSITIVE_RES, textRes);
            return this;
        }

        public Builder setPositiveButton(CharSequence text) {
            args.putCharSequence(ARG_POSITIVE, text);
            return this;
        }

        public Builder setNegativeButton(int textRes) {
            args.putInt(ARG_NEGATIVE_RES, textRes);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            args.putBoolean(ARG_CANCELABLE, cancelable);
            return this;
        }

        /**
         * List items whose ids are their positions.
         */
        public Builder setItems(List<String> items) {
            // The root has a null title and id 0 and only holds the rows. For the items Low and
            // High, the children get ids 0 and 1, which come back as the selected index.
            MenuTree tree = new MenuTree(null, 0);
            for (int i = 0; i < items.size(); i++) {
                tree.addChild(new MenuTree(items.get(i), i));
            }
            return setItems(tree);
        }

        /**
         * The root's children are the list items; a checked child is preselected in a
         * single-choice list.
         */
        public Builder setItems(MenuTree items) {
            // The tree is stored in the arguments as a Parcelable, which is how it survives
            // recreation of the fragment.
            args.putParcelable(ARG_ITEMS, items);
            return this;
        }

        public Builder setSingleChoice(boolean singleChoice) {
            // Without this call the list is a plain one, since getBoolean defaults to false.
            args.putBoolean(ARG_SINGLE_CHOICE, singleChoice);
            return this;
        }

        /**
         * Whether choosing an item of a single-choice list closes the dialog.
         */
        public Builder setDismissOnSelect(boolean dismissOnSelect) {
            args.putBoolean(ARG_DISMISS_ON_SELECT, dismissOnSelect);
            return this;
        }

        public Builder setShowCheckbox(boolean showCheckbox) {
            // The checkbox is off by default. Its text can be set only through a resource id.
            args.putBoolean(ARG_SHOW_CHECKBOX, showCheckbox);
            return this;
        }

        public Builder setCheckboxText(int textRes) {
            args.putInt(ARG_CHECKBOX_TEXT_RES, textRes);
            return this;
        }

        public AlertDialogFragment create() {
            AlertDialogFragment fragment = new AlertDialogFragment();
            fragment.setArguments(new Bundle(args));
            return fragment;
        }

        /**
         * Creates the fragment, closing it when an item is chosen if dismissOnSelect is set.
         */
        public AlertDialogFragment create(boolean dismissOnSelect) {
            // This writes into the Builder's own Bundle, so the setting stays for later create
            // calls on the same Builder.
            setDismissOnSelect(dismissOnSelect);
            return create();
        }
    }
}
