package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import de.mirorix.application.AppSettings;
import de.mirorix.application.PermissionRequester;
import de.mirorix.fragments.AssetFragment;
import de.mirorix.helpers.AssetUtils;
import de.mirorix.helpers.BasePageClient;
import de.mirorix.helpers.FileUtils;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.navigation2.FragmentContainerActivity;
import de.mirorix.tools.AltitudeCollectorActivity;

import com.zendelix.framework.result.ActivityResults;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class AssetViewActivity extends FragmentContainerActivity implements BasePageClient.TitleListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(IntentHeaderHelper.headerText(this));

        if(savedInstanceState == null) {
            AssetFragment fragment = new AssetFragment();
            fragment.setArguments(buildArguments(getIntent()));
            showFragment(fragment);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        // Home steps back through the asset history only when there is history; otherwise default
        // handling applies.
        if(isHomeItem(item) && hasHistory()) {
            onReadTerms();
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // Only the release of Back is consumed, and only when history exists, so the default back
        // action does not also run; all other events, including the press, go to super.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if(hasHistory()) {
                onReadTerms();
                handled = true;
            }
        }

        if(!handled) {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    @Override
    public void onTitleChanged(String title) {
        boolean handled = false;

        // A file URI is resolved to a localized asset path. If none is found, handled stays false
        // and the later checks still apply, ending in the web view.
        if(FileUtils.isFileUri(title)) {
            String filename = FileUtils.stripFileScheme(title);
            String path = AssetUtils.findLocalizedMedia(this, filename);

            if(path != null) {
                pushAsset(path);
                handled = true;
            }
        } else if(getIntent().hasExtra("resultUrl")) {
            String resultUrl = getIntent().getStringExtra("resultUrl");

            if(resultUrl != null && title.startsWith(resultUrl)) {
                ActivityResults.setResultOk(this);
                finish();
                handled = true;
            }
            // check special url continue://collector
        }
        // Reached only when neither earlier branch handled the title, and only if the altitude
        // collector is enabled in the settings.
        if (!handled && title.equals("continue://collector") && AppSettings.hasAltitudeCollector()) {
            PermissionRequester.OnFinishedListener finishedListener = new PermissionRequester.OnFinishedListener() {
                @Override
                public void onFinished() {
                    Intent intent = new Intent(AssetViewActivity.this, AltitudeCollectorActivity.class);
                    intent.putExtra("headerKey", AppSettings.getAltitudeCollectorUrl());
                    intent.putExtra("altitudeSum", AppSettings.getAltitudeCollectorIndex());
                    startActivity(intent);
                }
            };

            // The collector screen is started from the listener's onFinished callback, after the
            // location permission request.
            requestPermissions(PermissionRequester.Permission.LOCATION, finishedListener);
            handled = true;
        }

        if(!handled) {
            Intent intent = new Intent(this, WebViewActivity.class);
            IntentHeaderHelper.putHeaderText(intent, IntentHeaderHelper.headerText(this));
            intent.putExtra("hideNavigationBar", true);

            // If decoding fails, the stack trace is printed and the web view starts without a
            // "url" extra.
            try {
                intent.putExtra("url", URLDecoder.decode(title, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }

            startActivity(intent);
        }
    }

    protected Bundle buildArguments(Intent i) {
        Bundle args = new Bundle();

        // Only "assetPath" is passed to the fragment; without it the bundle is empty.
        if(i.hasExtra("assetPath")) {
            args.putString("assetPath", getIntent().getStringExtra("assetPath"));
        }

        return args;
    }

    private void pushAsset(String assetPath) {
        Intent intent = new Intent(this, AssetViewActivity.class);
        IntentHeaderHelper.putHeaderText(intent, IntentHeaderHelper.headerText(this));
        intent.putExtra("assetPath", assetPath);

        ArrayList<String> paths;
        if(getIntent().hasExtra("historyAssetPaths")) {
            paths = getIntent().getStringArrayListExtra("historyAssetPaths");
        } else {
            paths = new ArrayList<>();
        }

        // The current page's path is appended to the history. On page b with history [a],
        // following a link to c starts c with history [a, b].
        paths.add(getIntent().getStringExtra("assetPath"));
        intent.putStringArrayListExtra("historyAssetPaths", paths);
        // resultUrl is carried forward so a deeper page can still end the whole flow with an OK
        // result.
        intent.putExtra("resultUrl", getIntent().getStringExtra("resultUrl"));
        // FORWARD_RESULT passes the result target on to the new instance, and CLEAR_TOP keeps the
        // task from growing into a stack of asset screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void onReadTerms() {
        Intent intent = new Intent(this, AssetViewActivity.class);
        IntentHeaderHelper.putHeaderText(intent, IntentHeaderHelper.headerText(this));

        ArrayList<String> paths = getIntent().getStringArrayListExtra("historyAssetPaths");
        // Pops the last entry: on c with history [a, b], this starts b with history [a]. Callers
        // check hasHistory first, because an empty or missing list would fail here.
        String back = paths.get(paths.size() - 1);
        intent.putExtra("assetPath", back);
        paths.remove(paths.size() - 1);
        intent.putStringArrayListExtra("historyAssetPaths", paths);
        intent.putExtra("resultUrl", getIntent().getStringExtra("resultUrl"));
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private boolean hasHistory() {
        ArrayList<String> paths = getIntent().getStringArrayListExtra("historyAssetPaths");
        // History exists only for a present, non-empty list; on the first page the extra is
        // missing.
        return (paths != null && paths.size() > 0);
    }
}
