/*
 * A dialog without a window title that uses its own layout. setTitle writes into the layout's
 * title view. Each button passes the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to a standard
 * DialogInterface listener.
 */
package com.brarolia.shb.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolia.shb.R;

/**
 * A dialog asking for one line of text. Its buttons call their listeners and leave closing to
 * them.
 */
public class InputTextDialog extends Dialog {

	private final TextView title;
	private final EditText text;

	public InputTextDialog(Context context) {
		super(context);
		// Must run before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_input_text);
		title = (TextView) findViewById(R.id.input_dialog_title);
		text = (EditText) findViewById(R.id.input_dialog_text);
	}

	public EditText getTextView() {
		return text;
	}

	/**
	 * Overrides Dialog.setTitle so the text goes into the layout's view, as the window has no
	 * title bar.
	 */
	@Override
	public void setTitle(CharSequence title) {
		this.title.setText(title);
	}

	public void setPositiveButtonListener(DialogInterface.OnClickListener listener) {
		setButtonListener(R.id.input_dialog_ok, listener, BUTTON_POSITIVE);
	}

	public void setNegativeButtonListener(DialogInterface.OnClickListener listener) {
		setButtonListener(R.id.input_dialog_cancel, listener, BUTTON_NEGATIVE);
	}

	/**
	 * The listener must not be null; it is only called when the button is clicked, and nothing
	 * dismisses the dialog afterwards.
	 */
	private void setButtonListener(int id, final DialogInterface.OnClickListener listener, final int which) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(InputTextDialog.this, which);
			}
		});
	}
}
