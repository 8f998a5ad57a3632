/*
 * Background download of a course item's resources into a per-course folder under the service data
 * directory, reporting text and percent progress to a weakly held listener. doInBackground builds
 * the file-name and URL lists from the public fields, then either fetches each URL as text into
 * resultText (batchMode) or saves each one as a file through a temporary file, unpacking zip
 * archives when their expected contents are missing. Any failure stores a message and cancels the
 * task, so onCancelled deletes the item's files and calls onError2 instead of onComplete. The
 * public fields must be set before execute.
 */
package com.zennolia.xsrmservice.ui;

import android.os.AsyncTask;

import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.XSRMService;

import b.a.a.d.d_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class ResourceDownloadTask extends AsyncTask<Void, String, Long> {
    /** Download again even when the file is already there (a piece's json, which may change). */
    public boolean force;
    /**
     * With a zip, a missing "<itemId>.cfg" also triggers extraction, not only a missing
     * "<itemId>.svg".
     */
    public boolean checkConfig;
    /**
     * Suppresses the "desc" and "prog" updates during transfers; the extraction step still
     * publishes its own.
     */
    public boolean silent;

    private DownloadListener getListener() {
        if (listenerRef == null) return null;
        return listenerRef.get();
    }

    /**
     * Held weakly so the task does not keep its listener alive; once it is collected, every
     * callback is silently skipped.
     */
    private WeakReference<DownloadListener> listenerRef;
    /**
     * Set in onPreExecute and cleared in onPostExecute or onCancelled, all on the UI thread.
     */
    private boolean running = false;
    private String errorMessage = "";
    private String resultText = "";

    public interface DownloadListener {
        void setDescription(String description);
        void setProgress(int progress);
        void onComplete(String fileType, String result, String suffix);
        void onError2(String message, String fileType, String suffix);
    }

    /**
     * Names the save folder and the URL path segment.
     */
    public int courseId;
    /**
     * True fetches the URLs as text into resultText instead of saving files.
     */
    public boolean batchMode;
    public int itemId;
    public String fileType;
    /**
     * Number of png pages fetched, named "<itemId>-1" up to "<itemId>-<count>".
     */
    public int count;
    public String subDir;
    public String extraDir;
    /**
     * When not empty it is joined with an underscore, e.g. itemId 12, suffix "v2", fileType "json"
     * gives "12_v2.json" on the server.
     */
    public String suffix = "";

    /**
     * Returns false only when cancelled or when the temporary file cannot be renamed; network,
     * file and zip errors propagate to doInBackground.
     */
    private boolean downloadFile(File dir, String fileName, String url, double preProgress, double postProgress) throws IOException, ZipException {
        String destinationDir = dir.getAbsolutePath();
        File file = new File(dir, fileName);
        // An existing but empty file counts as missing, so an earlier zero-length save is fetched
        // again.
        if (force || !file.exists() || file.length() == 0) {
            // The body goes to "<name>.tmp" and is renamed only after a full read, so the final
            // name never holds a partial download.
            String tmpFileName = fileName + ".tmp";
            File tmpFile = new File(dir, tmpFileName);
            if (!silent) publishProgress("desc", "正在下载所需资源...");
            URL urlObj = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(30000);

            // Checked before the output stream is opened, so a cancelled task creates no temporary
            // file.
            if (this.isCancelled()) {
                return false;
            }
            FileOutputStream fos = new FileOutputStream(tmpFile);

            InputStream is = null;
            boolean completed = false;
            try {
                is = connection.getInputStream();
                if (this.isCancelled()) {
                    return false;
                }

                long total = connection.getContentLength();
                long downloaded = 0;
                if (total <= 0) total = 1;

                byte[] buffer = new byte[2048];
                int bytesRead = 0;

                String progStr = "";
                // Example: with 3 URLs the second file spans 0.33 to 0.67 of the bar; half of it
                // read gives 0.5*0.33+0.33 = 0.5, published as "50". A "prog" update is sent only
                // when the whole percent changes.
                while ((bytesRead = is.read(buffer)) != -1) {
                    if (this.isCancelled()) {
                        return false;
                    }
                    downloaded += bytesRead;
                    fos.write(buffer, 0, bytesRead);

                    if (!silent) {
                        double progress = 0.0;
                        if (downloaded > 0 && total > 0) {
                            progress = (double) downloaded / total;
                        }
                        progress *= (postProgress - preProgress);
                        progress += preProgress;
                        String progStr2 = String.valueOf((int) (progress * 100));
                        if (!progStr2.equals(progStr)) {
                            progStr = progStr2;
                            publishProgress("prog", progStr);
                        }
                    }
                }

                fos.close();
                is.close();
                completed = true;
            } finally {
                // Reached on an exception or on a cancelled early return: both streams are closed
                // quietly and the temporary file is removed.
                if (!completed) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    tmpFile.delete();
                }
            }

            if (!tmpFile.renameTo(file)) {
                return false;
            }
        }

        // Runs even when the file was already present, so a skipped download can still be
        // unpacked.
        if (this.isCancelled()) {
            return false;
        }

        // Unpack only when the expected extracted files are missing
        boolean hasUnzip = false;
        // Example: itemId 12 with checkConfig extracts when "12.cfg" is absent, otherwise when
        // "12.svg" is absent.
        if (fileType == "zip") {
            if (checkConfig) {
                File checkFile = new File(destinationDir + "/" + String.format(Locale.ROOT, "%d.cfg", itemId));
                if (!checkFile.exists()) hasUnzip = true;
            }
            if (!hasUnzip) {
                File checkFile = new File(destinationDir + "/" + String.format(Locale.ROOT, "%d.svg", itemId));
                if (!checkFile.exists()) hasUnzip = true;
            }
        }
        if (hasUnzip) {
            // The bar jumps to this file's end share before unpacking starts.
            publishProgress("prog", String.valueOf((int)(postProgress*100)));
            publishProgress("desc", "正在解压所需资源...");
            String zipFileString = destinationDir + "/" + fileName;
            File fileZip = new File(zipFileString);
            File descFile = new File(destinationDir);

            ZipFile zipFile = new ZipFile(fileZip);

            // A damaged archive throws, which doInBackground turns into the generic failure
            // message.
            if (!zipFile.isValidZipFile()) {
                throw new ZipException("压缩文件不合法,可能被损坏.");
            }
            if (descFile.isDirectory() && !descFile.exists()) {
                descFile.mkdir();
            }
            if (zipFile.isEncrypted()) {
                zipFile.setPassword("YOUR_ZIP_PASSWORD".toCharArray());
            }
            zipFile.extractAll(destinationDir);
        }
        return true;
    }

    /**
     * Example: courseId 7, subDir "a", extraDir "b" gives "<dataDir>/a/7/b"; without subDir it is
     * "<dataDir>/7/b". The folder is created when absent.
     */
    private String getSaveDir() {
        String saveDir = XSRMService.getDataDir() + "/" + String.format(Locale.ROOT, "%d", courseId);
        if (subDir != null && !subDir.isEmpty()) {
            saveDir = XSRMService.getDataDir() + "/" + subDir + "/" + String.format(Locale.ROOT, "%d", courseId);
        }
        if (extraDir != null && !extraDir.isEmpty()) {
            saveDir += "/" +extraDir;
        }

        File saveFile = new File(saveDir);
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }

        return saveDir;
    }

    /**
     * Appends the body to resultText instead of replacing it, so a batch collects every URL's text
     * in order.
     */
    private boolean downloadText(String htmlUrl, double preProgress, double postProgress) throws IOException {
        if (!silent) publishProgress("desc", "正在获取所需资源...");
        URL url = new URL(htmlUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(30000);

        if (this.isCancelled()) {
            return false;
        }

        InputStream inputStream = connection.getInputStream();
        try {
            if (this.isCancelled()) {
                return false;
            }

            long total = connection.getContentLength();
            long downloaded = 0;
            if (total <= 0) total = 1;

            byte[] buffer = new byte[2048];
            int bytesRead = 0;
            String progStr = "";
            ByteArrayOutputStream textBytes = new ByteArrayOutputStream();
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                if (this.isCancelled()) {
                    return false;
                }
                downloaded += bytesRead;
                textBytes.write(buffer, 0, bytesRead);

                if (!silent) {
                    double progress = 0.0;
                    if (downloaded > 0 && total > 0) {
                        progress = (double) downloaded / total;
                    }
                    progress *= (postProgress - preProgress);
                    progress += preProgress;
                    String progStr2 = String.valueOf((int)(progress*100));
                    if (!progStr2.equals(progStr)) {
                        progStr = progStr2;
                        publishProgress("prog", progStr);
                    }
                }
            }
            // Decoding happens once after the whole body is read, so multi-byte UTF-8 characters
            // split across buffer reads stay intact.
            resultText += textBytes.toString("UTF-8");
        } finally {
            inputStream.close();
        }
        return true;
    }

    @Override
    protected Long doInBackground(Void... voids) {
        // The returned count of URLs handled before a stop; onPostExecute and onCancelled do not
        // read it.
        int successCount = 0;
        try {
            String saveDir = getSaveDir();
            File file = new File(saveDir);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    errorMessage = "无法创建待下载资源目录";
                    // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute,
                    // which deletes partial files and reports errorMessage.
                    cancel(true);
                    return (long) successCount;
                }
            }

            ArrayList<String> fileNameList = new ArrayList<String>();
            ArrayList<String> urlList = new ArrayList<String>();
            // A png item is fetched as count separate pages; any other type is one file.
            if (fileType == "png") {
                for (int i = 0; i < count; ++i) {
                    fileNameList.add(String.format(Locale.ROOT, "%d-%d.%s", itemId, i + 1, d_2.a("png")));
                    String fileName = String.format(Locale.ROOT, "%d-%d.png", itemId, i + 1);
                    // Each URL is AppConfig.baseUrl + "/<dataDir>/<courseId>/<name>", using the
                    // server-side name with the plain extension.
                    urlList.add(String.format(AppConfig.baseUrl + "/%s/%d/%s", AppConfig.dataDir, courseId, fileName));
                }
            } else {
                String suffixNew = "";
                if (!suffix.isEmpty()) {
                    suffixNew = "_" + suffix;
                }
                fileNameList.add(String.format(Locale.ROOT, "%d%s.%s", itemId, suffixNew, d_2.a(fileType)));
                String fileName = String.format(Locale.ROOT, "%d%s.%s", itemId, suffixNew, fileType);
                urlList.add(String.format(AppConfig.baseUrl + "/%s/%d/%s", AppConfig.dataDir, courseId, fileName));
            }

            boolean result = true;
            if (batchMode) {
                // Cleared here because downloadText only appends.
                resultText = "";
                for (int i = 0; i < urlList.size(); ++i) {
                    String url = urlList.get(i);
                    // Each URL gets an equal share of the bar, from i/n to (i+1)/n.
                    result = downloadText(url, (double)i/urlList.size(), (double)(i+1)/urlList.size());
                    // The loop stops at the first URL that returns false, and the task is then
                    // cancelled with the generic failure message.
                    if (!result) break;
                    ++successCount;
                }
            } else {
                for (int i = 0; i < urlList.size(); ++i) {
                    String fileName = fileNameList.get(i);
                    String url = urlList.get(i);
                    result = downloadFile(file, fileName, url, (double)i/urlList.size(), (double)(i+1)/urlList.size());
                    if (!result) break;
                    ++successCount;
                }
            }
            if (!result) {
                errorMessage = "相关资源下载失败";
                cancel(true);
            }
        } catch (FileNotFoundException ex) {
            errorMessage = "相关资源不存在";
            ex.printStackTrace();
            cancel(true);
        } catch (UnknownHostException ex) {
            errorMessage = "无法连接到服务器";
            ex.printStackTrace();
            cancel(true);
        } catch (SocketTimeoutException ex) {
            errorMessage = "网络连接超时";
            ex.printStackTrace();
            cancel(true);
        } catch (Exception ex) {
            errorMessage = "下载过程中出现问题啦";
            ex.printStackTrace();
            cancel(true);
        }

        return (long) successCount;
    }

    @Override
    protected void onPreExecute() {
        running = true;
    }

    @Override
    protected void onPostExecute(Long result) {
        running = false;
        DownloadListener listener = getListener();
        if (listener != null) {
            listener.onComplete(fileType, resultText, suffix);
        }
    }

    @Override
    protected void onProgressUpdate(String... progresses) {
        DownloadListener listener = getListener();
        if (listener != null) {
            // Values come in pairs from publishProgress: a kind ("desc" or "prog") and its text; a
            // "prog" value is a whole percent parsed back to int.
            String type = progresses[0];
            String progString = progresses[1];
            if (type.equals("desc")) {
                listener.setDescription(progString);
            } else if (type.equals("prog")) {
                listener.setProgress(Integer.valueOf(progString));
            }
        }
    }

    @Override
    protected void onCancelled(Long result) {
        running = false;
        String saveDir = getSaveDir();
        File file = new File(saveDir);

        // Removes the local files of every page or of the single file, including ones downloaded
        // in full before the failure.
        if (fileType == "png") {
            for (int i = 0; i < count; ++i) {
                String fileName = String.format(Locale.ROOT, "%d-%d.%s", itemId, i + 1, d_2.a("png"));
                File saveFile = new File(file, fileName);
                if (saveFile.exists()) {
                    saveFile.delete();
                }
            }
        } else {
            String suffixNew = "";
            if (!suffix.isEmpty()) {
                suffixNew = "_" + suffix;
            }
            String fileName = String.format(Locale.ROOT, "%d%s.%s", itemId, suffixNew, d_2.a(fileType));
            File saveFile = new File(file, fileName);
            if (saveFile.exists()) {
                saveFile.delete();
            }
        }

        DownloadListener listener = getListener();
        if (listener != null) {
            listener.onError2(errorMessage, fileType, suffix);
        }
    }

    public void setListener(DownloadListener listener) {
        if (listener == null) {
            listenerRef = null;
        } else {
            listenerRef = new WeakReference<>(listener);
        }
    }

    public boolean isRunning() {
        return running;
    }

}
