/*
 * Builds a one-button AlertDialog through Builder. setConfig stores the kind of dialog and its
 * text, and create makes the dialog through the private constructor. The listener reads update and
 * url from the Builder when clicked, not when created. So a later setConfig on the same Builder
 * changes what an existing dialog's button does, but not its title, message or label.
 */
package com.obdelix.game.lib.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * A notice or update dialog with a title, a message and one button. The update dialog's button
 * opens the download url in the browser; the notice dialog's button closes it.
 */
public class InitDialog extends AlertDialog {

	private InitDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;
		private boolean update;
		private String title;
		private String message;
		private String url;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setConfig(boolean update, String title, String message, String url) {
			this.update = update;
			this.title = title;
			this.message = message;
			this.url = url;
			return this;
		}

		public InitDialog create() {
			InitDialog dialog = new InitDialog(context);
			dialog.setTitle(title);
			dialog.setMessage(message);
			dialog.setButton(BUTTON_POSITIVE, update ? "立即更新" : "确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							if (update) {
								// FLAG_ACTIVITY_NEW_TASK lets the browser start from a context
								// that need not be an Activity, such as the application context.
								context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
							}
							d.dismiss();
						}
					});
			return dialog;
		}
	}
}
