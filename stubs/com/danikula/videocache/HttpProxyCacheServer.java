// Stands in for AndroidVideoCache's com.danikula.videocache.HttpProxyCacheServer (served by no
// registry here): a small local HTTP proxy on 127.0.0.1 that streams a remote file to the player
// while writing it to the cache directory; once a file is whole it is served from disk.
package com.danikula.videocache;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {

    private final File cacheDir;
    private final long maxCacheSize;
    private final ServerSocket serverSocket;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, List<CacheListener>> listeners = new ConcurrentHashMap<>();

    private HttpProxyCacheServer(File cacheDir, long maxCacheSize) {
        this.cacheDir = cacheDir;
        this.maxCacheSize = maxCacheSize;
        cacheDir.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("Can't start the video cache proxy", e);
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        });
    }

    /** The address to give the player: the cached file once whole, else the local proxy. */
    public String getProxyUrl(String url) {
        File cached = cacheFile(url);
        // Unlike the library's getProxyUrl, which also sets a whole cached file's last-modified
        // time to now before returning its file URI, this stub leaves the time alone, so trim
        // orders files by when they were written, not by last use.
        if (cached.exists()) return cached.toURI().toString();
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** url is the original address or the proxy address getProxyUrl gave for it. */
    public void registerCacheListener(CacheListener listener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(url, list);
        }
        list.add(listener);
    }

    public void unregisterCacheListener(CacheListener listener) {
        for (List<CacheListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String requestLine = in.readLine();
            if (requestLine == null) return;
            String range = null;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("range:")) range = line.substring(6).trim();
            }
            String path = requestLine.split(" ")[1].substring(1);
            String url = URLDecoder.decode(path, "UTF-8");
            String proxyUrl = "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + path;
            long offset = 0;
            if (range != null && range.startsWith("bytes=")) {
                String start = range.substring(6, range.indexOf('-'));
                offset = start.isEmpty() ? 0 : Long.parseLong(start);
            }
            File cached = cacheFile(url);
            if (cached.exists()) {
                sendFile(s.getOutputStream(), cached, offset);
            } else if (offset > 0) {
                // Here any ranged request for an uncached url bypasses the cache, while the
                // library also writes such a request into the cache unless its start lies well
                // past what is already cached.
                passThrough(s.getOutputStream(), url, offset);
            } else {
                // Each connection for an uncached url opens its own origin download into the same
                // .download file, whereas the library shares one download per url among all of
                // that url's clients.
                fetchAndCache(s.getOutputStream(), url, proxyUrl, cached);
            }
        } catch (IOException | RuntimeException ignored) {
            // The player closed the connection or the origin failed; the next request retries.
        }
    }

    private void sendFile(OutputStream out, File file, long offset) throws IOException {
        long length = file.length();
        writeHeaders(out, offset, length - offset, length);
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(offset);
            byte[] buf = new byte[8192];
            for (int n; (n = raf.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        out.flush();
    }

    private void passThrough(OutputStream out, String url, long offset) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestProperty("Range", "bytes=" + offset + "-");
        long length = conn.getContentLengthLong();
        writeHeaders(out, offset, length, length < 0 ? -1 : offset + length);
        try (InputStream body = conn.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = body.read(buf)) > 0; ) out.write(buf, 0, n);
        } finally {
            conn.disconnect();
        }
        out.flush();
    }

    private void fetchAndCache(OutputStream out, String url, String proxyUrl, File target) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        long length = conn.getContentLengthLong();
        File part = new File(target.getPath() + ".download");
        writeHeaders(out, 0, length, length);
        long done = 0;
        int lastPercent = -1;
        try (InputStream body = conn.getInputStream(); OutputStream file = new FileOutputStream(part)) {
            byte[] buf = new byte[8192];
            for (int n; (n = body.read(buf)) > 0; ) {
                file.write(buf, 0, n);
                done += n;
                try {
                    out.write(buf, 0, n);
                } catch (IOException playerGone) {
                    out = null;
                }
                int percent = length > 0 ? (int) (done * 100 / length) : 0;
                if (percent != lastPercent && percent < 100) {
                    lastPercent = percent;
                    notifyListeners(part, url, proxyUrl, percent);
                }
                if (out == null) break;
            }
        } finally {
            conn.disconnect();
        }
        if (length < 0 || done == length) {
            if (part.renameTo(target)) {
                notifyListeners(target, url, proxyUrl, 100);
                trim();
            }
        } else {
            // The partial file is deleted, so the next request starts again from byte 0, whereas
            // the library keeps its partial file and resumes downloading from that file's length.
            part.delete();
        }
        if (out != null) out.flush();
    }

    private static void writeHeaders(OutputStream out, long offset, long length, long total) throws IOException {
        StringBuilder h = new StringBuilder(offset > 0 ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n");
        h.append("Accept-Ranges: bytes\r\n");
        if (length >= 0) h.append("Content-Length: ").append(length).append("\r\n");
        if (offset > 0 && total >= 0) {
            h.append("Content-Range: bytes ").append(offset).append('-').append(total - 1).append('/').append(total).append("\r\n");
        }
        h.append("Connection: close\r\n\r\n");
        out.write(h.toString().getBytes("UTF-8"));
    }

    private void notifyListeners(File file, String url, String proxyUrl, int percent) {
        for (String key : new String[]{url, proxyUrl}) {
            List<CacheListener> list = listeners.get(key);
            if (list == null) continue;
            for (CacheListener l : list) l.onCacheAvailable(file, url, percent);
        }
    }

    /** Deletes the least recently written whole files until the cache fits maxCacheSize. */
    private synchronized void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null) return;
        List<File> whole = new ArrayList<>();
        long total = 0;
        for (File f : files) {
            if (f.isFile() && !f.getName().endsWith(".download")) {
                whole.add(f);
                total += f.length();
            }
        }
        File[] sorted = whole.toArray(new File[0]);
        Arrays.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < sorted.length - 1 && total > maxCacheSize; i++) {
            total -= sorted[i].length();
            sorted[i].delete();
        }
    }

    private File cacheFile(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int q = name.indexOf('?');
        if (q >= 0) name = name.substring(0, q);
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 && name.length() - dot <= 5 ? name.substring(dot) : "";
        return new File(cacheDir, md5(url) + ext);
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private File cacheDir;
        private long maxCacheSize = 512L * 1024 * 1024;

        public Builder(Context context) {
            cacheDir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File dir) {
            cacheDir = dir;
            return this;
        }

        public Builder maxCacheSize(long bytes) {
            maxCacheSize = bytes;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheDir, maxCacheSize);
        }
    }
}
