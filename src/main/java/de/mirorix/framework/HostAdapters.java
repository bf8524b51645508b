/*
 * Wraps an activity or fragment as an AlertDialogFragment.ShowTarget, which says whether a dialog
 * may be shown now and which FragmentManager shows it. The three static factories differ in the
 * owner whose state they check and in the manager they hand out. Each adapter answers false and
 * null when it was built with a null owner.
 */
package de.mirorix.framework;

import android.support.v4.app.FragmentManager;

import com.zendelix.framework.dialog.AlertDialogFragment;

import de.mirorix.activities.BaseActivity;
import de.mirorix.fragments.BaseFragment;
import de.mirorix.fragments.BaseListFragment;

public final class HostAdapters {

    public static AlertDialogFragment.ShowTarget forActivity(BaseActivity activity) {
        return new ActivityAdapter(activity);
    }

    public static AlertDialogFragment.ShowTarget forChildFragment(BaseFragment fragment) {
        return new ChildFragmentAdapter(fragment);
    }

    public static AlertDialogFragment.ShowTarget forFragment(BaseListFragment fragment) {
        return new FragmentHostAdapter(fragment);
    }

    /**
     * A dialog may be shown only while the activity is alive and in the foreground, and it goes
     * through the activity's support fragment manager.
     */
    private static class ActivityAdapter implements AlertDialogFragment.ShowTarget {
        private BaseActivity activity;

        ActivityAdapter(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean canShow() {
            return activity != null && activity.isAlive() && activity.isInForeground();
        }

        @Override
        public FragmentManager getFragmentManager() {
            return activity != null ? activity.getSupportFragmentManager() : null;
        }
    }

    private static class ChildFragmentAdapter implements AlertDialogFragment.ShowTarget {
        private BaseFragment fragment;

        ChildFragmentAdapter(BaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean canShow() {
            // This checks the fragment's own resumed state, not whether its host activity is in
            // the foreground.
            return (fragment != null && fragment.isAlive() && fragment.isResumed());
        }

        @Override
        public FragmentManager getFragmentManager() {
            return fragment != null ? fragment.getChildFragmentManager() : null;
        }
    }

    private static class FragmentHostAdapter implements AlertDialogFragment.ShowTarget {
        private BaseListFragment fragment;

        FragmentHostAdapter(BaseListFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * The check reads the host activity's state, yet getFragmentManager returns the fragment's
         * child manager, so the dialog belongs to the fragment while the activity decides if it
         * may appear. A fragment without a host activity gives false.
         */
        @Override
        public boolean canShow() {
            if (fragment != null) {
                BaseActivity baseActivity = fragment.getBaseActivity();
                return baseActivity != null && baseActivity.isAlive() && baseActivity.isInForeground();
            } else {
                return false;
            }
        }

        @Override
        public FragmentManager getFragmentManager() {
            return fragment != null ? fragment.getChildFragmentManager() : null;
        }
    }
}
