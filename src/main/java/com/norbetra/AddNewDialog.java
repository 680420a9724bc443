/*
 * Dialog fragment that lets the user type a new entry and submit it. The send button runs
 * sending(), which shows a toast and stops if the text is under 5 characters or the device is
 * offline. Otherwise an AsyncTask shows a reused progress dialog and posts the text through
 * LoadService.addNew in the background. Back on the UI thread it hides the progress and either
 * closes the dialog or shows the no-internet toast. The host activity must be a
 * BaseFragmentActivity, because activity() casts to it.
 */
package com.norbetra;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norbetra.json.LoadService;

public class AddNewDialog extends DialogFragment {
	TextView textView;
	private ProgressDialog progress;

	/**
	 * Passed unchanged to LoadService.addNew; nothing in this class assigns it.
	 */
	String type;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Norbetra_Light);

	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().setTitle("Yangisidan bormi?");
		View v = inflater.inflate(R.layout.add_new_dialog, null);
		v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		v.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				sending();
			}
		});

		textView = (TextView) v.findViewById(R.id.norbetra);

		return v;
	};

	void sending() {
		String string = textView.getText().toString();

		if (string != null && string.length() < 5) {
			Toast.makeText(getActivity(), "To`g`ri to`ldiring.",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (!activity().isOnline()) {
			Toast.makeText(getActivity(), R.string.no_internet,
					Toast.LENGTH_SHORT).show();

			return;
		}

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			boolean response = false;

			@Override
			protected void onPreExecute() {
				show();
			};

			@Override
			protected Void doInBackground(Void... params) {
				try {
					LoadService loadService = new LoadService();
					// Reads the TextView again on the background thread rather than reusing the
					// string checked in sending().
					response = loadService.addNew(type, textView.getText()
							.toString());
				} catch (Exception e) {
					response = false;
					// Any failure counts as not sent and is reported through the activity's event
					// method.
					activity().event(e);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				progress.dismiss();
				if (response) {
					dismiss();
					Toast.makeText(getActivity(), "Yuborildi.",
							Toast.LENGTH_SHORT).show();
				} else 
					Toast.makeText(getActivity(), R.string.no_internet,Toast.LENGTH_SHORT).show();
				
			};
		};

		task.execute();
	}

	void show() {
		// The progress dialog is created on the first send and only reshown on later sends.
		if (progress == null)
			progress = ProgressDialog.show(getActivity(), null, getActivity()
					.getResources().getString(R.string.sending), true);
		else
			progress.show();
	}

	BaseFragmentActivity activity() {
		return (BaseFragmentActivity) getActivity();
	}

}
