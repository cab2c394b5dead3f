/*
 * Runs a caller-supplied job off the UI thread and delivers its map result, tagged with a task
 * number, to a listener on the UI thread. execute(int, ...) stores the job, listener and number in
 * fields before starting the task, so doInBackground sees them. As an Observer, the task cancels
 * itself when notified while it is running.
 */
package com.garrobex.xutils3lib.tools;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.garrobex.xutils3lib.base.ServerCallBackListener;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**AsyncTask 线程控制器
 */
@SuppressLint("NewApi")
public class AsyncTaskControl extends AsyncTask<Void, Integer, Map<String, ?>> implements Observer {

    /** 当前任务ID */
    private int taskNo;
    private ServerCallBackListener _uiCallback;
    private IDodingBack _doingBack;

    @Override
    protected Map<String, ?> doInBackground(Void... arg0) {
        Map<String, ?> map = null;
        if (_doingBack != null) {
            // Without a job the result is null, and the listener still receives that null.
            map = _doingBack.doingback();
        }
        return map;
    }

    /**
     * Runs on the UI thread before doInBackground(Params...).
     * @see AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Map<String, ?> result) {
        try {
            if (_uiCallback != null) {
                // taskNo is passed back so one listener can tell several tasks apart; any
                // exception thrown by the listener is printed and swallowed.
                _uiCallback.updateUI(taskNo, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    /**
     * An AsyncTask instance can be started only once, so each job needs a new AsyncTaskControl.
     */
    public void execute(int taskNo, IDodingBack doingBack, ServerCallBackListener uiCallBack) {
        this.taskNo = taskNo;
        _doingBack = doingBack;
        _uiCallback = uiCallBack;

        // From API 11 the shared pool executor is passed so this task runs in parallel with other
        // AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            this.execute();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (this.getStatus() == Status.RUNNING) {
            // cancel(true) may interrupt the worker thread, and a cancelled AsyncTask skips
            // onPostExecute, so the listener is not called.
            this.cancel(true);
        }
    }

    /** 接口，含DoingBack函数
     */
    public interface IDodingBack {
        Map<String, ?> doingback();
    }

}
