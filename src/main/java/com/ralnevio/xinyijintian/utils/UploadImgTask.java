/*
 * Follows AsyncTask's pattern. doInBackground streams the file as the raw request body to the
 * backend's upload address, publishes progress as it goes and returns the reply text. AsyncTask
 * then calls onProgressUpdate and onPostExecute on the main thread, and these forward to the
 * abstract callbacks. The task and image entities are only stored and read back here.
 */
package com.ralnevio.xinyijintian.utils;

import android.net.Uri;
import android.os.AsyncTask;

import com.ralnevio.xinyijintian.core.http.HttpConfig;
import com.ralnevio.xinyijintian.core.utils.OLog;
import com.ralnevio.xinyijintian.data.entity.TaskInfoEntity;
import com.ralnevio.xinyijintian.data.entity.UploadImgEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one picture of a task: params are the local file, its path on the server and its
 * thumbnail's path there. Progress goes to onUploadProgress in percent, the backend's code ("1"
 * when stored, null when the request failed) to onUploadResult.
 */
public abstract class UploadImgTask extends AsyncTask<String, Integer, String> {

    private static final int CHUNK = 4096;
    private UploadImgEntity imgEntity;
    private TaskInfoEntity taskEntity;

    public abstract void onUploadProgress(Integer process);

    public abstract void onUploadResult(String code);

    @Override
    protected String doInBackground(String... params) {
        File file = new File(params[0]);
        // The Uri builder percent-encodes both server paths as query values.
        String address = Uri.parse(HttpConfig.getServerUrl() + "upload").buildUpon()
                .appendQueryParameter("pic", params[1])
                .appendQueryParameter("thumb", params[2]).build().toString();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // Fixed-length streaming sends the body as it is written, instead of buffering the
            // whole file in memory first.
            connection.setFixedLengthStreamingMode(file.length());
            byte[] buffer = new byte[CHUNK];
            long sent = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                for (int n; (n = in.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                    sent += n;
                    // Computes the percent in long arithmetic. For a 10000-byte file, one
                    // 4096-byte chunk gives 40 and the last chunk gives 100. An empty file sends
                    // nothing and publishes no progress, so there is no division by zero.
                    publishProgress((int) (sent * 100 / file.length()));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream code = new ByteArrayOutputStream();
                for (int n; (n = in.read(buffer)) > 0;) {
                    code.write(buffer, 0, n);
                }
                // Trimmed so that surrounding whitespace does not hide the code; for example,
                // "1\n" becomes "1".
                return code.toString("UTF-8").trim();
            }
        } catch (Exception e) {
            OLog.log("UploadImgTask", "upload of " + params[0] + " failed: " + e);
            // Any failure, including an HTTP error status that makes getInputStream throw, yields
            // null for onUploadResult.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onUploadProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String code) {
        onUploadResult(code);
    }

    public UploadImgEntity getImgEntity() {
        return imgEntity;
    }

    public void setImgEntity(UploadImgEntity imgEntity) {
        this.imgEntity = imgEntity;
    }

    public TaskInfoEntity getTaskEntity() {
        return taskEntity;
    }

    public void setTaskEntity(TaskInfoEntity taskEntity) {
        this.taskEntity = taskEntity;
    }
}
