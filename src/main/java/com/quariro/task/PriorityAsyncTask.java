package com.quariro.task;

import android.os.AsyncTask;

/**
 * The life cycle of android.os.AsyncTask, which its subclasses override.
 */
public abstract class PriorityAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
