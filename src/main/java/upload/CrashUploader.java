package upload;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts crash reports to the crash endpoint (set by the Application from its setting). The process is about
 * to end, so it waits for the post (on its own thread, as the crash may be on the main one), at most a few seconds.
 */
public final class CrashUploader {
    private static final CrashUploader INSTANCE = new CrashUploader();
    private volatile String url;

    public static CrashUploader getInstance() {
        return INSTANCE;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void upload(final String payload) {
        final String target = url;
        if (target == null || target.isEmpty()) return;
        Thread sender = new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(payload.getBytes(StandardCharsets.UTF_8));
                }
                conn.getResponseCode();
                conn.disconnect();
            } catch (Exception ignored) {
            }
        }, "crash-upload");
        sender.start();
        try {
            sender.join(5000);
        } catch (InterruptedException ignored) {
        }
    }
}
