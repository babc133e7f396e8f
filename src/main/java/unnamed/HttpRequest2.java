/*
 * Holds one HTTP request's URL, payload, headers and bookkeeping flags, many of them public fields
 * that other code reads and writes directly. The four-argument constructor, which both public
 * constructors reach, sets the defaults: a fresh header table, GET, priority 0, weight 1, retry
 * limit 50 and status -1. The payload in data is copied on the way in and out, while body is kept
 * by reference, and release drops both. Header keys are lower-cased by setHeader and getHeader,
 * and isTimedOut works with setLastAccess to track idleness.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HttpRequest2 {

	private String cookie;
	private String url;
	private String rawUrl;
	private PairListener listener;
	private byte[] data;
	public int priority;
	private int retryLimit;
	private String contentCharset;
	private String method;
	private Hashtable headers;
	/**
	 * Milliseconds since the epoch of the last activity; 0 means not yet stamped, which isTimedOut
	 * treats specially.
	 */
	private long lastAccess;
	private String proxyHost;
	private String referer;
	private String title;
	private String proxyType;
	private byte[] body;
	public int state;
	public boolean sent;
	public int statusCode;
	long startTime;
	long endTime;
	public boolean completed;
	public boolean cancelled;
	public boolean paused;
	public boolean ignoreErrors;
	boolean keepAlive;
	public byte kind;
	public int weight;
	public boolean needsProxy;
	public Vector items;
	private int serial;
	public Object userData;
	public boolean relayed;
	public boolean streaming;
	public boolean checkWml;
	public boolean needsAuth;
	public boolean isPush;
	public boolean useCookies;
	private Object extra;
	private String relayInfo;
	private String errorMessage;
	private String sessionKey;
	private String pushText;
	private String realUrl;
	public int receivedLength;
	public long totalReceived;
	public int partState;

	public final String getCookie() {
		return cookie;
	}

	public final void setCookie(String c) {
		cookie = c;
	}

	/**
	 * Headers are shared, not copied, so header changes on the copy affect the original. Cookie,
	 * title, proxy fields and state are not carried over.
	 */
	public final HttpRequest2 copy() {
		// Going through the constructor copies data again and resets rawUrl to url, proxyType to
		// GET, and cancelled and paused to false; body and extra stay the same objects.
		HttpRequest2 request = new HttpRequest2(url, data, listener, keepAlive);
		request.endTime = endTime;
		request.contentCharset = contentCharset;
		request.weight = weight;
		request.method = method;
		request.headers = headers;
		request.retryLimit = retryLimit;
		request.statusCode = statusCode;
		request.priority = priority;
		request.startTime = startTime;
		request.sent = sent;
		request.lastAccess = lastAccess;
		request.needsProxy = needsProxy;
		request.referer = referer;
		request.kind = kind;
		request.completed = completed;
		request.serial = serial;
		request.userData = userData;
		request.relayed = relayed;
		request.streaming = streaming;
		request.body = body;
		request.extra = extra;
		return request;
	}

	public HttpRequest2(String url, byte[] data, PairListener l) {
		this(url, data, l, false);
	}

	public HttpRequest2(String url, byte[] data, PairListener listener, boolean keepAlive) {
		weight = 1;
		retryLimit = 50;
		contentCharset = null;
		method = "GET";
		proxyType = "GET";
		priority = 0;
		headers = new Hashtable();
		needsProxy = false;
		sent = false;
		statusCode = -1;
		startTime = 0L;
		endTime = 0L;
		completed = false;
		lastAccess = 0L;
		cancelled = false;
		paused = false;
		this.url = url;
		if(url != null)
		{
			// rawUrl starts out equal to url; setRawUrl can later make them differ.
			rawUrl = url.substring(0, url.length());
		}
		else
		{
			rawUrl = null;
		}
		this.listener = listener;
		if(data == null)
		{
			this.data = null;
		}
		else
		{
			this.data = new byte[data.length];
			System.arraycopy(data, 0, this.data, 0, this.data.length);
		}
		this.keepAlive = keepAlive;
		state = 0;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
		// A new URL also replaces rawUrl, so setRawUrl must come after setUrl for its value to
		// stick; url must not be null here.
		rawUrl = this.url.substring(0, this.url.length());
	}

	public final void setRawUrl(String rawUrl) {
		this.rawUrl = rawUrl;
	}

	public final String getRawUrl() {
		return rawUrl;
	}

	public final PairListener getListener() {
		return listener;
	}

	/**
	 * Never returns null: a missing payload gives an empty array, otherwise a copy, so changing
	 * the result leaves the request unchanged.
	 */
	public final byte[] getData() {
		byte[] r = null;
		if(data == null)
		{
			r = new byte[0];
		}
		else
		{
			r = new byte[data.length];
			System.arraycopy(data, 0, r, 0, r.length);
		}
		return r;
	}

	/**
	 * Clears first so a null argument leaves data null; a non-null array is copied, not kept.
	 */
	public final void setData(byte[] data) {
		this.data = null;
		if(data != null)
		{
			this.data = new byte[data.length];
			System.arraycopy(data, 0, this.data, 0, this.data.length);
		}
	}

	public final int getPriority() {
		return priority;
	}

	public final void setPriority(int priority) {
		this.priority = priority;
	}

	public final int getRetryLimit() {
		return retryLimit;
	}

	public final void setRetryLimit(int limit) {
		retryLimit = limit;
	}

	public final void setContentCharset(String charset) {
		contentCharset = charset;
	}

	public final String getContentCharset() {
		return contentCharset;
	}

	public final String getMethod() {
		return method;
	}

	public final void setMethod(String method) {
		this.method = method;
	}

	/**
	 * Replaces the whole table by reference; keys the caller put in are not lower-cased, so
	 * getHeader misses any mixed-case ones.
	 */
	public final void setHeaders(Hashtable headers) {
		this.headers = headers;
	}

	/**
	 * Ignores a null key or value; the key is lower-cased so getHeader finds it regardless of the
	 * caller's case, e.g. Content-Type and content-type hit one entry.
	 */
	public final void setHeader(String key, String value) {
		if(value == null || key == null){
			return;
		}
		headers.put(key.toLowerCase(), value);
	}

	public final String getHeader(String key) {
		return (String)headers.get(key.toLowerCase());
	}

	public final Enumeration headerNames() {
		return headers.keys();
	}

	public final long getLastAccess() {
		return lastAccess;
	}

	public final void setLastAccess(long lastAccess) {
		this.lastAccess = lastAccess;
	}

	/**
	 * The first call with no stamp records now and reports false; after that it is true once more
	 * than maxAccessDelta ms have passed, e.g. lastAccess 1000 and delta 500 give true at now 1600
	 * but false at now 1500. It does not refresh the stamp; setLastAccess does.
	 */
	public final boolean isTimedOut(long maxAccessDelta) {
		long now = System.currentTimeMillis();
		if(lastAccess < 1L)
		{
			lastAccess = now;
			return false;
		}
		if(lastAccess + maxAccessDelta < now)
		{
			return true;
		}
		return false;
	}

	public final void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public final String getProxyHost() {
		return proxyHost;
	}

	public final void setReferer(String referer) {
		this.referer = referer;
	}

	public final String getReferer() {
		return referer;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getTitle() {
		return title;
	}

	public final void setProxyType(String proxyType) {
		this.proxyType = proxyType;
	}

	public final String getProxyType() {
		return proxyType;
	}

	/**
	 * Kept by reference, unlike data.
	 */
	public final void setBody(byte[] body) {
    	this.body = body;
    }

	public final byte[] getBody() {
		return body;
	}

	public final int getSerial() {
		return serial;
	}

	public final void setSerial(int serial) {
		this.serial = serial;
	}

	public final Object getExtra() {
		return extra;
	}

	public final void setExtra(Object extra) {
		this.extra = extra;
	}

	/**
	 * A relayed request goes to the relay, so the page it stands for is the proxy host.
	 */
	public final String getDisplayUrl() {
		return relayed ? proxyHost : url;
	}

	public final void setRelayInfo(String relayInfo) {
		this.relayInfo = relayInfo;
	}

	public final void setErrorMessage(String message) {
		errorMessage = message;
	}

	public final void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public final void setPushText(String text) {
		pushText = text;
	}

	public final void setRealUrl(String realUrl) {
		this.realUrl = realUrl;
	}

	/**
	 * Drops the payload once it has been handed on.
	 */
	public final void release() {
		data = null;
		body = null;
	}

	/**
	 * Leaves every field at the Java default, including a null header table.
	 */
	private HttpRequest2() {}
}
