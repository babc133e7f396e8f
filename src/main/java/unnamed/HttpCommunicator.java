/*
 * Runs outgoing HTTP requests for the application. Callers queue HttpRequest2 objects with
 * addRequest or insertRequest; priority-5 requests sit in a front section of the shared queue
 * whose length is urgentCount, and all others follow in arrival order. Two WorkerThread instances
 * exist, and startThreads must run before any work happens. Package-level static accessors hand
 * the queue, its lock and urgentCount to other classes, and runRequest leads into doSend. doSend
 * connects through openConnection, follows redirects, reads the body and reports progress and
 * results to the request's PairListener. Proxy type, the received byte total and the post size are
 * static and persisted through Codec, and proxy detection runs on a separate NetworkTester thread
 * started by start3.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

import com.TextUtils;

/**
 * Queues HTTP requests for two worker threads and runs each request on its worker: it follows
 * redirects, streams or buffers the body, and reports progress through the request's listener.
 * Proxy type, byte totals and post size are static, so every instance shares them and they are
 * persisted through Codec.
 */
public final class HttpCommunicator {
    Log mLog = Log.getInstance((byte) 0);
    /**
     * Codec keys, copied from ResourceIds in the static initializer. Proxy type, received byte
     * total and post size are stored under them.
     */
    private static int proxyTypeKey;
    private static int totalBytesKey;
    private static int postSizeKey;
    /**
     * Maps the host part of a failed request URL to an Integer count of IOException failures in
     * doSend. It is guarded by synchronizing on the table itself.
     */
    private Hashtable failCounts;
    /**
     * Set by the first request that gets a response code; that request's proxy type is then
     * persisted. resetProxyChecked and setProxyChecked change it from outside.
     */
    private static boolean proxyChecked;
    /**
     * True when Codec held 0 for the proxy type at construction, meaning no type had been saved.
     * start3 clears it and isProxyTypeUnset exposes it.
     */
    private static boolean proxyTypeUnset;
    private final Object waitLock;
    /**
     * True while a NetworkTester run started by start3 is in progress; while it is set, further
     * start3 calls return at once. clearDetecting resets it.
     */
    private static boolean detecting;
    /**
     * Last serial handed out by addRequest. It is incremented under queueLock, so the first serial
     * is 1 and serials do not repeat within an instance.
     */
    private int serial;
    /**
     * Pending requests. Indices below urgentCount hold priority-5 requests in arrival order, and
     * the rest hold all other requests in arrival order.
     */
    private Vector requestQueue;
    private WorkerThread[] workers;
    /**
     * Highest index into workers. Loops run to maxWorkerIndex + 1, so with the value 1 they cover
     * both threads.
     */
    private final int maxWorkerIndex;
    /**
     * Number of priority-5 entries at the front of requestQueue. addRequest and insertRequest
     * insert at this index and increment it, and cancelRequest decrements it when it removes an
     * urgent entry.
     */
    private int urgentCount;
    /**
     * Set by startThreads. doSend checks it while reading a body and aborts the transfer with an
     * IOException when it is false. It is volatile, so a change made on one thread is seen by the
     * worker threads.
     */
    private volatile boolean running;
    private boolean disposed;
    /**
     * 1 means a direct connection; any other value routes through the gateway in openConnection,
     * with 3 selecting port 9201.
     */
    private static int httpProxyType;
    private Object queueLock;
    private static long totalBytes;
    private static long postSize;
    /**
     * Only used in the cancellation log message, to report whether the request has passed this
     * age.
     */
    private static long timeoutMillis;
    /**
     * Sent as Q-UA, Q-AUTH (only for requests with needsAuth) and Q-GUID on every connection; each
     * is empty until set. userAgent stays null until set, and the User-Agent header is skipped
     * while it is null or empty.
     */
    private String qua;
    private String qauth;
    private String guid;
    private String userAgent;
    /**
     * doSend saves response cookies into it and openConnection reads cookies from it, both keyed
     * by getRealUrl.
     */
    public CookieManager cookieManager;

    static {
        // Defaults apply until a constructor runs. The constructor overwrites the byte total and
        // post size from Codec, and overwrites the proxy type unless Codec holds 0.
        HttpCommunicator.proxyTypeKey = ResourceIds.proxyType;
        HttpCommunicator.totalBytesKey = ResourceIds.totalBytes;
        HttpCommunicator.postSizeKey = ResourceIds.postSize;
        HttpCommunicator.proxyChecked = false;
        HttpCommunicator.proxyTypeUnset = false;
        HttpCommunicator.detecting = false;
        HttpCommunicator.httpProxyType = 1;
        HttpCommunicator.totalBytes = 0L;
        HttpCommunicator.postSize = 1L;
        HttpCommunicator.timeoutMillis = 60000L;
    }

    /**
     * Builds both worker threads and loads the persisted counters. Neither thread is started here;
     * startThreads does that.
     */
    public HttpCommunicator(final int first, final int second) {
        this.failCounts = new Hashtable(3);
        this.waitLock = new Object();
        this.serial = 0;
        this.requestQueue = new Vector();
        this.urgentCount = 0;
        this.running = false;
        this.disposed = false;
        this.queueLock = new Object();
        this.qua = "";
        this.qauth = "";
        this.guid = "";
        this.cookieManager = CookieManager.getInstance();
        this.maxWorkerIndex = 1;
        this.urgentCount = 0;
        this.workers = new WorkerThread[2];
        // Worker 0 runs at thread priority 5 (Thread.NORM_PRIORITY) and worker 1 at priority 1
        // (Thread.MIN_PRIORITY). Each loop runs exactly once.
        for (int i = 0; i <= 0; ++i) {
            this.workers[0] = new WorkerThread(this);
            this.workers[0].setPriority(5);
        }
        for (int i = 1; i < 2; ++i) {
            this.workers[1] = new WorkerThread(this);
            this.workers[1].setPriority(1);
        }
        // Each new instance reloads these totals, replacing the static defaults shared by every
        // instance.
        HttpCommunicator.totalBytes = Codec.readLong(HttpCommunicator.totalBytesKey);
        HttpCommunicator.postSize = Codec.readLong(HttpCommunicator.postSizeKey);
        // A stored proxy type of 0 means none was saved, so direct connections (1) are used and
        // proxyTypeUnset records the missing value. Example: on a first run Codec returns 0,
        // httpProxyType becomes 1 and proxyTypeUnset becomes true.
        if ((HttpCommunicator.httpProxyType = Codec.readInt(HttpCommunicator.proxyTypeKey)) == 0) {
            HttpCommunicator.httpProxyType = 1;
            HttpCommunicator.proxyTypeUnset = true;
            return;
        }
        HttpCommunicator.proxyTypeUnset = false;
    }

    /**
     * Forwards a progress state to the request's listener with a null response, unless silent is
     * set.
     */
    private static void reportState(final HttpRequest2 httpRequest, final HttpRequest2 httpResponse, final int n, final boolean silent) {
        if (!silent) {
            httpRequest.getListener().matches(httpRequest, null, n);
        }
    }

    /**
     * Sends one request and delivers its result on the calling worker thread. Listener states used
     * here: 1 = connecting, 2 = response received, 3 = headers ready, 4 = body complete, 5 = done,
     * 6 = done after cancel. The response object is a fresh HttpRequest2 that carries over user
     * data, flags, body and extra. Each delivery gets its own copy of it.
     */
    private void doSend(final HttpRequest2 sourceRequest, final WorkerThread workerThread, final boolean silent) {
        final HttpRequest2 response;
        (response = new HttpRequest2(null, null, null)).setSerial(response.hashCode());
        // User data, the relay and streaming flags, the body and the extra are carried over;
        // headers and status code are filled in later from the connection.
        response.userData = sourceRequest.userData;
        response.relayed = sourceRequest.relayed;
        response.streaming = sourceRequest.streaming;
        response.setBody(sourceRequest.getBody());
        response.setExtra(sourceRequest.getExtra());
        final PairListener requestListener = sourceRequest.getListener();
        HttpConnection httpConnection = null;
        DataInputStream dataInputStream = null;
        OutputStream outputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        String errorMessage = "";
        boolean failed = false;
        // The proxy type is read once, so every retry and redirect hop of this call uses the same
        // route even if the static field changes meanwhile.
        final int proxyType = HttpCommunicator.httpProxyType;
        // retryCount allows one reconnect per hop. responseCode stays -1 in the logs when a
        // failure comes before any response.
        int retryCount = 0;
        int responseCode = -1;
        sourceRequest.startTime = System.currentTimeMillis();
        try {
            try {
                // State 1 is sent once per call, before the first connection attempt, not once per
                // redirect.
                reportState(sourceRequest, null, 1, silent);
                int redirectCount = 0;
                // Each pass handles one hop: connect, write an optional POST body, get the
                // response code, then either read the body and leave, or follow a redirect and
                // loop. A retry after an IOException also restarts the pass, with a fresh
                // connection.
                readLoop:
                while (true) {
                    try {
                        if (Log.isEnabled()) {
                            this.mLog.info("HttpCommunicator", "send", "Serial=" + sourceRequest.getSerial() + ", httpProxyType=" + proxyType + ", Url=" + sourceRequest.getDisplayUrl());
                        }
                        if ((httpConnection = openConnection(sourceRequest, proxyType, true)) == null) {
                            throw new IOException("get http connection fail.");
                        }
                        // The POST body is written with an explicit Content-Length before
                        // getResponseCode, which is the call that sends the request. postSize
                        // grows by the body length and is persisted; for example, 1 plus a
                        // 300-byte body gives 301. An empty body re-saves the unchanged total.
                        if (sourceRequest.getMethod().equals("POST")) {
                            byte[] array;
                            if ((array = sourceRequest.getData()).length > 0) {
                                httpConnection.setRequestProperty("Content-Length", String.valueOf(array.length));
                                (outputStream = ((OutputConnection)httpConnection).openOutputStream()).write(array);
                                setPostSize(postSize + array.length);
                            }
                            else {
                                httpConnection.setRequestProperty("Content-Length", "0");
                                setPostSize(postSize);
                            }
                        }
                        responseCode = httpConnection.getResponseCode();
                        // The first request in the process to get a response code persists the
                        // proxy type it used and marks the check done.
                        if (!HttpCommunicator.proxyChecked) {
                            HttpCommunicator.proxyChecked = true;
                            this.setHttpProxyType(proxyType);
                        }
                        // A successful hop restores the retry allowance, so each redirect target
                        // gets its own retry.
                        retryCount = 0;
                    }
                    catch (IOException ex) {
                        if (Log.isEnabled()) {
                            this.mLog.error("HttpCommunicator", "send", "Send fail! Serial=" + sourceRequest.getSerial() + ", httpProxyType=" + proxyType + ", responseCode=" + responseCode + ", Url=" + sourceRequest.getDisplayUrl() + ", IOException: " + ex);
                        }
                        // one retry per hop before giving up
                        if (retryCount <= 0) {
                            // Streams are closed quietly before the retry reopens. A second
                            // IOException on the same hop is rethrown to the outer handler, which
                            // records code 16777216 and counts the host.
                            try {
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                                if (httpConnection != null) {
                                    ((Connection)httpConnection).close();
                                }
                            }
                            catch (IOException ex2) {}
                            retryCount++;
                            continue;
                        }
                        throw ex;
                    }
                    // Any code other than 301 or 302 is treated as final, and so is a redirect
                    // once five have been followed. With redirectCount at 5, a further 302 falls
                    // into the status check below and fails because it is not 200 or 206.
                    if (responseCode != 302 && responseCode != 301 || redirectCount >= 5) {
                        reportState(sourceRequest, null, 2, silent);
                        // Only 200 and 206 count as success. Any other code sets failed and leaves
                        // readLoop, so the failure reaches onRemove after cleanup.
                        if (responseCode != 200 && responseCode != 206) {
                            failed = true;
                            errorMessage = "Response code: " + responseCode + " " + httpConnection.getResponseMessage();
                            break;
                        }
                        response.statusCode = responseCode;
                        final String type;
                        // The content type is lowercased before matching and storing, and is empty
                        // when the connection reports none.
                        final String lowerCase = (type = ((ContentConnection)httpConnection).getType()) == null ? "" : type.toLowerCase();
                        // For WML or WMLC content with checkWml set, the whole request is sent
                        // again from the start with silent set, and this call returns. The nested
                        // call cannot resend again, and it skips states 1 and 2. This outer call
                        // sends no state 5 of its own, but its finally block still closes its
                        // connection.
                        if (!silent && sourceRequest.checkWml && (lowerCase.indexOf("text/vnd.wap.wml") != -1 || lowerCase.indexOf("application/vnd.wap.wmlc") != -1)) {
                            this.doSend(sourceRequest, workerThread, true);
                            return;
                        }
                        response.setHeader("Content-Type", lowerCase);
                        final String headerField;
                        if ((headerField = httpConnection.getHeaderField("cache-control")) != null) {
                            response.setHeader("cache-control", headerField);
                        }
                        // Any Throwable from getLastModified is caught and the header is stored as
                        // 0, so last-modified is always present.
                        try {
                            response.setHeader("last-modified", Long.toString(httpConnection.getLastModified()));
                        }
                        catch (Throwable t) {
                            response.setHeader("last-modified", Long.toString(0L));
                        }
                        // Cookies are saved under getRealUrl, which is the proxy host URL for
                        // relayed requests.
                        this.cookieManager.saveCookies(getRealUrl(sourceRequest), httpConnection);
                        // State 3 is the only progress call that passes the response, which by now
                        // carries the status code and the headers set above.
                        requestListener.matches(sourceRequest, response, 3);
                        dataInputStream = ((InputConnection)httpConnection).openDataInputStream();
                        // Each delivery uses a fresh copy of response. After onAdd a new copy
                        // replaces part, so a listener may keep the object it received.
                        HttpRequest2 part = response.copy();
                        final byte[] buffer = new byte[2048];
                        boolean firstPart = true;
                        ShortHolder parsedResponse = null;
                        InputStream inStream = dataInputStream;
                        boolean headerMode = false;
                        int contentLength = 0;
                        // Relayed requests start with a packet that PacketCodec.readPacket parses.
                        // Its value field selects the handling: 4097 is cast to EncodedResponse,
                        // 4100 to ItemList2 and 4098 to LabeledElement. A null packet ends the
                        // call through notifyError.
                        if (response.relayed) {
                            if ((parsedResponse = PacketCodec.readPacket(dataInputStream)) == null) {
                                notifyError(sourceRequest, part, requestListener);
                                return;
                            }
                            if (parsedResponse.value == 4097) {
                                final EncodedResponse encodedResponse = (EncodedResponse)parsedResponse;
                                part.setContentCharset(encodedResponse.encoding);
                                part.setRelayInfo(encodedResponse.relayInfo);
                                // An unsupported encoded response is reported through onRemove
                                // with code 16842756; no body is read and no state 5 follows.
                                if (!encodedResponse.isSupported()) {
                                    part.setErrorMessage("\u4e0d\u652f\u6301\u7684\u4e2d\u8f6c\u6570\u636e");
                                    part.statusCode = 16842756;
                                    notifyError(sourceRequest, part, requestListener);
                                    return;
                                }
                                // For chunked relay data the body is read through
                                // ChunkedInputStream. Reading stops once its byte count exceeds
                                // relayHeader.contentLength, and that length is also what gets
                                // added to totalBytes at the end.
                                if (encodedResponse.isChunked()) {
                                    headerMode = true;
                                    contentLength = encodedResponse.relayHeader.contentLength;
                                    inStream = new ChunkedInputStream(dataInputStream);
                                }
                                sourceRequest.setSessionKey(encodedResponse.relayHeader.sessionKey);
                            }
                            else if (parsedResponse.value == 4100) {
                                final ItemList2 listResponse = (ItemList2)parsedResponse;
                                final ResponseItem responseItem;
                                // Only the first 32 characters of the first item's header text are
                                // searched for 200. Without it, failed is set and responseCode
                                // becomes 404. The do loop below then leaves readLoop on its first
                                // pass, and onRemove gets an empty error message.
                                if ((responseItem = (ResponseItem)listResponse.items.elementAt(0)).headers.substring(0, 32).indexOf("200") < 0) {
                                    failed = true;
                                    responseCode = 404;
                                }
                            }
                            else if (parsedResponse.value == 4098) {
                                final LabeledElement textPushResponse = (LabeledElement)parsedResponse;
                                // A text push is delivered at once through onAdd with isPush set,
                                // and no body is read. Returning here skips state 5.
                                part.isPush = true;
                                part.setPushText(textPushResponse.label);
                                requestListener.onAdd(sourceRequest, part);
                                return;
                            }
                        }
                        int chunkSize;
                        int len;
                        // fill at least 256 bytes of the buffer before the first delivery
                        for (chunkSize = inStream.read(buffer); chunkSize > 0 && chunkSize < 256 && (len = inStream.read(buffer, chunkSize, 2048 - chunkSize)) > 0; chunkSize += len) {}
                        // finished is true when the first read returned nothing, or, in chunked
                        // mode, when more bytes have been read than contentLength allows. Example:
                        // with contentLength 1000 and 1200 bytes read, finished becomes true and
                        // that chunk is never stored.
                        boolean finished = !(chunkSize > 0 && (!headerMode || contentLength >= ((ChunkedInputStream)inStream).getBytesRead()));
                        // Each pass first stores the chunk already read and then reads the next
                        // one, so a chunk is handled on the pass after the one that read it.
                        do {
                            if (failed) {
                                break readLoop;
                            }
                            if (!this.running || workerThread.canceled) {
                                throw new IOException("HttpCommunicator closed or msg caceled! bRun = " + this.running);
                            }
                            if (!finished) {
                                // Streaming requests hand each chunk to the listener as its own
                                // copy of the bytes, except relayed item-list responses, which are
                                // always buffered. partState 1 marks the first part and 2 every
                                // later part, and receivedLength and totalReceived on the request
                                // grow as running sums.
                                if (sourceRequest.streaming && (!response.relayed || parsedResponse.value != 4100)) {
                                    final byte[] array2 = new byte[chunkSize];
                                    System.arraycopy(buffer, 0, array2, 0, chunkSize);
                                    part.setData(array2);
                                    part.receivedLength = chunkSize;
                                    sourceRequest.receivedLength += (long)chunkSize;
                                    sourceRequest.totalReceived += (long)chunkSize;
                                    if (firstPart) {
                                        part.partState = 1;
                                        firstPart = false;
                                    }
                                    else {
                                        part.partState = 2;
                                    }
                                }
                                else {
                                    // Buffered mode collects every chunk and delivers a single
                                    // part when the stream ends.
                                    if (byteArrayOutputStream == null) {
                                        byteArrayOutputStream = new ByteArrayOutputStream();
                                    }
                                    byteArrayOutputStream.write(buffer, 0, chunkSize);
                                }
                                if (!finished) {
                                    finished = !((chunkSize = inStream.read(buffer)) > 0 && (!headerMode || contentLength >= ((ChunkedInputStream)inStream).getBytesRead()));
                                }
                            }
                            // A stop or cancel seen after a read aborts as an IOException. That
                            // path also counts against the host in failCounts, and the listener
                            // ends with state 6 when the worker was canceled.
                            if (!this.running || workerThread.canceled) {
                                if (Log.isEnabled()) {
                                    this.mLog.error("HttpCommunicator", "send", "HttpCommunicator closed or msg canceled! url=" + sourceRequest.getUrl() + ", checkTimeout=" + sourceRequest.isTimedOut(HttpCommunicator.timeoutMillis));
                                }
                                throw new IOException(String.valueOf(sourceRequest.getDisplayUrl()) + ":msg canceled!");
                            }
                            // At end of stream state 4 is reported first. A streamed final part
                            // that is also the first part becomes partState 4, otherwise 3. A
                            // buffered body becomes one part with partState 4, and its full length
                            // replaces both receivedLength and totalReceived.
                            if (finished) {
                                requestListener.matches(sourceRequest, null, 4);
                                if (sourceRequest.streaming && byteArrayOutputStream == null) {
                                    if (part.partState == 1) {
                                        part.partState = 4;
                                    }
                                    else {
                                        part.partState = 3;
                                    }
                                }
                                else if (byteArrayOutputStream != null) {
                                    byteArrayOutputStream.flush();
                                    final byte[] byteArray = byteArrayOutputStream.toByteArray();
                                    part.setData(byteArray);
                                    part.receivedLength = byteArray.length;
                                    sourceRequest.receivedLength = byteArray.length;
                                    sourceRequest.totalReceived = sourceRequest.receivedLength;
                                    part.partState = 4;
                                }
                            }
                            // Parts are delivered on every streamed pass, but in buffered mode
                            // only on the final pass. For relayed responses, the status code and
                            // headers come from the relay header text through parseResponseHeaders
                            // instead of from the connection, and WML or HTML formats get a fixed
                            // UTF-8 content type.
                            if (finished || sourceRequest.streaming && byteArrayOutputStream == null) {
                                if (parsedResponse != null) {
                                    if (parsedResponse.value == 4097) {
                                        final EncodedResponse encodedResponse2 = (EncodedResponse)parsedResponse;
                                        part.statusCode = parseResponseHeaders(encodedResponse2.relayHeader.httpHeaders, part);
                                        part.setRelayInfo(encodedResponse2.relayInfo);
                                        part.setRealUrl(part.getHeader(ResponseItem.URL_HEADER));
                                        part.setContentCharset(encodedResponse2.encoding);
                                        if (encodedResponse2.format == EncodedResponse.FORMAT_WMLC || encodedResponse2.format == EncodedResponse.FORMAT_WML) {
                                            part.setHeader("Content-Type", "text/vnd.wap.wml; charset=UTF-8");
                                        }
                                        else if (encodedResponse2.format == EncodedResponse.FORMAT_XHTML || encodedResponse2.format == EncodedResponse.FORMAT_HTML) {
                                            part.setHeader("Content-Type", "text/html; charset=UTF-8");
                                        }
                                    }
                                    else if (parsedResponse.value == 4100) {
                                        final ItemList2 listResponse2 = (ItemList2)parsedResponse;
                                        part.statusCode = parseResponseHeaders(((ResponseItem)listResponse2.items.elementAt(0)).headers, part);
                                        part.setRealUrl(part.getHeader(ResponseItem.URL_HEADER));
                                        part.partState = 4;
                                    }
                                }
                                requestListener.onAdd(sourceRequest, part);
                                part = response.copy();
                            }
                        } while (!finished);
                        long total;
                        // The received total grows by the relay contentLength when it is positive,
                        // otherwise by totalReceived, and is written to Codec at once. Example:
                        // totalBytes 5000 plus a 1200-byte direct download gives 6200.
                        HttpCommunicator.totalBytes = total = HttpCommunicator.totalBytes + (contentLength > 0 ? contentLength : sourceRequest.totalReceived);
                        Codec.writeLong(HttpCommunicator.totalBytesKey, total);
                        // Leaving the outer loop with failed still false leads to state 5 and no
                        // onRemove.
                        break;
                    }
                    // Reached only for a 301 or 302 with fewer than five redirects so far. Cookies
                    // from the redirect response are saved first. A missing Location header
                    // becomes an IOException and is handled like any other I/O failure.
                    final String location = httpConnection.getHeaderField("Location");
                    this.cookieManager.saveCookies(getRealUrl(sourceRequest), httpConnection);
                    if (location == null) {
                        throw new IOException("Redirect failed!");
                    }
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        ((Connection)httpConnection).close();
                    }
                    catch (IOException ex) {}
                    final short scheme;
                    // A location of type 5 from urlType is rejected: onRemove gets status 400 with
                    // the fixed error text, and the method returns without state 5.
                    if ((scheme = UrlEncoder.urlType(location)) == 5) {
                        response.setErrorMessage("\u4e0d\u652f\u6301https\u534f\u8bae\uff01");
                        response.statusCode = 400;
                        requestListener.onRemove(sourceRequest, response);
                        return;
                    }
                    // A relative Location is resolved against the current request URL.
                    final String absoluteUrl = UrlEncoder.resolveUrl(location, scheme, sourceRequest.getUrl());
                    // A page engine listener passes the redirect target through its resolveUrl. A
                    // redirect always continues as a GET, with the previous URL sent as Referer.
                    String processedUrl = absoluteUrl;
                    if (sourceRequest.getListener() instanceof BrowserView) {
                        processedUrl = ((BrowserView)sourceRequest.getListener()).resolveUrl(absoluteUrl);
                    }
                    // When the host changes, custom headers are dropped and Q-AUTH is no longer
                    // sent. Referer is set after that reset, so it survives the change.
                    if (!UrlEncoder.getHostPart(sourceRequest.getUrl()).equals(UrlEncoder.getHostPart(processedUrl))) {
                        sourceRequest.needsAuth = false;
                        sourceRequest.setHeaders(new Hashtable());
                    }
                    sourceRequest.setHeader("Referer", sourceRequest.getUrl());
                    sourceRequest.setUrl(processedUrl);
                    sourceRequest.setMethod("GET");
                    ++redirectCount;
                }
            }
            catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                failed = true;
                responseCode = 16842754;
                errorMessage = "IllegalArgumentException: " + ex.getMessage();
            }
            catch (ConnectionNotFoundException ex2) {
                ex2.printStackTrace();
                failed = true;
                responseCode = 16842753;
                errorMessage = "ConnectionNotFoundException: " + ex2.getMessage();
            }
            catch (IOException ex3) {
                ex3.printStackTrace();
                failed = true;
                responseCode = 16777216;
                errorMessage = "IOException: " + ex3.getMessage();
                final String url = sourceRequest.getUrl();
                // count failures per host
                synchronized (this.failCounts) {
                    final String host = UrlEncoder.getHostPart(url);
                    if (this.failCounts.containsKey(host)) {
                        final Integer count = (Integer)this.failCounts.get(host);
                        this.failCounts.put(host, new Integer(count.intValue() + 1));
                    }
                    else {
                        this.failCounts.put(host, new Integer(1));
                    }
                }
            }
            catch (SecurityException ex4) {
                ex4.printStackTrace();
                failed = true;
                responseCode = 16842755;
                errorMessage = "SecurityException: " + ex4.getMessage();
            }
            catch (Throwable t2) {
                t2.printStackTrace();
                failed = true;
                responseCode = 16777216;
                errorMessage = "Throwable(" + t2.getClass().getName() + "): " + t2.getMessage();
            }
        }
        finally {
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (httpConnection != null) {
                    ((Connection)httpConnection).close();
                }
            }
            catch (Exception ex5) {}
        }
        // State 6 replaces state 5 for a canceled worker. A failure is reported through onRemove
        // only while running is true and the worker is not canceled, so a canceled request ends
        // with state 6 alone. Exceptions thrown by the listener are caught and printed.
        try {
            if (workerThread.canceled) {
                requestListener.matches(sourceRequest, null, 6);
            }
            else {
                requestListener.matches(sourceRequest, null, 5);
            }
            if (!failed) {
                return;
            }
            if (!this.running || workerThread.canceled) {
                return;
            }
            if (Log.isEnabled()) {
                this.mLog.info("HttpCommunicator", "receive", "Receive fail. Serial=" + sourceRequest.getSerial() + ", responseCode=" + responseCode + ", errStr=" + errorMessage + ", Url=" + sourceRequest.getDisplayUrl());
            }
            response.setErrorMessage(errorMessage);
            response.statusCode = responseCode;
            requestListener.onRemove(sourceRequest, response);
        }
        catch (Throwable t4) {
            t4.printStackTrace();
        }
    }

    /**
     * Reports a relay packet that cannot be used: it sets the fixed error text and code 16842756
     * on the response part and calls onRemove. Does nothing if the part or the listener is null.
     */
    private static void notifyError(final HttpRequest2 httpRequest, final HttpRequest2 httpResponse, final PairListener requestListener) {
        if (httpResponse != null && requestListener != null) {
            httpResponse.setErrorMessage("\u4e0d\u652f\u6301\u7684\u4e2d\u8f6c\u6570\u636e");
            httpResponse.statusCode = 16842756;
            requestListener.onRemove(httpRequest, httpResponse);
        }
    }

    /**
     * Returns an HTTP connection set up with the request's method, identity headers, custom
     * headers and cookies. Proxy type 1 connects directly. Any other type sends the request to the
     * gateway address (system property gateway.host, by default the fixed operator gateway):
     * port 9201 for type 3, port 80 otherwise.
     */
    private HttpConnection openConnection(final HttpRequest2 httpRequest, final int n, final boolean b) throws IOException {
        HttpConnection connection = null;
        String realUrl;
        if ((realUrl = UrlEncoder.normalizeUrl(httpRequest.getUrl(), true)).indexOf(":", 7) > 0) {
            final int index;
            if ((index = realUrl.indexOf(47, 8)) <= 0) {
                if (UrlEncoder.getHostPart(realUrl).indexOf(":", 7) < 0) {
                    realUrl = String.valueOf(realUrl) + ":80";
                }
            }
            else if (UrlEncoder.getHostPart(realUrl).indexOf(":", 7) < 0) {
                realUrl = String.valueOf(realUrl.substring(0, index)) + ":80" + realUrl.substring(index);
            }
        }
        if (n == 1) {
            // Mode 3 is Connector.READ_WRITE, and true asks the connection to throw on timeouts.
            connection = (HttpConnection)Connector.open(realUrl, 3, true);
        }
        else {
            // route through the WAP gateway and pass the real host in X-Online-Host
            final int index2;
            String substring;
            String substring2;
            if ((index2 = realUrl.indexOf(47, "http://".length())) < 0) {
                substring = realUrl.substring("http://".length());
                substring2 = "";
            }
            else {
                substring = realUrl.substring("http://".length(), index2);
                substring2 = realUrl.substring(index2);
            }
            String s;
            if (n == 3) {
                s = "9201";
            }
            else {
                s = "80";
            }
            if ((connection = (HttpConnection)Connector.open("http://" + PortalConfig.address("gateway.host", "10.0.0.172") + ":" + s + substring2, 3, true)) != null) {
                connection.setRequestProperty("X-Online-Host", substring);
            }
        }
        if (connection == null) {
            return null;
        }
        // Custom request headers are set after Q-UA, Q-GUID and User-Agent, so a custom header
        // with the same name replaces those values.
        connection.setRequestMethod(httpRequest.getMethod());
        if (httpRequest.needsAuth) {
            connection.setRequestProperty("Q-AUTH", this.qauth);
        }
        connection.setRequestProperty("Q-UA", this.qua);
        connection.setRequestProperty("Q-GUID", this.guid);
        if (this.userAgent != null && this.userAgent.length() > 0) {
            connection.setRequestProperty("User-Agent", this.userAgent);
        }
        final Enumeration headerNames = httpRequest.headerNames();
        while (headerNames.hasMoreElements()) {
            final String name = (String)headerNames.nextElement();
            connection.setRequestProperty(name, httpRequest.getHeader(name));
        }
        final Hashtable cookies;
        final Object value;
        // Cookies are looked up under getRealUrl. The Cookie and QCookie entries are each
        // optional.
        if ((value = (cookies = this.cookieManager.getCookies(getRealUrl(httpRequest))).get("Cookie")) != null) {
            connection.setRequestProperty("Cookie", value.toString());
        }
        final Object value2;
        if ((value2 = cookies.get("QCookie")) != null) {
            connection.setRequestProperty("QCookie", value2.toString());
        }
        return connection;
    }

    private static String getRealUrl(final HttpRequest2 request) {
        String substring;
        if (request.relayed) {
            final int indexOf;
            if ((substring = request.getProxyHost()) != null && (indexOf = substring.indexOf("http://")) > 0) {
                substring = substring.substring(indexOf);
            }
        }
        else {
            substring = request.getUrl();
        }
        return substring;
    }

    /**
     * Reports whether proxy detection is in progress, not whether the workers run; isStarted gives
     * the latter.
     */
    public static boolean isRunning() {
        return HttpCommunicator.detecting;
    }

    public static boolean isProxyChecked() {
        return HttpCommunicator.proxyChecked;
    }

    /**
     * Clears proxyChecked, so the next response code persists its proxy type again. Always returns
     * false.
     */
    public static boolean resetProxyChecked(final boolean b) {
        HttpCommunicator.proxyChecked = false;
        return false;
    }

    /**
     * Opens a connection to the probe URL with the given proxy type and treats any response code,
     * including an error code, as success. Any exception, including one from a null connection,
     * gives false, and the connection is closed either way.
     */
    private boolean testNetworkConnect(final int n) {
        Connection connection = null;
        if (Log.isEnabled()) {
            this.mLog.debug("HttpCommunicator", "testNetworkConnect", "Start ..., httpProxyType=" + n);
        }
        boolean connected;
        try {
            try {
                final HttpConnection httpConnection = this.openConnection(new HttpRequest2(PortalConfig.address("probe.url", "http://wap.example/"), null, null), n, true);
                connection = httpConnection;
                httpConnection.getResponseCode();
                connected = true;
            }
            catch (IOException ex) {
                connected = false;
            }
            catch (Exception ex2) {
                connected = false;
            }
        }
        finally {
            if (connection != null) {
                try {
                    connection.close();
                }
                catch (IOException ex3) {}
            }
        }
        if (Log.isEnabled()) {
            this.mLog.debug("HttpCommunicator", "testNetworkConnect", "isConnectSuccessed=" + connected + ", proxyType=" + n);
        }
        return connected;
    }

    /**
     * Starts one NetworkTester thread unless detection is already running. detecting is set before
     * the thread starts, so a repeated call returns at once. proxyTypeUnset is cleared here.
     */
    public final void start3(final boolean canConnectNetwork) {
        if (HttpCommunicator.detecting) {
            return;
        }
        HttpCommunicator.detecting = true;
        HttpCommunicator.proxyTypeUnset = false;
        final Boolean b = new Boolean(canConnectNetwork);
        new Thread(new NetworkTester(this, b)).start();
    }

    /**
     * Relayed requests are replaced by the packet that PacketCodec.buildRequest builds, and both
     * objects get the same new serial, so cancelRequest finds the queued packet by the caller's
     * serial. Priority 5 goes to the end of the urgent section: with urgentCount 2 it is inserted
     * at index 2 and urgentCount becomes 3. Returns the serial, or -1 on any exception.
     */
    public final int addRequest(final HttpRequest2 httpRequest) {
        try {
            HttpRequest2 parseWapTask = httpRequest;
            if (httpRequest.relayed) {
                parseWapTask = PacketCodec.buildRequest(httpRequest, this);
            }
            int result;
            synchronized (this.queueLock) {
                parseWapTask.setSerial(++this.serial);
                httpRequest.setSerial(parseWapTask.getSerial());
                if (parseWapTask.priority == 5) {
                    this.requestQueue.insertElementAt(parseWapTask, this.urgentCount++);
                }
                else {
                    this.requestQueue.addElement(parseWapTask);
                }
                parseWapTask.getListener().matches(parseWapTask, null, 0);
                this.queueLock.notifyAll();
                result = this.serial;
            }
            return result;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * Queues a request like addRequest, but without relay packing and without a new serial. It
     * returns the current serial counter, not a value tied to this request.
     */
    public final int insertRequest(final HttpRequest2 httpRequest) {
        try {
            int result;
            synchronized (this.queueLock) {
                if (httpRequest.priority == 5) {
                    this.requestQueue.insertElementAt(httpRequest, this.urgentCount++);
                }
                else {
                    this.requestQueue.addElement(httpRequest);
                }
                httpRequest.getListener().matches(httpRequest, null, 0);
                this.queueLock.notifyAll();
                result = this.serial;
            }
            return result;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * Starts both workers once. A second call throws IllegalStateException because running is
     * already true.
     */
    public final void startThreads() {
        if (Log.isEnabled()) {
            this.mLog.debug("HttpCommunicator", "start", "start threads");
        }
        if (this.running) {
            throw new IllegalStateException("HttpCommunicator already in using or disposed!");
        }
        this.running = true;
        for (int i = 0; i < this.maxWorkerIndex + 1; ++i) {
            this.workers[i].start();
            if (Log.isEnabled()) {
                this.mLog.debug("HttpCommunicator", "start", "start threads " + i);
            }
        }
    }

    public static int getHttpProxyType() {
        return HttpCommunicator.httpProxyType;
    }

    /**
     * Stores the shared type and writes it to Codec with an immediate flush. It is synchronized on
     * this instance even though the field is static.
     */
    private synchronized void setHttpProxyType(final int proxyType) {
        HttpCommunicator.httpProxyType = proxyType;
        Codec.writeInt(HttpCommunicator.proxyTypeKey, HttpCommunicator.httpProxyType);
        Codec.flush();
    }

    /**
     * Checks the queue first: a queued match is removed, lowering urgentCount for priority 5 so
     * the urgent section stays aligned, and the method returns. Otherwise a worker whose
     * currentSerial matches is flagged canceled; doSend notices that at its next check while
     * reading a body.
     */
    public final void cancelRequest(final int n) {
        synchronized (this.queueLock) {
            final Enumeration elements = this.requestQueue.elements();
            while (elements.hasMoreElements()) {
                final HttpRequest2 httpRequest = (HttpRequest2)elements.nextElement();
                if (httpRequest.getSerial() == n) {
                    if (httpRequest.priority == 5) {
                        --this.urgentCount;
                    }
                    this.requestQueue.removeElement(httpRequest);
                    return;
                }
            }
            this.queueLock.notifyAll();
        }
        // not queued any more: cancel it on the worker running it
        for (int i = 0; i < this.maxWorkerIndex + 1; ++i) {
            if (this.workers[i].currentSerial == n) {
                this.workers[i].canceled = true;
                this.workers[i].currentRequest.cancelled = true;
                return;
            }
        }
    }

    public final void cancelAll() {
        synchronized (this.queueLock) {
            final int size = this.requestQueue.size();
            // Removes only normal-priority entries, from the end back to urgentCount, so urgent
            // requests stay queued. Then it flags workers from index 1 upward as canceled; worker
            // 0 keeps running its request.
            for (int i = size - 1; i >= this.urgentCount; --i) {
                this.requestQueue.removeElementAt(i);
            }
            this.queueLock.notifyAll();
        }
        for (int j = 1; j < this.maxWorkerIndex + 1; ++j) {
            this.workers[j].canceled = true;
            if (this.workers[j].currentRequest != null) {
                this.workers[j].currentRequest.cancelled = true;
            }
        }
    }

    public static long getTotalBytes() {
        return HttpCommunicator.totalBytes;
    }

    public static long getPostSize() {
        return HttpCommunicator.postSize;
    }

    /**
     * Writes to Codec without Codec.flush, unlike setHttpProxyType.
     */
    private static void setPostSize(final long size) {
        HttpCommunicator.postSize = size;
        Codec.writeLong(HttpCommunicator.postSizeKey, HttpCommunicator.postSize);
    }

    /**
     * Every connection opened after this call sends the new value as Q-UA.
     */
    public final void setQua(final String qua) {
        this.qua = qua;
    }

    public final String getQua() {
        return this.qua;
    }

    /**
     * Sent as Q-AUTH only on requests whose needsAuth flag is set.
     */
    public final void setQauth(final String qauth) {
        this.qauth = qauth;
    }

    public final String getQauth() {
        return this.qauth;
    }

    public final void setGuid(final String guid) {
        this.guid = guid;
    }

    public final String getGuid() {
        return this.guid;
    }

    /**
     * Sent as User-Agent only when non-null and non-empty.
     */
    public final void setUserAgent(final String userAgent) {
        this.userAgent = userAgent;
    }

    public final String getUserAgent() {
        return this.userAgent;
    }

    /**
     * Parses relay header text. The first line is a status line whose second space-separated token
     * is the code, and each later line is a name and a value split at the first colon. Set-Cookie
     * and Set-QCookie values go to CookieManager.storeCookies under the URL header, and every
     * other non-empty name goes into a fresh header table. Null or blank text gives 200, a
     * one-token status line gives -2, and an unparsable code leaves -1.
     */
    private int parseResponseHeaders(final String s, final HttpRequest2 httpRequest) {
        if (s == null) {
            return 200;
        }
        try {
            final String trimmed;
            if ((trimmed = s.trim()).length() == 0) {
                return 200;
            }
            httpRequest.setHeaders(new Hashtable());
            final int length = trimmed.length();
            int n = -1;
            final StringBuffer sb = new StringBuffer();
            final Vector[] cookies;
            (cookies = new Vector[2])[0] = new Vector();
            cookies[1] = new Vector();
            int pos;
            char char1;
            for (pos = 0; pos < length && (char1 = trimmed.charAt(pos)) != '\n'; ++pos) {
                sb.append(char1);
            }
            final String[] split;
            // Example: "HTTP/1.1 302 Found" splits into three tokens, and token 1 parses to 302.
            if ((split = TextUtils.split(sb.toString(), " ")).length < 2) {
                n = -2;
            }
            else {
                try {
                    n = Integer.parseInt(split[1].trim());
                }
                catch (Exception ex) {}
            }
            ++pos;
            for (; pos < length; ++pos) {
                final StringBuffer sb4 = new StringBuffer();
                char char2;
                for (; pos < length && (char2 = trimmed.charAt(pos)) != ':'; ++pos) {
                    sb4.append(char2);
                }
                ++pos;
                final StringBuffer sb5 = new StringBuffer();
                char char3;
                for (; pos < length && (char3 = trimmed.charAt(pos)) != '\n'; ++pos) {
                    sb5.append(char3);
                }
                // Example: the line "Location: /a" stores Location=/a, because both the name and
                // the value are trimmed.
                if ("Set-Cookie".equals(sb4.toString().trim())) {
                    cookies[0].addElement(sb5.toString());
                }
                else if ("Set-QCookie".equals(sb4.toString().trim())) {
                    cookies[1].addElement(sb5.toString());
                }
                else if (!sb4.toString().trim().equals("")) {
                    httpRequest.setHeader(sb4.toString().trim(), sb5.toString().trim());
                }
            }
            CookieManager.storeCookies(httpRequest.getHeader(ResponseItem.URL_HEADER), cookies);
            return n;
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
            return -2;
        }
    }

    /**
     * Package-level static accessors let other classes in the package read and change this
     * instance's private state.
     */
    static boolean isStarted(final HttpCommunicator httpCommunicator) {
        return httpCommunicator.running;
    }

    static boolean isProxyTypeUnset() {
        return HttpCommunicator.proxyTypeUnset;
    }

    static boolean isDetecting() {
        return HttpCommunicator.detecting;
    }

    static Object getWaitLock(final HttpCommunicator httpCommunicator) {
        return httpCommunicator.waitLock;
    }

    static Object getQueueLock(final HttpCommunicator httpCommunicator) {
        return httpCommunicator.queueLock;
    }

    static Vector getQueue(final HttpCommunicator httpCommunicator) {
        return httpCommunicator.requestQueue;
    }

    static int getUrgentCount(final HttpCommunicator httpCommunicator) {
        return httpCommunicator.urgentCount;
    }

    /**
     * The first urgentCount queue entries must be priority 5. Any caller that removes a front
     * entry should lower this count while holding queueLock.
     */
    static void setUrgentCount(final HttpCommunicator httpCommunicator, final int count) {
        httpCommunicator.urgentCount = count;
    }

    /**
     * Runs doSend non-silently on the given worker.
     */
    static void runRequest(final HttpCommunicator httpCommunicator, final HttpRequest2 httpRequest, final WorkerThread workerThread, final boolean b) {
        httpCommunicator.doSend(httpRequest, workerThread, false);
    }

    static boolean testConnect(final HttpCommunicator httpCommunicator, final int n) {
        return httpCommunicator.testNetworkConnect(n);
    }

    static void setProxyChecked(final boolean checked) {
        HttpCommunicator.proxyChecked = checked;
    }

    /**
     * Persists the type through setHttpProxyType, including the Codec flush.
     */
    static void updateProxyType(final HttpCommunicator httpCommunicator, final int n) {
        httpCommunicator.setHttpProxyType(n);
    }

    /**
     * Sets the shared proxy type to 2 in memory only, without writing it to Codec.
     */
    static void fallbackProxyType(final int n) {
        HttpCommunicator.httpProxyType = 2;
    }

    /**
     * Ends a detection run, so start3 can start another.
     */
    static void clearDetecting(final boolean b) {
        HttpCommunicator.detecting = false;
    }
}
