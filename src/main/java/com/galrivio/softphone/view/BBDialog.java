package com.galrivio.softphone.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrivio.softphone.R;

/**
 * The app's alert dialog: an optional title (with an optional image), a message or a link, and up
 * to two buttons. A button whose setter was never called stays hidden. The buttons do not close
 * the dialog by themselves; each listener gets the dialog and dismisses or cancels it (a button
 * set without a listener just dismisses it).
 */
public class BBDialog extends Dialog {

	public BBDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Every setter returns the builder, so calls can be chained. create() can be called again
	 * after more setters to build a new dialog from the current values.
	 */
	public static class Builder {
		private Context context;
		private CharSequence title;
		private int titleImage = 0;
		private ColorStateList titleColor;
		private CharSequence message;
		private ColorStateList messageColor;
		/** 0 keeps the gravity of the layout. */
		private int messageGravity = 0;
		private String url;
		private CharSequence positiveText;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = context.getText(title);
			return this;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		/**
		 * Drawable shown at the left of the title.
		 */
		public Builder setTitleImage(int drawableRes) {
			this.titleImage = drawableRes;
			return this;
		}

		public Builder setTitleColor(ColorStateList color) {
			this.titleColor = color;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getText(message);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setMessageColor(ColorStateList color) {
			this.messageColor = color;
			return this;
		}

		public Builder setMessageGravity(int gravity) {
			this.messageGravity = gravity;
			return this;
		}

		/**
		 * Shows the link as a clickable web address in place of the message.
		 */
		public Builder setUrl(String url) {
			this.url = url;
			return this;
		}

		public Builder setPositiveButton(int text,
				DialogInterface.OnClickListener listener) {
			this.positiveText = context.getText(text);
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text,
				DialogInterface.OnClickListener listener) {
			this.negativeText = context.getText(text);
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Text-ad variant: the message and the button labels come from the server as text.
		 */
		public Builder setMainMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMainPositiveButton(String text,
				DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setMainNegativeButton(String text,
				DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public BBDialog create() {
			final BBDialog dialog = new BBDialog(context, R.style.dialog);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.ui_bbdialog, null);

			TextView titleView = (TextView) layout
					.findViewById(R.id.ui_bbdialog_title);
			if (title == null && titleImage == 0) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setText(title);
				if (titleImage != 0) {
					titleView.setCompoundDrawablesWithIntrinsicBounds(titleImage,
							0, 0, 0);
				}
				if (titleColor != null) {
					titleView.setTextColor(titleColor);
				}
			}

			TextView messageView = (TextView) layout
					.findViewById(R.id.ui_bbdialog_message);
			TextView urlView = (TextView) layout
					.findViewById(R.id.ui_bbdialog_url);
			if (url != null) {
				messageView.setVisibility(View.GONE);
				urlView.setText(url);
			} else {
				urlView.setVisibility(View.GONE);
				if (message == null) {
					messageView.setVisibility(View.GONE);
				} else {
					messageView.setText(message);
				}
				if (messageColor != null) {
					messageView.setTextColor(messageColor);
				}
				if (messageGravity != 0) {
					messageView.setGravity(messageGravity);
				}
			}

			Button positive = (Button) layout
					.findViewById(R.id.ui_bbdialog_positive);
			setButton(dialog, positive, positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			Button negative = (Button) layout
					.findViewById(R.id.ui_bbdialog_negative);
			setButton(dialog, negative, negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);

			dialog.setContentView(layout);
			return dialog;
		}

		private void setButton(final BBDialog dialog, Button button,
				CharSequence text, final DialogInterface.OnClickListener listener,
				final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
