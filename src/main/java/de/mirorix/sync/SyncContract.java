/*
 * Column names and projections for sync rows; every column class extends SyncColumns, which
 * implements BaseColumns and so also has its _ID column.
 */
package de.mirorix.sync;

import android.provider.BaseColumns;

public class SyncContract {
    public static abstract class ItemColumns extends SyncColumns {
        public static final String[] itemProjection = {
                TITLE, LOCAL_ID, WEB_ID, SYNC_STATE
        };
    }

    public static abstract class BasketColumns extends SyncColumns {
        public static final String[] summaryProjection = {
                TITLE, LOCAL_ID, WEB_ID, SYNC_STATE
        };

        /**
         * Adds the three id-list columns that basket reading requires; the summary projection
         * lacks them and would make BasketDao's reader throw.
         */
        public static final String[] fullProjection = {
                TITLE, LOCAL_ID, WEB_ID, CONTENT_IDS, NEW_IDS, REMOVED_IDS, SYNC_STATE
        };
    }

    public static abstract class SyncColumns implements BaseColumns {
        public static final String TITLE = "title";
        public static final String LOCAL_ID = "local_id";
        public static final String WEB_ID = "web_id";
        public static final String CONTENT_IDS = "content_ids";
        public static final String NEW_IDS = "new_content_ids";
        public static final String REMOVED_IDS = "removed_content_ids";
        public static final String SYNC_STATE = "sync_state";
    }
}
