/*
 * Reuses CommentDialogFragment's view, its etComment field and its handling of the Register
 * result, and changes only two things: the header text and which loader sends the text. The
 * session id travels in the arguments from newInstance to onCreateLoader.
 */
package org.lormetro.polarishtc.fragment.dialog;

import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.loaders.BaseDataLoader.Register;
import org.lormetro.polarishtc.data.loaders.SendQuestionLoader;

/**
 * Sends a question to a session's speaker, then reports the outcome as a comment does.
 */
public class QuestionDialogFragment extends CommentDialogFragment {

    public static QuestionDialogFragment newInstance(long sessionId) {
        QuestionDialogFragment f = new QuestionDialogFragment();
        Bundle arguments = new Bundle();
        // The key must match the one read in onCreateLoader.
        arguments.putLong("session_id", sessionId);
        f.setArguments(arguments);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) v.findViewById(R.id.tv_comment_header)).setText(R.string.ask_question);
        return v;
    }

    @Override
    public Loader<Register> onCreateLoader(int id, Bundle bundle) {
        // The question text is read from etComment when the loader is created, so it holds
        // whatever was typed at that moment.
        return new SendQuestionLoader(getActivity(), etComment.getText().toString(),
                getArguments().getLong("session_id"));
    }
}
