/*
 * Dialog that steps through a poll read from the "poll_data" argument, rebuilding the radio
 * buttons for each question. A checked answer goes to the host activity through
 * OnAnswerSelectedListener, and setAnswerToQuestion records it and enables the button. The button
 * advances to the next question; on the last one it starts SendAnswersPollLoader with the question
 * ids and answers. onLoadFinished shows the outcome and closes the dialog.
 */
package org.lormetro.polarishtc.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.loaders.SendAnswersPollLoader;

/**
 * A session's poll, one question at a time. Each question holds its id and text followed by
 * id/text pairs of its answers. A picked answer goes to the activity, which hands it back through
 * the open session to {@link #setAnswerToQuestion}; after the last question the answers are sent.
 */
public class QuestionsPagerFragment extends DialogFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Boolean> {

    private static final int LOADER_SEND_ANSWERS = 0;

    /**
     * Each inner list holds the question id at 0 and its text at 1, followed by answer id and text
     * pairs.
     */
    private ArrayList<ArrayList<String>> mData;
    /**
     * Index i holds the chosen answer id for question i.
     */
    private final ArrayList<Integer> mAnswers = new ArrayList<Integer>();
    /**
     * Index into mData; it starts at 0 and only increases.
     */
    private int mCurrentQuestion;
    private TextView tvQuestion;
    private RadioGroup rgAnswers;
    private Button btnNext;
    private OnAnswerSelectedListener onAnswerSelected;

    public interface OnAnswerSelectedListener {
        void onAnswerSelected(int answerId);
    }

    public static QuestionsPagerFragment newInstance(String eventId, ArrayList<ArrayList<String>> data,
                                                     long sessionId) {
        QuestionsPagerFragment f = new QuestionsPagerFragment();
        Bundle arguments = new Bundle();
        arguments.putString("event_id", eventId);
        // The outer list is copied, so later changes to the caller's list of questions don't alter
        // the arguments; the inner lists are shared.
        arguments.putSerializable("poll_data", new ArrayList<ArrayList<String>>(data));
        arguments.putLong("session_id", sessionId);
        f.setArguments(arguments);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // OnAnswerSelectedListener.
        onAnswerSelected = (OnAnswerSelectedListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.questions_pager_fragment, container, false);
        tvQuestion = (TextView) v.findViewById(R.id.tv_question);
        rgAnswers = (RadioGroup) v.findViewById(R.id.rg_answers);
        btnNext = (Button) v.findViewById(R.id.btn_next_question);
        btnNext.setOnClickListener(this);
        rgAnswers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck in showQuestion reports View.NO_ID; skipping it keeps a cleared group
                // from reaching the activity as an answer.
                if (checkedId != View.NO_ID) {
                    onAnswerSelected.onAnswerSelected(checkedId);
                }
            }
        });
        mData = (ArrayList<ArrayList<String>>) getArguments().getSerializable("poll_data");
        showQuestion();
        return v;
    }

    private void showQuestion() {
        ArrayList<String> question = mData.get(mCurrentQuestion);
        tvQuestion.setText(question.get(1));
        rgAnswers.clearCheck();
        rgAnswers.removeAllViews();
        // ["7","Colour?","11","Red","12","Blue"] gives buttons 11 "Red" and 12 "Blue"; a trailing
        // unpaired element is skipped by i + 1 < size. The answer id becomes the view id, so
        // checkedId is the answer id.
        for (int i = 2; i + 1 < question.size(); i += 2) {
            RadioButton answer = new RadioButton(getActivity());
            answer.setId(Integer.parseInt(question.get(i)));
            answer.setText(question.get(i + 1));
            rgAnswers.addView(answer);
        }
        // The last question's button reads Send instead of Next.
        btnNext.setText(mCurrentQuestion == mData.size() - 1 ? R.string.send : R.string.next);
        // The button is enabled only once the current question has an answer.
        btnNext.setEnabled(mAnswers.size() > mCurrentQuestion);
    }

    public void setAnswerToQuestion(int answerId) {
        // Picking again on the same question replaces its answer. Otherwise the answer is
        // appended: because the button is enabled only after an answer, mAnswers.size() equals
        // mCurrentQuestion here, so the new answer lands at that index.
        if (mAnswers.size() > mCurrentQuestion) {
            mAnswers.set(mCurrentQuestion, answerId);
        } else {
            mAnswers.add(answerId);
        }
        btnNext.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // With three questions, taps at index 0 and 1 advance, and a tap at index 2 sends.
        if (mCurrentQuestion < mData.size() - 1) {
            mCurrentQuestion++;
            showQuestion();
        } else {
            // Disabled so that a second tap cannot start another send while this one runs.
            v.setEnabled(false);
            // restartLoader drops any earlier loader with this id, and forceLoad starts the new
            // one at once.
            getLoaderManager().restartLoader(LOADER_SEND_ANSWERS, null, this).forceLoad();
        }
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle bundle) {
        // The ids follow mData order, so position i matches the answer at position i of mAnswers.
        ArrayList<Integer> questionIds = new ArrayList<Integer>();
        for (ArrayList<String> question : mData) {
            questionIds.add(Integer.parseInt(question.get(0)));
        }
        return new SendAnswersPollLoader(getActivity(), getArguments().getString("event_id"),
                questionIds, mAnswers, getArguments().getLong("session_id"));
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, final Boolean sent) {
        // Dismissing is a fragment transaction, which cannot run inside onLoadFinished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), sent ? R.string.poll_sent : R.string.error_server_try_later,
                        Toast.LENGTH_SHORT).show();
                // Runs after the posted delay, together with the toast reporting whether the
                // answers were sent.
                dismiss();
            }
        });
    }

    /**
     * The fragment keeps nothing from the loader, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
    }
}
