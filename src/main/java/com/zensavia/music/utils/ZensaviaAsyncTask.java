package com.zensavia.music.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zensavia.music.activity.MainActivity;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.musice.R;

/**
 * 异步任务封装
 * <p>
 * doInBackground(Params) runs on a pool thread and takes the single param given to
 * ZensaviaAsyncTaskManager.executeAsyncTask (null when none is given). Its result, or the exception
 * it threw, is handed to onPostExecute on the UI thread, which hides the loading indicator and then
 * calls doOnSuccess or doOnException, and doOnFinally last. A cancelled task calls none of them.
 * <p>
 * Loading is shown through the LoadingHolder when one is given or the context is one, otherwise
 * through a ProgressDialog. The (Context) constructor shows loading.
 */
public abstract class ZensaviaAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Object> {

    private Context mTaskContext;

    private boolean mTaskShowLoading;

    private LoadingHolder mTaskLoadingHolder;

    private ProgressDialog mTaskProgressDialog;

    /**
     * True while this task holds the holder's loading indicator.
     */
    private boolean mTaskHolderLoading;

    public ZensaviaAsyncTask(Context context) {
        this(context, true, null);
    }

    public ZensaviaAsyncTask(Context context, boolean showLoading) {
        this(context, showLoading, null);
    }

    /**
     * @param holder shows and hides the loading; when null the context does if it is a LoadingHolder,
     *               else a ProgressDialog is used
     */
    public ZensaviaAsyncTask(Context context, boolean showLoading, LoadingHolder holder) {
        mTaskContext = context;
        mTaskShowLoading = showLoading;
        mTaskLoadingHolder = holder == null && context instanceof LoadingHolder ? (LoadingHolder) context : holder;
    }

    /**
     * Runs on a pool thread. Any exception thrown here is passed to doOnException.
     */
    protected abstract Result doInBackground(Params param)
            throws ConnectionException, InvalidNetworkException, ResponseErrorException;

    protected abstract void doOnSuccess(Result result);

    /**
     * The default handling: a ResponseErrorException shows its msg in a dialog, a connection or
     * network error shows the offline message. Returns true when the exception is handled; when
     * an override returns false the default handling is applied afterwards.
     */
    protected boolean doOnException(Exception ex) {
        showTaskException(ex);
        return true;
    }

    /**
     * Called after doOnSuccess or doOnException. The loading indicator is already hidden here.
     */
    protected void doOnFinally() {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mTaskShowLoading) {
            showTaskLoading();
        }
    }

    @Override
    protected final Object doInBackground(Params... params) {
        try {
            return doInBackground(params != null && params.length > 0 ? params[0] : null);
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        ZensaviaAsyncTaskManager.removeAsyncTask(this);
        // Hidden before the callbacks, so a task started from doOnSuccess keeps its own loading.
        hideTaskLoading();
        try {
            if (result instanceof Exception) {
                Exception ex = (Exception) result;
                if (!doOnException(ex)) {
                    showTaskException(ex);
                }
            } else {
                doOnSuccess((Result) result);
            }
        } finally {
            doOnFinally();
        }
    }

    @Override
    protected void onCancelled(Object result) {
        super.onCancelled(result);
        ZensaviaAsyncTaskManager.removeAsyncTask(this);
        // A page's own loading view goes with the page; the overlay of the activity the task was
        // started from outlives the page that cancelled it, so it goes with the task.
        if (mTaskLoadingHolder == mTaskContext) {
            hideTaskLoading();
        } else {
            dismissTaskProgressDialog();
        }
    }

    /**
     * Starts the task on the shared thread pool, so several tasks run at once.
     */
    @SuppressWarnings("unchecked")
    void executeOnPool(Params param) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
    }

    /**
     * Hides whatever loading indicator this task is showing.
     */
    void releaseTaskLoading() {
        hideTaskLoading();
    }

    private void showTaskLoading() {
        if (mTaskLoadingHolder != null) {
            mTaskLoadingHolder.showLoading();
            mTaskHolderLoading = true;
        } else if (mTaskContext instanceof Activity && !((Activity) mTaskContext).isFinishing()) {
            mTaskProgressDialog = new ProgressDialog(mTaskContext);
            mTaskProgressDialog.setCancelable(false);
            mTaskProgressDialog.setCanceledOnTouchOutside(false);
            mTaskProgressDialog.show();
        }
    }

    private void hideTaskLoading() {
        if (mTaskHolderLoading) {
            mTaskHolderLoading = false;
            mTaskLoadingHolder.hidLoading();
        }
        dismissTaskProgressDialog();
    }

    private void dismissTaskProgressDialog() {
        if (mTaskProgressDialog != null) {
            if (mTaskProgressDialog.isShowing()) {
                mTaskProgressDialog.dismiss();
            }
            mTaskProgressDialog = null;
        }
    }

    private void showTaskException(Exception ex) {
        if (mTaskContext == null) {
            return;
        }
        if (ex instanceof ResponseErrorException) {
            if (mTaskContext instanceof Activity && !((Activity) mTaskContext).isFinishing()) {
                ItemUtils.createDialog(mTaskContext, ((ResponseErrorException) ex).getMsg()).show();
            }
        } else if (ex instanceof ConnectionException || ex instanceof InvalidNetworkException) {
            String msg = mTaskContext.getString(R.string.internet_connection_appears_to_be_offline);
            if (mTaskContext instanceof MainActivity) {
                ((MainActivity) mTaskContext).showResponseBanner(msg);
            } else {
                Toast.makeText(mTaskContext, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows and hides the loading of a task in place of the ProgressDialog.
     */
    public interface LoadingHolder {
        void showLoading();

        void hidLoading();
    }
}
