/*
 * Lets the user browse to a directory and hands its absolute path to a listener. It starts at a
 * remembered or passed-in path, or at the external storage root when that path is missing or not
 * both readable and writable. showDirectory rebuilds a sorted list of subdirectory names, which is
 * shared with the adapter. It then replaces a FileObserver on the shown directory, and that
 * observer reloads the same directory on the UI thread whenever entries are created, deleted or
 * moved. updateButtons enables confirm and create-folder only for writable directories, and nav-up
 * only when a parent exists. onPause and onResume stop and restart the observer.
 */
package de.mirorix.saveoffline;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendelix.eggental.R;

import de.mirorix.helpers.AppLog;
import de.mirorix.views.TextInputDialog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

public class DirectoryChooserDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Watches currentDirectory; null until the first successful listing, then replaced on each
     * one.
     */
    private FileObserver            observer;
    private File                    currentDirectory;
    /**
     * Holds the start path, taken from saved state first and otherwise from the arguments; null
     * means start at external storage.
     */
    private String                  initialDirectory;
    /**
     * The adapter holds this same list, so showDirectory must clear and refill it in place and
     * then notify; assigning a new list would leave the adapter showing stale names.
     */
    private ArrayList<String>       directoryNames;
    private ArrayAdapter<String>    adapter;
    private DirectorySelectionListener  listener;

    private Button                  confirmButton;
    private Button                  cancelButton;
    private ImageButton             navUpButton;
    private ImageButton             createFolderButton;
    private TextView                selectedFolderView;

    /**
     * Pass in the initial directory we should show, or null if we should just start at the root of the sdcard
     */
    public static DirectoryChooserDialog newInstance(String initialDirectory) {
        DirectoryChooserDialog chooser = new DirectoryChooserDialog();

        Bundle args = new Bundle();
        // The same key is written by onSaveInstanceState, so after recreation the last browsed
        // folder replaces this argument.
        args.putString("INITIAL_DIRECTORY", initialDirectory);

        chooser.setArguments(args);

        return chooser;
    }

    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // Nothing is saved before a directory has been shown; onCreate then reads null from the
        // non-null state and starts at external storage, not at the argument.
        if (this.currentDirectory != null) {
            state.putString("INITIAL_DIRECTORY", this.currentDirectory.getAbsolutePath());
        }
    }

    public void setListener(DirectorySelectionListener listener) {
        this.listener = listener;
    }

    // ---------------------------------- LIFECYCLE ----------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null saved state wins even if it holds no path, because the arguments are then not
        // consulted.
        if (savedInstanceState != null) {
            this.initialDirectory = savedInstanceState.getString("INITIAL_DIRECTORY");
        } else if (getArguments() != null) {
            this.initialDirectory = getArguments().getString("INITIAL_DIRECTORY");
        }

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.directory_chooser, container, false);

        this.confirmButton = (Button) v.findViewById(R.id.btnConfirm);
        this.cancelButton = (Button) v.findViewById(R.id.btnCancel);
        this.navUpButton = (ImageButton) v.findViewById(R.id.btnNavUp);
        this.createFolderButton = (ImageButton) v.findViewById(R.id.btnCreateFolder);

        this.confirmButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.navUpButton.setOnClickListener(this);
        this.createFolderButton.setOnClickListener(this);

        this.selectedFolderView = (TextView) v.findViewById(R.id.txtvSelectedFolder);

        ListView directoryList = (ListView) v.findViewById(R.id.directoryList);
        directoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is checked against directoryNames because showDirectory may have
                // rebuilt the list since it was drawn.
                if (DirectoryChooserDialog.this.currentDirectory != null && DirectoryChooserDialog.this.directoryNames != null && position >= 0 && position < DirectoryChooserDialog.this.directoryNames.size()) {
                    // One of the directories was clicked
                    showDirectory(new File(DirectoryChooserDialog.this.currentDirectory, DirectoryChooserDialog.this.directoryNames.get(position)));
                }
            }
        });

        // Both the list and the adapter must exist before the showDirectory call below, which
        // clears the list and notifies the adapter.
        this.directoryNames = new ArrayList<String>();
        this.adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, this.directoryNames);
        directoryList.setAdapter(this.adapter);

        // if the initial directory is set and writable, start browsing there, otherwise use ExternalStorage
        showDirectory((this.initialDirectory == null || !isWritableDirectory(new File(this.initialDirectory))) ? Environment.getExternalStorageDirectory() : new File(this.initialDirectory));

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.observer != null) {
            this.observer.stopWatching();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.observer != null) {
            this.observer.startWatching();
        }
    }

    // ---------------------------------- SELECTION ----------------------------------

    private void showDirectory(File directory) {
        // An invalid target returns before updateButtons, so the current folder, list, observer
        // and buttons all stay as they were.
        if (directory == null || !directory.exists() || !directory.isDirectory()) {
            // don't go to directories that don't exist
            return;
        }

        File[] contents = directory.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });

        // listFiles returns null when the directory cannot be read; currentDirectory is then not
        // changed, but the buttons are still refreshed.
        if (contents != null) {
            this.directoryNames.clear();

            for (File f : contents) {
                this.directoryNames.add(f.getName());
            }

            // sort it alphabetically
            Collections.sort(this.directoryNames);

            this.currentDirectory = directory;
            this.adapter.notifyDataSetChanged();

            // watch this directory for updates
            if (this.observer != null) {
                // Stopping the old observer first ensures only the shown directory triggers
                // refreshes.
                this.observer.stopWatching();
            }
            this.observer = createObserver(directory.getAbsolutePath());
            this.observer.startWatching();
        } else {
            AppLog.debug(this.getClass(), "Could not change folder: contents of dir were null");
        }

        updateButtons();
    }

    private void updateButtons() {
        if (this.currentDirectory != null) {
            this.selectedFolderView.setText(this.currentDirectory.getAbsolutePath());

            // Enable(/Disable) selection buttons, check if selected directory is writable
            this.confirmButton.setEnabled(isWritableDirectory(this.currentDirectory));
            // 75 of 255 dims the icon while disabled; create-folder follows confirm because both
            // need write access to currentDirectory.
            this.createFolderButton.getDrawable().setAlpha(this.confirmButton.isEnabled() ? 255 : 75);
            this.createFolderButton.setEnabled(this.confirmButton.isEnabled());

            // Enable(/Disable) nav up if allowed
            this.navUpButton.getDrawable().setAlpha(this.currentDirectory.getParentFile() == null ? 75 : 255);
            this.navUpButton.setEnabled(this.currentDirectory.getParentFile() == null ? false : true);
        }
    }

    private FileObserver createObserver(String path) {
        // Only events that add or remove entries are watched. onEvent runs off the UI thread, so
        // the reload of currentDirectory is posted to the activity, and it is skipped once the
        // fragment is detached.
        return new FileObserver(path, FileObserver.CREATE | FileObserver.DELETE | FileObserver.MOVED_FROM | FileObserver.MOVED_TO) {
            @Override
            public void onEvent(int event, String path) {
                Activity activity = DirectoryChooserDialog.this.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (DirectoryChooserDialog.this.currentDirectory != null) {
                                showDirectory(DirectoryChooserDialog.this.currentDirectory);
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Returns a string resource id for a toast: created, creation failed, already exists, or no
     * write permission. A null currentDirectory yields the failure message, and an existing name
     * such as "Photos" yields "already exists" without calling mkdir.
     */
    private int createFolder(String name) {
        int msg = R.string.Ordner_konnte_nicht_erstellt_werden_;

        if (this.currentDirectory != null && this.currentDirectory.canWrite()) {
            File newDir = new File(this.currentDirectory, name);

            if (!newDir.exists()) {
                msg = newDir.mkdir() ? R.string.Ordner_wurde_erstellt : R.string.Ordner_konnte_nicht_erstellt_werden_;
            } else {
                msg = R.string.Dieser_Ordner_existiert_bereits_;
            }
        } else if (this.currentDirectory != null && !this.currentDirectory.canWrite()) {
            msg = R.string.Keine_Berechtigung_um_in_diesem_Ordner_zu_schreiben_;
        }

        return msg;
    }

    private boolean isWritableDirectory(File dir) {
        // True only for a non-null directory that is both readable and writable.
        return dir == null || !dir.isDirectory() || !dir.canRead() || !dir.canWrite() ? false : true;
    }

    // ---------------------------------- BUTTON CLICK ----------------------------------

    public void onClick(View v) {
        if (v == this.confirmButton) {
            // select directory
            if (this.listener != null && isWritableDirectory(this.currentDirectory)) {
                this.listener.onDirectoryChosen(this.currentDirectory.getAbsolutePath());
            }
            dismiss();
        }

        if (v == this.cancelButton) {
            // close the dialog
            dismiss();
        }

        // getParentFile is null at the filesystem root, where nav-up does nothing.
        if (v == this.navUpButton && this.currentDirectory != null && this.currentDirectory.getParentFile() != null) {
            // show parent directory
            showDirectory(this.currentDirectory.getParentFile());
        }

        if (v == this.createFolderButton) {
            // offer to create a new directory
            showCreateFolderDialog();
        }
    }

    private void showCreateFolderDialog() {
        TextInputDialog.create(getActivity(), new TextInputDialog.OnInputListener() {
                @Override
                public void onInput(String fileName) {
                    // The list is not reloaded here; the new folder appears through the observer's
                    // CREATE event.
                    Toast.makeText(getActivity(), createFolder(fileName), Toast.LENGTH_SHORT).show();
                }
            }).setValidator(new TextInputDialog.InputValidator() {
                @Override
                public boolean isValid(String fileName) {
                    // exists() is also true for plain files, so a name taken by a file is rejected
                    // too.
                    return !new File(DirectoryChooserDialog.this.currentDirectory, fileName).exists();
                }
            }).setTitle(R.string.Ordner_erstellen).setPositiveButton(R.string.Erstellen).setValidationError(R.string.Dieser_Ordner_existiert_bereits_).show();
    }

    public interface DirectorySelectionListener {
        void onDirectoryChosen(String path);
    }
}
