// Stand-in for the Herily dialog library: an AlertDialog built from what its Builder recorded.
package com.herily.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class HerilyAlertDialog extends AlertDialog {
	public HerilyAlertDialog(Context context) {
		super(context);
	}

	// AlertDialog.Builder.show() calls create() (virtual) then show(), so it is inherited.
	public static class Builder extends AlertDialog.Builder {
		private final Context context;
		private int titleId;
		private int messageId;
		private View view;
		private int positiveId;
		private DialogInterface.OnClickListener positive;
		private int negativeId;
		private DialogInterface.OnClickListener negative;

		public Builder(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public Builder setTitle(int titleId) {
			this.titleId = titleId;
			return this;
		}

		@Override
		public Builder setMessage(int messageId) {
			this.messageId = messageId;
			return this;
		}

		@Override
		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		@Override
		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			positiveId = textId;
			positive = listener;
			return this;
		}

		@Override
		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			negativeId = textId;
			negative = listener;
			return this;
		}

		/**
		 * Only the five settings recorded above reach the dialog. Inherited setters such as
		 * setCancelable, or setTitle with a CharSequence, have no effect here, unlike
		 * AlertDialog.Builder, whose create() applies them.
		 */
		@Override
		public HerilyAlertDialog create() {
			HerilyAlertDialog d = new HerilyAlertDialog(context);
			if (titleId != 0) {
				d.setTitle(context.getString(titleId));
			}
			if (messageId != 0) {
				d.setMessage(context.getString(messageId));
			}
			if (view != null) {
				d.setView(view);
			}
			if (positiveId != 0) {
				d.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(positiveId), positive);
			}
			if (negativeId != 0) {
				d.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(negativeId), negative);
			}
			return d;
		}
	}
}
