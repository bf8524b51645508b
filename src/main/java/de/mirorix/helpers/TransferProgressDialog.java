/*
 * A non-cancelable progress dialog for a transfer. It shows a message, a percent, a byte count and
 * up to three part labels. setTotal stores the expected size, and each updateProgress call stores
 * the transferred amount, writes both as formatted sizes, and recomputes the percent for the
 * primary or secondary bar.
 */
package de.mirorix.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendelix.eggental.R;

import de.mirorix.application.MyApplication;
import de.mirorix.format.FormatterFactory;

public class TransferProgressDialog extends AlertDialog {
    private TextView messageView;
    private TextView percentView;
    private TextView bytesView;
    private ProgressBar progressBar;
    private ProgressBar smallProgressBar;

    private CheckedTextView part1View;
    private CheckedTextView part2View;
    private CheckedTextView part3View;

    private int percent = 0;
    /**
     * Stays 0 until setTotal is called, and while it is 0 the percent is not recomputed.
     */
    private long total = 0;
    private long transferred = 0;

    public TransferProgressDialog(Context context, String text, boolean showParts) {
        super(context);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mInflater.inflate(R.layout.custom_dialog, null);

        messageView = (TextView) mView.findViewById(R.id.dialogMessage);
        messageView.setText(text);

        progressBar = (ProgressBar) mView.findViewById(R.id.dialogProgressBar);
        smallProgressBar = (ProgressBar) mView.findViewById(R.id.dialogProgressBarSmall);

        percentView = (TextView) mView.findViewById(R.id.dialogPercent);
        percentView.setText("0 %");

        bytesView = (TextView) mView.findViewById(R.id.dialogBytes);
        bytesView.setText(MyApplication.getResourceString(R.string.Initialisiere___));

        part1View = (CheckedTextView) mView.findViewById(R.id.dialogPart01);
        part2View = (CheckedTextView) mView.findViewById(R.id.dialogPart02);
        part3View = (CheckedTextView) mView.findViewById(R.id.dialogPart03);

        // The part labels copy the byte text's colours, and only the first one is made bold.
        if (showParts) {

            part1View.setVisibility(View.VISIBLE);
            part1View.setTextColor(bytesView.getTextColors());
            part1View.setTypeface(null, Typeface.BOLD);

            part2View.setVisibility(View.VISIBLE);
            part2View.setTextColor(bytesView.getTextColors());

            part3View.setVisibility(View.VISIBLE);
            part3View.setTextColor(bytesView.getTextColors());
        }

        setView(mView);
        setCancelable(false);
    }

    public TextView getMessageView() {
        return messageView;
    }

    /**
     * setTotal should come first, or total is 0 in both the size text and the percent.
     */
    public void updateProgress(long newTransferred, int progressBarId) {
        transferred = newTransferred;
        String bytes = FormatterFactory.getInstance(getContext()).fileSize().of(transferred).append(total).format();
        bytesView.setText(bytes);

        refreshPercent(progressBarId);
    }

    // progressBarId 1 updates the primary progress, any other value the secondary one
    private void refreshPercent(int progressBarId) {
        // A zero total skips the division and shows the last computed percent, which starts at 0.
        // For example, 512 of 2048 gives 25.0, and then 25.
        if (total != 0) {

            double decPercent = transferred * 100.0 / total;
            percent = Tile2.roundToInt(decPercent);

            percentView.setText(Integer.toString(percent) + " %");

        } else {
            percentView.setText(Integer.toString(percent) + " %");
        }

        // Only the primary bar is updated by id 1, and any other id updates the secondary
        // progress.
        if (progressBarId == 1) {
            progressBar.setProgress(percent);
        } else {
            progressBar.setSecondaryProgress(percent);
        }
    }

    public void setTotal(long total) {
        // Does not refresh the views, so the new total shows up only at the next updateProgress.
        this.total = total;
    }

    public void reset() {
        // Sets the transferred amount to 0 on the primary bar. With a total of 0, the previously
        // computed percent stays on screen.
        long transferred = 0;
        updateProgress(transferred, 1);
    }

}
