/*
 * The controller is told to start before the request runs. doInBackground makes no request, and
 * returns null, unless the device is an emulator or online. It builds headers from the stored
 * token, the session's last-modified string and the request's extra headers. A 200 reply is parsed
 * with the session mapper; any other status and any exception also end in null. preProcessResponse
 * either merges a fetched global delta into the saved one or replaces the saved one entirely. It
 * then stores the newest updatedAt seen, which becomes the next If-Modified-Since value.
 * onPostExecute queues an error-log request for any nonzero error code, then passes the result to
 * the controller.
 */
package com.talnoren.updatezenandroid.http.async;

import android.os.AsyncTask;

import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.constants.ErrorCode;
import com.talnoren.updatezenandroid.http.model.DbObject;
import com.talnoren.updatezenandroid.http.model.GlobalDelta;
import com.talnoren.updatezenandroid.http.request.BaseRequest;
import com.talnoren.updatezenandroid.http.request.LogErrRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.GlobalDeltaResponse;
import com.talnoren.updatezenandroid.persistence.AppPrefs;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.DeviceUtils;
import com.talnoren.updatezenandroid.util.IOUtils;
import com.talnoren.updatezenandroid.util.Logger;
import com.talnoren.updatezenandroid.util.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Sends one POST to the endpoint named by the request and parses the reply as the request's
 * expected type. The result is handed to the controller on the UI thread. Global delta replies are
 * merged into TalnoRenSession before they return.
 */
public final class ApiCallAsyncTask<ResponseType extends BaseResponse, RequestType extends BaseRequest> extends AsyncTask<Object, Void, BaseResponse> {

    private static final Logger LOGGER = new Logger(ApiCallAsyncTask.class);

    /**
     * The controller gets onStart before the request and onComplete after it. Its activity also
     * serves the connectivity check and the version header.
     */
    private final BaseApiMethodAsyncTaskController _controller;
    private final BaseRequest _baseRequest;

    public ApiCallAsyncTask(BaseApiMethodAsyncTaskController controller, BaseRequest baseRequest) {
        _controller = controller;
        _baseRequest = baseRequest;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        _controller.onStart();
    }

    @Override
    protected BaseResponse doInBackground(Object... prms) {

        // Emulators skip the connectivity check. Otherwise, with no network the method falls
        // through to return null without opening a connection.
        if (DeviceUtils.isEmulator() || NetworkUtil.isConnected(_controller.getActivity())) {

            try {

                // The base comes from the system property updatezen.api.url when it is set,
                // otherwise from the built-in default. The endpoint is appended as plain text.
                URL url = new URL(System.getProperty("updatezen.api.url", "https://app.issuetracker.example/api/") + _baseRequest._endpoint);

                // The cast requires an https URL. An http base would throw ClassCastException
                // here, which the outer catch turns into a null result.
                HttpsURLConnection httpUrlConnection = (HttpsURLConnection) url.openConnection();
                setHttpClient(httpUrlConnection);
                // Both timeouts are 70000 ms, which is 70 seconds.
                httpUrlConnection.setReadTimeout(70000);
                httpUrlConnection.setConnectTimeout(70000);
                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setUseCaches(false);

                httpUrlConnection.setRequestProperty("X-Client", "AND-" + DeviceUtils.getAppVersion(_controller.getActivity()));

                // disable all forms of compression
                httpUrlConnection.setRequestProperty("Accept-Encoding", "");

                // bearer token in the Authorization header
                String token = AppPrefs.getInstance().getToken();
                if (token != null) {
                    String bearerTokenString = String.format("Bearer %s", token);
                    httpUrlConnection.setRequestProperty("Authorization", bearerTokenString);
                }

                // begin setting "if-modified-since" header
                String lastModified = TalnoRenSession.getInstance().getLastModified();
                if (lastModified != null) {
                    // This value is the newest updatedAt recorded by an earlier
                    // preProcessResponse. It stays unset until the first global delta has been
                    // handled.
                    httpUrlConnection.setRequestProperty("If-Modified-Since", lastModified);
                }
                // end setting "if-modified-since" header

                // begin setting additional headers
                if (_baseRequest._additionalHeaders != null && _baseRequest._additionalHeaders.size() > 0) {

                    // iterate over all the key names stored in _baseRequest.additionalHeaders
                    // adding each to the request

                    Iterator it = _baseRequest._additionalHeaders.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> pairs = (Map.Entry<String, String>) it.next();
                        // Extra headers are applied last, and setRequestProperty overwrites. So an
                        // extra header named, for example, Authorization replaces the bearer value
                        // set above.
                        httpUrlConnection.setRequestProperty(pairs.getKey(), pairs.getValue());
                    }

                }
                // end setting additional headers

                if (_baseRequest._jsonRequestObject != null) {
                    // setDoOutput must be on before getOutputStream. Opening the output stream
                    // connects, so every header has to be set before this point.
                    httpUrlConnection.setDoOutput(true);
                    httpUrlConnection.setRequestProperty("Content-Type", "application/json");

                    String jsonRequestBody = TalnoRenSession.getInstance().getJsonObject(_baseRequest._jsonRequestObject);
                    if (Logger.isDebugEnabled()) {
                        debugLogRequestBody(jsonRequestBody);
                    }
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    httpUrlConnection.getOutputStream().write(jsonRequestBody.getBytes());
                }

                InputStream in = null;
                BaseResponse response = null;

                try {
                    httpUrlConnection.connect();

                    // For the two logging endpoints, the reply body is read only to be logged, and
                    // a fixed success response is returned whatever the server said. If the status
                    // is an error, getInputStream throws and the task returns null.
                    if (httpUrlConnection.getURL().toString().contains("secure/logerr") ||
                        httpUrlConnection.getURL().toString().contains("secure/logact")) {
                        in = new BufferedInputStream(httpUrlConnection.getInputStream());
                        String serverResponse = IOUtils.extractStringFromInputStream(in);
                        LOGGER.debug("URL: " + url.toString() + "Server response:" + serverResponse);
                        response = new BaseResponse(0, true, "", null);
                        return response;
                    }

                    // Every status other than 200, 304 included, goes to the else branch and the
                    // method returns null.
                    final int responseCode = httpUrlConnection.getResponseCode();
                    if (responseCode == 200) {
                        in = new BufferedInputStream(httpUrlConnection.getInputStream());
                        httpUrlConnection = null;
                        System.gc();
                        // The mark lets the fallback parse rewind to the start of the body.
                        // BufferedInputStream supports mark, here with a read limit of 1024 bytes.
                        if (in.markSupported()) in.mark(1024);

                        try {
                            Class<? extends BaseResponse> clazz = _baseRequest._expectedResponseType;
                            response = TalnoRenSession.getInstance().getPojoMapper().readValue(in, clazz);
                        } catch (Exception e) {
                            // fall back to the parent response type
                            Class<? extends BaseResponse> clazz = (Class<? extends BaseResponse>) _baseRequest._expectedResponseType.getSuperclass();
                            in.reset();
                            response = TalnoRenSession.getInstance().getPojoMapper().readValue(in, clazz);
                        }

                        BaseResponse baseResponseNew = null;
                        // Only successful replies are preprocessed. preProcessResponse returns
                        // null for any type that is not GlobalDeltaResponse, so those replies are
                        // returned unchanged.
                        if (response.success) {
                            baseResponseNew = preProcessResponse(response);

                            if (baseResponseNew != null) {
                                baseResponseNew.success = response.success;
                                baseResponseNew.description = response.description;
                                baseResponseNew.errorCode = response.errorCode;
                            }
                        }

                        if (baseResponseNew != null) {
                            return baseResponseNew;
                        } else {
                            return response;
                        }
                    } else {
                        in =httpUrlConnection.getErrorStream();
                        System.gc();

                        String errorResponse = IOUtils.extractStringFromInputStream(in);
                        debugLogResponseBody(errorResponse);
                    }

                } finally {
                    // Closes whichever stream was opened. in is still null when connect or
                    // getInputStream throws.
                    IOUtils.safeClose(in);
                }
            } catch (Exception e) {
                LOGGER.error("Encountered Exception while trying to execute request: " + e.toString(), e);

            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(BaseResponse baseResponse)
    {
        // A null result, from no network, a failed call or a parse error, is never reported. Only
        // parsed replies with a nonzero errorCode are.
        if (baseResponse != null && baseResponse.errorCode != 0) {
            // Team read-only errors take their text from the structured _description message.
            // Every other error uses the plain description string.
            String s = baseResponse.errorCode == ErrorCode.UZ_ERROR_CODE_TEAM_READ_ONLY.getValue() ?
                    baseResponse._description.message : baseResponse.description;

            // The reporting task's controller has empty callbacks, so the outcome of the log
            // request is ignored.
            ApiCallAsyncTask task = new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<BaseResponse>(_controller.getActivity(), false, false, false) {
                @Override
                protected void onSuccess(BaseResponse result) {}
                @Override
                protected void onFailure(BaseResponse result) {}
            }, new LogErrRequest(baseResponse.errorCode, s));
            task.execute();
        }

        // Called after the report task is queued, with the same result, null included.
        _controller.onComplete(baseResponse);
    }

    private GlobalDeltaResponse preProcessResponse(BaseResponse response) {
        GlobalDeltaResponse globalDeltaResponse = null;

        // Any other response type leaves the session untouched, and the method returns null.
        if (response instanceof GlobalDeltaResponse) {

            globalDeltaResponse = (GlobalDeltaResponse) response;

            String currentLatestTimestamp = null;
            GlobalDelta fetchedGlobalDelta = ((GlobalDeltaResponse) response).responseBody;

            // Merging needs both a last-modified value and a saved delta; if either is missing,
            // the fetched delta replaces everything. getGlobalDelta may load the saved delta from
            // disk here.
            if (TalnoRenSession.getInstance().getLastModified() != null && TalnoRenSession.getInstance().getGlobalDelta() != null) {
                // merge the fetched delta into the saved global delta
                LOGGER.debug("Using latest timestamp");
                // This is the object the session holds in memory. The merge edits it in place, and
                // setGlobalDelta then writes it to disk.
                GlobalDelta savedGlobalDelta = TalnoRenSession.getInstance().getGlobalDelta();

                // Each call carries the running maximum forward, so after all eight lists it holds
                // the newest updatedAt seen. The values are compared as strings, so "0010" beats
                // "0009", but "10" loses to "9".
                currentLatestTimestamp = updateGlobalDeltaListAndReturnLargestTimestamp(savedGlobalDelta.avatars, fetchedGlobalDelta.avatars, currentLatestTimestamp);
                currentLatestTimestamp = updateGlobalDeltaListAndReturnLargestTimestamp(savedGlobalDelta.invitations, fetchedGlobalDelta.invitations, currentLatestTimestamp);
                currentLatestTimestamp = updateGlobalDeltaListAndReturnLargestTimestamp(savedGlobalDelta.issues, fetchedGlobalDelta.issues, currentLatestTimestamp);
                currentLatestTimestamp = updateGlobalDeltaListAndReturnLargestTimestamp(savedGlobalDelta.messages, fetchedGlobalDelta.messages, currentLatestTimestamp);
                currentLatestTimestamp = updateGlobalDeltaListAndReturnLargestTimestamp(savedGlobalDelta.teams, fetchedGlobalDelta.teams, currentLatestTimestamp);
                currentLatestTimestamp = updateGlobalDeltaListAndReturnLargestTimestamp(savedGlobalDelta.userIssues, fetchedGlobalDelta.userIssues, currentLatestTimestamp);
                currentLatestTimestamp = updateGlobalDeltaListAndReturnLargestTimestamp(savedGlobalDelta.userTeams, fetchedGlobalDelta.userTeams, currentLatestTimestamp);
                currentLatestTimestamp = updateGlobalDeltaListAndReturnLargestTimestamp(savedGlobalDelta.users, fetchedGlobalDelta.users, currentLatestTimestamp);

                // self is replaced only when the reply includes it, and its updatedAt also counts
                // toward the maximum.
                if (fetchedGlobalDelta.self != null) {
                    savedGlobalDelta.self = fetchedGlobalDelta.self;

                    if (currentLatestTimestamp == null) {
                        currentLatestTimestamp = fetchedGlobalDelta.self.updatedAt;
                    } else
                    {
                        int compareResult = currentLatestTimestamp.compareTo(fetchedGlobalDelta.self.updatedAt);
                        if (compareResult < 0) {
                            currentLatestTimestamp = fetchedGlobalDelta.self.updatedAt;
                        }
                    }
                }

                // The caller receives the full merged delta, not just the fetched changes.
                globalDeltaResponse.responseBody = savedGlobalDelta;

                TalnoRenSession.getInstance().setGlobalDelta(savedGlobalDelta);
            } else // full global delta update
            {
                LOGGER.debug("Replacing all global delta");
                // The delta is stored before the timestamps are scanned. This branch reads
                // self.updatedAt without a null check, so a full reply must include self.
                TalnoRenSession.getInstance().setGlobalDelta(fetchedGlobalDelta);

                currentLatestTimestamp = (fetchedGlobalDelta.avatars != null) ? getLargestTimestamp(fetchedGlobalDelta.avatars, currentLatestTimestamp) : currentLatestTimestamp;
                currentLatestTimestamp = (fetchedGlobalDelta.invitations != null) ? getLargestTimestamp(fetchedGlobalDelta.invitations, currentLatestTimestamp) : currentLatestTimestamp;
                currentLatestTimestamp = (fetchedGlobalDelta.issues != null) ? getLargestTimestamp(fetchedGlobalDelta.issues, currentLatestTimestamp) : currentLatestTimestamp;
                currentLatestTimestamp = (fetchedGlobalDelta.messages != null) ? getLargestTimestamp(fetchedGlobalDelta.messages, currentLatestTimestamp) : currentLatestTimestamp;
                currentLatestTimestamp = (fetchedGlobalDelta.teams != null) ? getLargestTimestamp(fetchedGlobalDelta.teams, currentLatestTimestamp) : currentLatestTimestamp;
                currentLatestTimestamp = (fetchedGlobalDelta.userIssues != null) ? getLargestTimestamp(fetchedGlobalDelta.userIssues, currentLatestTimestamp) : currentLatestTimestamp;
                currentLatestTimestamp = (fetchedGlobalDelta.userTeams != null) ? getLargestTimestamp(fetchedGlobalDelta.userTeams, currentLatestTimestamp) : currentLatestTimestamp;
                currentLatestTimestamp = (fetchedGlobalDelta.users != null) ? getLargestTimestamp(fetchedGlobalDelta.users, currentLatestTimestamp) : currentLatestTimestamp;

                if (currentLatestTimestamp == null) {
                    currentLatestTimestamp = fetchedGlobalDelta.self.updatedAt;
                } else
                {
                    int compareResult = currentLatestTimestamp.compareTo(fetchedGlobalDelta.self.updatedAt);
                    if (compareResult < 0) {
                        currentLatestTimestamp = fetchedGlobalDelta.self.updatedAt;
                    }
                }

                globalDeltaResponse.responseBody = fetchedGlobalDelta;
            }

            // If a merge found no timestamps, this sets lastModified to null. The next global
            // delta request then sends no If-Modified-Since header and takes the full-replace
            // branch.
            TalnoRenSession.getInstance().setLastModified(currentLatestTimestamp);

            LOGGER.debug("New latest timestamp: " + currentLatestTimestamp);

            LOGGER.debug("starting ApiObjectLookupUtils.init");

            // Runs only after the session already holds the new delta and timestamp.
            ApiObjectLookupUtils.init();

            LOGGER.debug("done ApiObjectLookupUtils.init");
        }

        return globalDeltaResponse;
    }

    /**
     * Upserts by hashId: a matching saved object is removed and the fetched one appended, so
     * updated objects move to the end. savedObjects must be mutable; an absent fetched list leaves
     * them as they are. Returns the largest of currentLatestTimestamp and the fetched updatedAt
     * values, or null when there are none.
     */
    private <T extends DbObject> String updateGlobalDeltaListAndReturnLargestTimestamp(List<T> savedObjects, List<T> fetchedObjects, String currentLatestTimestamp) {
        String largestTimestampInFetchedList = currentLatestTimestamp;
        // A missing fetched list returns the running maximum unchanged.
        if (fetchedObjects == null) {
            return largestTimestampInFetchedList;
        }
        LOGGER.debug("processing " + fetchedObjects.size() + " items");
        for (T fetchedObj : fetchedObjects) {
            // replace any saved object with the same hash id
            T savedObj = ApiObjectLookupUtils.fetchDbObjectFromListWithHashId(savedObjects, fetchedObj.hashId);
            if (savedObj != null) {
                savedObjects.remove(savedObj);
            }

            savedObjects.add(fetchedObj);

            if (largestTimestampInFetchedList == null) {
                largestTimestampInFetchedList = fetchedObj.updatedAt;
            } else
            {
                int compareResult = largestTimestampInFetchedList.compareTo(fetchedObj.updatedAt);
                if (compareResult < 0) {
                    largestTimestampInFetchedList = fetchedObj.updatedAt;
                }
            }
        }

        return largestTimestampInFetchedList;
    }

    /**
     * Returns the largest of currentLatestTimestamp and the list's updatedAt values, or null when
     * there are none.
     */
    private <T extends DbObject> String getLargestTimestamp(List<T> objs, String currentLatestTimestamp) {
        String largestTimestampInList = currentLatestTimestamp;

        // Example: with current "0003" and updatedAt values "0001" and "0005", the result is
        // "0005". objs must not be null, which is why the callers check for null first.
        for (T obj : objs) {
            if (largestTimestampInList == null) {
                largestTimestampInList = obj.updatedAt;
            } else
            {
                int compareResult = largestTimestampInList.compareTo(obj.updatedAt);
                if (compareResult < 0) {
                    largestTimestampInList = obj.updatedAt;
                }
            }
        }

        return largestTimestampInList;
    }

    private void debugLogRequestBody(String requestBody) {
        if (Logger.isDebugEnabled()) {
            LOGGER.debug("JSON Request Body:\n");

            debugLogLongString(requestBody);
        }
    }

    private void debugLogResponseBody(String responseBody) {
        if (Logger.isDebugEnabled()) {
            LOGGER.debug("Http Response Body:\n");

            debugLogLongString(responseBody);
        }
    }

    private void debugLogLongString(String potentiallyLongString) {
        // The string is split into 4000-character chunks because Logcat cuts long entries. A
        // 9000-character body logs as 0–3999, 4000–7999 and 8000–8999.
        if (potentiallyLongString.length() > 4000) {
            for (int i = 0; i < potentiallyLongString.length(); i = i + 4000) {
                if (i + 4000 > potentiallyLongString.length()) {
                    LOGGER.debug(potentiallyLongString.substring(i));
                } else {
                    LOGGER.debug(potentiallyLongString.substring(i, i + 4000));
                }
            }
        } else {
            LOGGER.debug(potentiallyLongString);
        }
    }

    private static void setHttpClient(HttpsURLConnection connection) {
        try {
            // platform default trust store
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust anchors.
            trustManagerFactory.init((KeyStore) null);

            SSLContext sslContext = SSLContext.getInstance("SSL");
            // The context uses those trust managers and a fresh SecureRandom. If any step throws,
            // the exception is only printed and the connection keeps its default socket factory.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());

            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            connection.setSSLSocketFactory(sslSocketFactory);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
