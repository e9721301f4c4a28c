/*
 * Wraps a PriorityAsyncTask so that a ProgressDialog is built and shown before the task runs and
 * dismissed after it finishes or is cancelled. The final lifecycle overrides manage the dialog and
 * forward to the overloads that take the dialog, which subclasses override instead. The
 * progressDialog field is only assigned in onPreExecute, so the post, cancel and progress
 * callbacks depend on that having run first.
 */
package com.quariro.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quariro.task.PriorityAsyncTask;

/** Android - AsyncTask with progress dialog */
public abstract class ProgressDialogAsyncTask<Params, Progress, Result> extends
		PriorityAsyncTask<Params, Progress, Result> {

	private Boolean cancelable;
	private Integer progressStyle;
	private Context context;
	private String message;
	protected ProgressDialog progressDialog;

	public ProgressDialogAsyncTask(Context context, String message) {
		this.context = context;
		this.message = message;
		this.cancelable = true;
		this.progressStyle = ProgressDialog.STYLE_SPINNER;
	}

	public ProgressDialogAsyncTask(Context context, String message,
			Boolean cancelable, Integer progressStyle) {
		this.context = context;
		this.message = message;
		this.cancelable = cancelable;
		this.progressStyle = progressStyle;
	}

	protected void onPreExecute(ProgressDialog progressDialog) {}

	protected void onPostExecute(ProgressDialog progressDialog, Result result) {}

	protected void onCancelled(ProgressDialog progressDialog) {}

	protected void onProgressUpdate(ProgressDialog progressDialog,
			Progress... values) {}

	@Override
	protected final void onCancelled() {
		// The subclass hook runs before dismissal, so it still sees the dialog as shown.
		onCancelled(progressDialog);
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		onPostExecute(progressDialog, result);
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected final void onPreExecute() {
		// A fresh dialog is created on each execution, which replaces any earlier reference.
		progressDialog = new ProgressDialog(context);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(cancelable);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(progressStyle);
		// A cancel listener is attached only when cancelable is true, so dismissing the dialog by
		// back press requests cancellation of this task with cancel(true).
		if (cancelable) {
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					ProgressDialogAsyncTask.this.cancel(true);
				}
			});
		}
		progressDialog.show();
		// The subclass hook runs after show, so it can adjust a visible dialog.
		onPreExecute(progressDialog);
	}

	@Override
	protected final void onProgressUpdate(Progress... values) {
		onProgressUpdate(progressDialog, values);
	}

	@Override
	protected Result doInBackground(Params... params) {
		// Returns null unless a subclass overrides it.
		return null;
	}
}
