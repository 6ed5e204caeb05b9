package com.talnoren.updatezenandroid.http.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.talnoren.updatezenandroid.http.model.UploadPolicy;
import com.talnoren.updatezenandroid.util.DeviceUtils;
import com.talnoren.updatezenandroid.util.IOUtils;
import com.talnoren.updatezenandroid.util.Logger;
import com.talnoren.updatezenandroid.util.NetworkUtil;
import com.talnoren.updatezenandroid.util.ProgressSpinnerUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Uploads the file as a multipart form POST over a raw TLS socket. The callback receives the
 * object's URL, "" when the bucket refuses the upload, or null on no connectivity or any
 * exception.
 */
public final class UploadImageToAWSS3AsyncTask extends AsyncTask<Object, Void, String> {
    private static final Logger LOGGER = new Logger(UploadImageToAWSS3AsyncTask.class);

    /**
     * Held weakly so the task does not keep the activity alive; get() can return null once it is
     * gone.
     */
    private final WeakReference<Activity> _activityWeakReference;
    private final File _file;
    private final UploadPolicy _uploadPolicy;
    private final UploadImageToAWSS3AsyncTaskCallback _callback;
    private ProgressDialog _progressDialog;

    public UploadImageToAWSS3AsyncTask(Activity activity, File file, UploadPolicy uploadPolicy, UploadImageToAWSS3AsyncTaskCallback callback) {
        _activityWeakReference = new WeakReference<Activity>(activity);
        _file = file;
        _uploadPolicy = uploadPolicy;
        _callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shown on the UI thread before the upload starts and dismissed in onPostExecute.
        _progressDialog = ProgressSpinnerUtils.showProgressDialog(_activityWeakReference.get(), true, true);
    }

    private static final String newLine = "\r\n";
    private static final String boundary = "-----------------------******";
    private static final int maxBufferSize = 1024 * 4;
    /**
     * The first %s is the host and the second is the Content-Length. The boundary here must match
     * the one used in the body parts. Connection: close has the bucket close the socket after its
     * answer, which ends the read of the response.
     */
    private static final String header = "POST / HTTP/1.1\nHost: %s\nUser-Agent: Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.8.1.10) Gecko/20071115 Firefox/2.0.0.10\nAccept: text/xml,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5\nAccept-Language: en-us,en;q=0.5\nAccept-Encoding: gzip,deflate\nAccept-Charset: ISO-8859-1,utf-8;q=0.7,*;q=0.7\nConnection: close\nContent-Type: multipart/form-data; boundary=" + boundary + "\nContent-Length: %s\n\n";

    @Override
    protected String doInBackground(Object... params) {
        // Connectivity is not checked on an emulator. Returning null here reaches the callback as
        // a failure.
        if (!(DeviceUtils.isEmulator() || NetworkUtil.isConnected(_activityWeakReference.get()))) {
            return null;
        }

        // A random name gives each upload its own object. The same path is sent as the form "key"
        // and used in the returned URL.
        final String path = "avatars/" + UUID.randomUUID().toString() + ".jpg";

        // HashMap gives no fixed order, so these fields go out in any order. The file part is
        // always added after them.
        Map<String, String> httpParams = new HashMap<String, String>();
        httpParams.put("AWSAccessKeyId", _uploadPolicy.key);
        httpParams.put("Content-Type", "image/jpeg");
        httpParams.put("policy", _uploadPolicy.policy);
        httpParams.put("key", path);
        httpParams.put("acl", _uploadPolicy.acl);
        httpParams.put("signature", _uploadPolicy.signature);

        OutputStream writer = null;
        BufferedReader reader = null;
        Socket socket = null;
        InputStream is = null;
        try {
            StringBuffer buf = new StringBuffer();
            Set<String> keys = httpParams.keySet();
            for (String key : keys) {
                String val = httpParams.get(key);
                buf.append("--").append(boundary).append(newLine);
                buf.append("Content-Disposition: form-data; name=\"").append(key).append("\"").append(newLine).append(newLine);
                buf.append(val).append(newLine);
            }
            buf.append("--").append(boundary).append(newLine);
            buf.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append("photo.jpg").append("\"").append(newLine);
            buf.append("Content-Type: ").append("image/jpeg").append(newLine).append(newLine);
            // Ends with the blank line after the file part headers, so the raw file bytes follow
            // directly.
            String openingPart = buf.toString();

            String closingPart = newLine + "-------------------------******--" + newLine;

            // Counts chars of the opening and closing text plus file bytes, e.g. 812 + 38 + 50000
            // = 50850.
            long totalLength = openingPart.length() + closingPart.length() + _file.length();

            String socketUrl = System.getProperty("updatezen.upload.url", "https://upload-bucket.example");

            // Only the host, with its port if the setting gives one, remains for the socket and the
            // Host header. Without a port it is 443 whatever the scheme.
            if (socketUrl.startsWith("https://")) {
                socketUrl = socketUrl.substring("https://".length());
            } else if (socketUrl.startsWith("http://")) {
                socketUrl = socketUrl.substring("http://".length());
            }

            SocketFactory factory = SSLSocketFactory.getDefault();
            socket = factory.createSocket(socketUrl.split(":")[0], socketUrl.contains(":") ? Integer.parseInt(socketUrl.split(":")[1]) : 443);
            // The bucket's certificate must name the host, as for any HTTPS address.
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(socketUrl.split(":")[0], ((SSLSocket) socket).getSession())) {
                throw new SSLPeerUnverifiedException("The certificate does not name " + socketUrl);
            }
            socket.setKeepAlive(true);
            writer = socket.getOutputStream();
            writer.write(String.format(header, socketUrl, Long.toString(totalLength)).getBytes());
            writer.write(openingPart.getBytes());

            // The file is sent in chunks of at most maxBufferSize (4096) bytes.
            is = new FileInputStream(_file);
            int bytesAvailable = is.available();
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];

            int bytesRead = is.read(buffer, 0, bufferSize);
            // Stops once a read returns 0 or -1.
            while (bytesRead > 0) {
                writer.write(buffer, 0, bufferSize);
                bytesAvailable = is.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = is.read(buffer, 0, bufferSize);
            }
            IOUtils.safeClose(is);

            writer.write(closingPart.getBytes());
            IOUtils.safeFlush(writer);

            // The bucket answers a stored file with a 2xx status; any other answer is a refused
            // upload, which returns "".
            String responseString = IOUtils.extractStringFromInputStream(socket.getInputStream());
            LOGGER.debug(responseString);
            if (!responseString.matches("(?s)HTTP/\\S+ 2\\d\\d\\b.*")) {
                return "";
            }

            return System.getProperty("updatezen.upload.url", "https://upload-bucket.example") + "/" + path;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        } finally {
            IOUtils.safeClose(writer);
            IOUtils.safeClose(reader);
            IOUtils.safeClose(socket);
            IOUtils.safeClose(is);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        ProgressSpinnerUtils.safeDismissProgressDialog(_progressDialog);
        // Called on every path; response is the URL only when the bucket stored the file.
        _callback.onComplete(response);
    }

    public static interface UploadImageToAWSS3AsyncTaskCallback {
        public void onComplete(String response);
    }
}
