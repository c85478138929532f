/*
 * Downloads a file on an AsyncTask and hands it to the package installer. download passes the url
 * and a file name, and the file is written under getFilesDir. Progress reaches the listener on the
 * UI thread: 0 when the response arrives, at most one report for each whole-percent step, and a
 * closing 1 when any report was made, followed by either onDownloadFailed or install. The listener
 * is called without a null check, so setOnDownloadListener has to come before download.
 */
package co.briberix.pockets.patch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an application package into the app's files folder, reporting progress as a
 * fraction (0 at the start, 1 at the end), then hands it to the package installer.
 */
public class WnApplicationPatcher {

    public interface OnDownloadListener {
        void onDownloadStateChanged(float progress, float total);
        void onDownloadFailed();
    }

    protected Activity mActivity;
    private OnDownloadListener mListener;

    public WnApplicationPatcher(Activity activity) {
        mActivity = activity;
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        mListener = listener;
    }

    protected void download(String url, String fileName) {
        new DownloadTask().execute(url, fileName);
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT <= 22) {
            uri = Uri.fromFile(file);
        } else {
            // The authority is the package name plus ".provider"; getUriForFile throws
            // IllegalArgumentException if the file lies outside the paths that provider exposes.
            uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mActivity.startActivity(intent);
    }

    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    // values published: {progress, total bytes}
    private class DownloadTask extends AsyncTask<String, Float, File> {
        private boolean mStarted = false;
        private float mTotal = 0;

        @Override
        protected File doInBackground(String... params) {
            // params[0] is the url and params[1] the file name. An existing file of that name is
            // truncated once the stream opens.
            File file = new File(mActivity.getFilesDir(), params[1]);
            HttpURLConnection conn = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                conn = (HttpURLConnection) new URL(params[0]).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);
                // A non-200 response returns before any progress is published, so the listener
                // gets only onDownloadFailed.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return null;

                // getContentLength returns -1 when the size is unknown; the total is then -1 and
                // only the first report, 0, is published.
                float total = conn.getContentLength();
                publishProgress(0f, total);
                in = conn.getInputStream();
                out = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                long done = 0;
                int percent = 0, n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // one report per whole percent; no fraction when the size is unknown
                    if (total > 0 && (int) (done * 100 / total) > percent) {
                        percent = (int) (done * 100 / total);
                        publishProgress(percent / 100f, total);
                    }
                }
                // Closed here so the file is complete before it is returned for install; the
                // closes in finally then run again on closed streams.
                out.close();
                in.close();
                return file;
            } catch (IOException e) {
                Log.e("devlog", e.toString());
                // out is non-null only once the file was opened, so only a partly written file is
                // deleted; a failure while connecting leaves any older file alone.
                if (out != null) {
                    closeQuietly(out);
                    file.delete();
                }
                return null;
            } finally {
                closeQuietly(out);
                closeQuietly(in);
                if (conn != null)
                    conn.disconnect();
            }
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            // mStarted tells onPostExecute that a 0 was delivered and must be closed with a 1.
            mStarted = true;
            mTotal = values[1];
            mListener.onDownloadStateChanged(values[0], values[1]);
        }

        @Override
        protected void onPostExecute(File file) {
            // 1 closes what 0 opened, on success and on failure alike
            if (mStarted)
                mListener.onDownloadStateChanged(1f, mTotal);

            if (file == null) {
                mListener.onDownloadFailed();
                return;
            }
            install(file);
        }
    }
}
