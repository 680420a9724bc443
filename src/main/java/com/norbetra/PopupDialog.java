/*
 * Lets the user open one category's list in SORT_SANA or SORT_RATE order from two buttons. The
 * choice starts NodeActivity with the category and sort extras, then the dialog closes itself. The
 * fields default to the TYPE_LATIFA category and can be set before show; text serves only as the
 * prefix of the analytics label.
 */
package com.norbetra;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class PopupDialog extends DialogFragment implements View.OnClickListener, Const {

    int type = TYPE_LATIFA;
    String text = _TYPE_LATIFA;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Norbetra_Light);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is set, so it is done here on the
        // freshly built dialog.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.popular_new_dialog, null);
        v.findViewById(R.id.news_button).setOnClickListener(this);
        v.findViewById(R.id.popular_button).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_button:
                startActivity(new Intent(getActivity(), NodeActivity.class)
                        .putExtra(TYPE, type)
                        .putExtra(SORTING, SORT_SANA));

                // The label is text with -SORT_SANA appended, so each category and sort choice
                // gets its own label.
                activity().event("BUTTON_SELECT", "click", text + "-SORT_SANA", 0L);

                break;

            case R.id.popular_button:
                startActivity(new Intent(getActivity(), NodeActivity.class)
                        .putExtra(TYPE, type)
                        .putExtra(SORTING, SORT_RATE));

                activity().event("BUTTON_SELECT", "click", text + "-SORT_RATE", 0L);

                break;
        }
        // Dismisses after either button, and also after a click on any other view that uses this
        // listener.
        dismiss();
    }



    /**
     * onClick calls event on the result, so this dialog must be shown from a BaseFragmentActivity.
     */
    BaseFragmentActivity activity() {
        return (BaseFragmentActivity) getActivity();
    }
}
