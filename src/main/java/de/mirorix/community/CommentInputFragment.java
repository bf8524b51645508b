/*
 * Reads the comment from the arguments once in onCreate and fills the text field and rating bar
 * from it on first creation; after recreation the platform restores both widgets. getComment
 * writes the widgets back into the object read from the arguments, so the host receives that
 * comment changed in place. The host must implement FilterView. The listener is cleared on detach,
 * so a click after that does nothing.
 */
package de.mirorix.community;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import com.zendelix.eggental.R;
import com.zendelix.framework.views.InflatedView;

/**
 * Input for a comment and rating of the object in the "newcomment" argument; sending hands the
 * filled comment to the host FilterView (onFilterChanged).
 */
public class CommentInputFragment extends Fragment {

    private FilterView listener;
    /**
     * Read from the arguments in onCreate and updated in place by getComment.
     */
    private ConditionUpdate comment;
    private EditText descriptionEdit;
    private RatingBar assessmentBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (FilterView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FilterView");
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments; without a bundle this line throws a
        // NullPointerException.
        comment = getArguments().getParcelable("newcomment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        InflatedView view = InflatedView.inflate(R.layout.community_commentinput_fragment, inflater, container);
        descriptionEdit = view.findEditText(R.id.comment_description_edit);
        assessmentBar = view.findView(R.id.comment_assessment);

        // On recreation the widgets keep their restored input instead of being reset to the stored
        // comment.
        if (savedInstanceState == null) {
            descriptionEdit.setText(comment.getDescription());
            assessmentBar.setRating(comment.getAssessment());
        }

        view.findView(R.id.comment_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getComment runs at click time, so the comment that is sent holds the current
                    // input.
                    listener.onFilterChanged(getComment());
                }
            }
        });
        return view.getView();
    }

    /**
     * The comment with the current input; before the view exists, the comment as passed in.
     */
    public ConditionUpdate getComment() {
        // descriptionEdit and assessmentBar are set together in onCreateView, so checking one is
        // enough.
        if (descriptionEdit != null) {
            comment.setDescription(descriptionEdit.getText().toString());
            // The cast drops half stars: a rating of 3.5 is stored as 3.
            comment.setAssessment((int) assessmentBar.getRating());
        }
        return comment;
    }
}
