package com.belritix.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belritix.smartlib.R;

/**
 * A start-up question (terms, migration) shown floating or inside the host's container: a title,
 * a text and two answers. The answer closes the dialog and is reported to the host activity, an
 * OnDialogCallback, with the dialog's request code. Going back counts as the negative answer.
 */
abstract class StartDialog extends DialogFragment {

    /** Result codes of the positive answer (accept, migrate) and of the negative one (decline). */
    private static final int RESULT_YES = 3, RESULT_NO = 2;

    private boolean answered = false;

    protected abstract int request();

    protected abstract int title();

    protected abstract int text();

    protected abstract int yes();

    protected abstract int no();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_start, container, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(title());
        ((TextView) view.findViewById(R.id.tvText)).setText(text());
        Button bYes = (Button) view.findViewById(R.id.bYes);
        Button bNo = (Button) view.findViewById(R.id.bNo);
        bYes.setText(yes());
        bNo.setText(no());
        bYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(RESULT_YES);
            }
        });
        bNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(RESULT_NO);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        // Removed from the container by the back key before an answer: that is a "no".
        if (!answered && getActivity() != null && !getActivity().isChangingConfigurations()) {
            answered = true;
            report(RESULT_NO);
        }
        super.onDestroy();
    }

    private void answer(int resultCode) {
        if (answered)
            return;
        answered = true;
        if (isAdded())
            dismissAllowingStateLoss();
        report(resultCode);
    }

    private void report(int resultCode) {
        if (getActivity() instanceof OnDialogCallback)
            ((OnDialogCallback) getActivity()).onDialogResult(request(), resultCode);
    }
}
