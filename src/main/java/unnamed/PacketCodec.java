/*
 * Wraps outgoing HTTP requests into binary relay packets and decodes the relay's reply packets.
 * buildRequest picks a packet form by the request's getRetryLimit value: 51 builds an opcode 4097
 * record with the full header text and body, and 52 goes through encodeBasicPacket for an opcode
 * 4100 packet. Both are laid out by encodeBody, and the bytes become the body of a POST sent to a
 * relay URL. readPacket handles the reply side, choosing a result type by its leading opcode.
 * Layout goes through GrowableByteBuffer at explicit offsets, with writeUtf for length-prefixed
 * strings.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.TextUtils;

/**
 * Codec for packet encoding and decoding.
 */
public final class PacketCodec {

    /**
     * Private and never changed in this class, so every packet built here carries sequence 1.
     */
    private static short sequence = 1;

    /**
     * Reads a packet from the stream and returns the decoded packet.
     * Returns null if the packet type is unknown or a read error occurs.
     */
    public static ShortHolder readPacket(DataInputStream stream) {
        try {
            // The unsigned value is narrowed to short; the handled opcodes all fit, and anything
            // else, for example 4099, falls to the default and yields null.
            short opcode = (short) stream.readUnsignedShort();

            switch (opcode) {
                default:
                    return null;

                // Reads a format byte, four UTF strings (two on the header, two on its
                // relayHeader) and an int content length, in that fixed order.
                case 4097:
                    EncodedResponse header = new EncodedResponse();
                    header.format = (byte) stream.readUnsignedByte();
                    header.encoding = stream.readUTF();
                    header.relayInfo = stream.readUTF();
                    header.relayHeader.httpHeaders = stream.readUTF();
                    header.relayHeader.sessionKey = stream.readUTF();
                    header.relayHeader.contentLength = stream.readInt();
                    return header;

                case 4098:
                    LabeledElement element = new LabeledElement();
                    element.label = stream.readUTF();
                    return element;

                // This case yields a list holding exactly one item read from the stream.
                case 4100:
                    ItemList2 itemList = new ItemList2();
                    itemList.items = new Vector();
                    ResponseItem entry = new ResponseItem();
                    entry.headers = stream.readUTF();
                    entry.url = stream.readUTF();
                    entry.priority = stream.readInt();
                    itemList.items.addElement(entry);
                    return itemList;
            }
        } catch (IOException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Encodes a packet into raw bytes: an 8-byte header followed by the body.
     * Writes the total length at offset 2. Returns the total encoded length.
     */
    private static int encodeBody(ShortState state, GrowableByteBuffer buffer) {
        // The header is 8 bytes: sequence at 0, total length at 2 (written as 0 first and patched
        // at the end), and opcode at 6. Body offsets count from 8, and an unhandled opcode
        // produces just this header with length 8.
        int totalLength = 0;
        buffer.putShort(0, state.sequence);
        totalLength += 2;
        buffer.putInt(2, 0); // Placeholder for length
        totalLength += 4;
        buffer.putShort(6, state.opcode);
        totalLength += 2;
        switch (state.opcode) {
            case 4097: {
                // Body: 16 iv bytes (iv must hold at least 16), flags, version, then title, url,
                // author and description as length-prefixed UTF-8. These are followed by a zero
                // byte, a short entry count, each SizedText layout, and a 4-byte payload length
                // with the payload. With empty strings, no entries and no payload, the body is
                // 16+1+1+8+1+2+4 = 33 bytes, for a total of 41.
                BookmarkRecord bookmark = (BookmarkRecord) state;
                int offset = 0;
                int written;
                for (int i = 0; i < 16; i++) {
                    buffer.putByte(offset + 8, bookmark.iv[i]);
                    offset++;
                }
                buffer.putByte(offset + 8, bookmark.flags);
                offset++;
                buffer.putByte(offset + 8, bookmark.version);
                offset++;
                written = writeUtf(buffer, bookmark.title, offset + 8);
                offset += written;
                written = writeUtf(buffer, bookmark.url, offset + 8);
                offset += written;
                written = writeUtf(buffer, bookmark.author, offset + 8);
                offset += written;
                written = writeUtf(buffer, bookmark.description, offset + 8);
                offset += written;
                buffer.putByte(offset + 8, (byte) 0);
                offset++;
                buffer.putShort(offset + 8, (short) bookmark.entries.size());
                offset += 2;
                int i = 0;
                while (i < bookmark.entries.size()) {
                    written = ((SizedText) bookmark.entries.elementAt(i)).layout(buffer, offset + 8);
                    offset += written;
                    i++;
                }
                if (bookmark.payload != null) {
                    buffer.putInt(offset + 8, bookmark.payload.length);
                    offset += 4;
                    for (int j = 0; j < bookmark.payload.length; j++) {
                        buffer.putByte(offset + 8, bookmark.payload[j]);
                        offset++;
                    }
                } else {
                    buffer.putInt(offset + 8, 0);
                    offset += 4;
                }
                totalLength = 8 + offset;
                break;
            }

            default:
                break;
            case 4100: {
                // Body: 16 key bytes, flags, a short length, a 4-byte payload length with the
                // payload, then a zero short and a zero int. Without a payload this is
                // 16+1+2+4+2+4 = 29 bytes, so the header records 37.
                Packet packet = (Packet) state;
                int offset = 0;
                for (int i = 0; i < 16; i++) {
                    buffer.putByte(offset + 8, packet.key[i]);
                    offset++;
                }
                buffer.putByte(offset + 8, packet.flags);
                offset++;
                buffer.putShort(offset + 8, packet.length);
                offset += 2;
                if (packet.payload != null) {
                    buffer.putInt(offset + 8, packet.payload.length);
                    offset += 4;
                    for (int k = 0; k < packet.payload.length; k++) {
                        buffer.putByte(offset + 8, packet.payload[k]);
                        offset++;
                    }
                } else {
                    buffer.putInt(offset + 8, 0);
                    offset += 4;
                }
                buffer.putShort(offset + 8, (short) 0);
                offset += 2;
                buffer.putInt(offset + 8, 0);
                offset += 4;
                totalLength = 8 + offset;
                break;
            }
        }
        // Patches the placeholder so the length field covers header and body together.
        buffer.putInt(2, totalLength);
        return totalLength;
    }

    /**
     * Encodes a basic packet wrapping the HTTP request headers and referer.
     */
    private static byte[] encodeBasicPacket(HttpRequest2 request) {
        Packet packet = new Packet();
        packet.sequence = sequence;
        packet.opcode = 4100;
        // encodeBody copies 16 bytes from this key, so it must hold at least that many.
        packet.key = SharedBytes.cachedBytes;
        packet.flags = request.kind;
        if (request.items != null && request.items.size() > 0) {
            packet.length = (short) request.items.size();
            // Payload example for one item "x" and referer "ab": 16 bytes of fixed fields and
            // referer length, 2 referer bytes, then 2+4+1 for the item, 25 bytes in all. String
            // bytes come from getBytes with the platform default charset, unlike writeUtf's UTF-8.
            GrowableByteBuffer buffer = new GrowableByteBuffer();
            buffer.putShort(0, (short) 0);
            buffer.putInt(2, 4);
            buffer.putInt(6, request.items.size());
            buffer.putShort(10, Packet.MODE_TWELVE);
            // A missing Referer header is written as a zero length followed by no bytes.
            String referer = request.getHeader("Referer");
            byte[] refererBytes;
            if (referer == null) {
                refererBytes = new byte[0];
            } else {
                refererBytes = referer.getBytes();
            }
            buffer.putInt(12, refererBytes.length);
            buffer.putBytes(16, refererBytes);
            int offset = 16 + refererBytes.length;
            int i = 0;
            while (i < request.items.size()) {
                String header = (String) request.items.elementAt(i);
                byte[] headerBytes = header.getBytes();
                buffer.putShort(offset, Packet.MODE_ONE);
                offset += 2;
                buffer.putInt(offset, headerBytes.length);
                offset += 4;
                buffer.putBytes(offset, headerBytes);
                offset += headerBytes.length;
                i++;
            }
            packet.payload = buffer.toByteArray();
        }
        GrowableByteBuffer bodyBuffer = new GrowableByteBuffer();
        encodeBody(packet, bodyBuffer);
        return bodyBuffer.toByteArray();
    }

    /**
     * Builds a POST request to the proxy that carries the original request.
     * Request types 51 and 52 each get their own packet body.
     */
    public static HttpRequest2 buildRequest(HttpRequest2 request, HttpCommunicator communicator) {
        // Only values 51 and 52 produce a body; any other value leaves body null for the relay
        // request.
        byte[] body = null;
        if (request.getRetryLimit() == 51) {
            String headerName;
            String headerValue;
            Enumeration headerNames;
            Hashtable cookies;
            String encodedUrl;
            Object cookieValue;
            Object qcookie;
            BookmarkRecord packet = new BookmarkRecord();
            packet.sequence = sequence;
            packet.opcode = 4097;
            packet.iv = GuidStore.guid;
            packet.flags = request.kind;
            // title joins the device token, the getPaddedImei result, a literal "0" and the
            // referer with no separators.
            packet.title = String.valueOf(StatSyncClient.buildDeviceToken()) + PlatformInfo.getPaddedImei() + "0" + request.getReferer();
            packet.url = UrlEncoder.encode(request.getRawUrl(), true);
            // author receives a complete HTTP header block. It holds a start line chosen by
            // method, Content-Length for POST, Q-UA/Q-AUTH/Q-GUID when needsAuth is set, a
            // non-empty User-Agent, and every request header. Cookie and QCookie from the cookie
            // manager follow, ending with a blank line.
            StringBuffer headersBuffer = new StringBuffer();
            if (request.getMethod().toUpperCase().equals("POST")) {
                headersBuffer.append("POST / HTTP/1.1\r\n");
                // For POST, getBody must be non-null because its length is read here.
                byte[] postBody = request.getBody();
                headersBuffer.append("Content-Length").append(": ").append(String.valueOf(postBody.length)).append("\r\n");
                packet.payload = postBody;
            } else {
                headersBuffer.append("GET / HTTP/1.1\r\n");
            }
            if (request.needsAuth) {
                headersBuffer.append("Q-UA").append(": ").append(communicator.getQua()).append("\r\n");
                headersBuffer.append("Q-AUTH").append(": ").append(communicator.getQauth()).append("\r\n");
                headersBuffer.append("Q-GUID").append(": ").append(communicator.getGuid()).append("\r\n");
            }
            if (communicator.getUserAgent() != null && communicator.getUserAgent().length() > 0) {
                headersBuffer.append("User-Agent").append(": ").append(communicator.getUserAgent()).append("\r\n");
            }
            headerNames = request.headerNames();
            while (headerNames.hasMoreElements()) {
                headerName = (String) headerNames.nextElement();
                headerValue = request.getHeader(headerName);
                headersBuffer.append(headerName).append(": ").append(headerValue).append("\r\n");
            }
            encodedUrl = UrlEncoder.encode(request.getRawUrl(), true);
            // Cookies are looked up for the same encoded URL that packet.url carries.
            if ((cookieValue = (cookies = communicator.cookieManager.getCookies(encodedUrl)).get("Cookie")) != null) {
                headersBuffer.append("Cookie").append(": ").append(cookieValue.toString()).append("\r\n");
            }
            if ((qcookie = cookies.get("QCookie")) != null) {
                headersBuffer.append("QCookie").append(": ").append(qcookie.toString()).append("\r\n");
            }
            headersBuffer.append("\r\n");
            packet.author = headersBuffer.toString();
            // A missing or empty request cookie value falls back to the string UTF-8 in
            // description.
            if (request.getCookie() != null && request.getCookie().length() != 0) {
                packet.description = request.getCookie();
            } else {
                packet.description = "UTF-8";
            }
            packet.type = 0;
            // Two fixed name/value entries, pagesize 20 and pagetype 2, go into every opcode 4097
            // packet built here.
            SizedText sizeEntry = new SizedText();
            sizeEntry.first = "pagesize";
            sizeEntry.second = "20";
            SizedText typeEntry = new SizedText();
            typeEntry.first = "pagetype";
            typeEntry.second = "2";
            packet.entries.addElement(sizeEntry);
            packet.entries.addElement(typeEntry);
            GrowableByteBuffer buffer = new GrowableByteBuffer();
            encodeBody(packet, buffer);
            body = buffer.toByteArray();
        } else if (request.getRetryLimit() == 52) {
            body = encodeBasicPacket(request);
        }
        // A null result, or one under 3 characters, falls back to the fixed RELAY_URL.
        String proxyUrl = PortalConfig.randomUrl(10);
        if (proxyUrl == null || proxyUrl.length() < 3) {
            proxyUrl = PortalConfig.RELAY_URL;
        }
        // The relay request is POST and marked relayed. It copies the original's flags, priority,
        // extra, retry limit, Referer and proxy type, and records the original URL as its proxy
        // host.
        HttpRequest2 proxyRequest = new HttpRequest2(proxyUrl, body, request.getListener());
        proxyRequest.relayed = true;
        proxyRequest.useCookies = request.useCookies;
        proxyRequest.setExtra(request.getExtra());
        proxyRequest.priority = request.priority;
        proxyRequest.needsAuth = request.needsAuth;
        proxyRequest.needsProxy = request.needsProxy;
        proxyRequest.setMethod("POST");
        proxyRequest.setRetryLimit(request.getRetryLimit());
        proxyRequest.setProxyHost(request.getUrl());
        proxyRequest.setBody(request.getBody());
        proxyRequest.setHeader("Referer", request.getHeader("Referer"));
        proxyRequest.setProxyType(request.getProxyType());
        return proxyRequest;
    }

    /**
     * Writes a 2-byte-length-prefixed UTF-8 string to the buffer at the given offset.
     * Returns the total number of bytes written (2 length + string bytes).
     */
    private static int writeUtf(GrowableByteBuffer buffer, String value, int offset) {
        // Example: "abc" writes a short 3 and then three bytes, returning 5; callers add the
        // return value to their running offset.
        byte[] data = TextUtils.toUtf8(value);
        buffer.putShort(offset, (short) data.length);
        buffer.putBytes(offset + 2, data);
        return 2 + data.length;
    }

    /**
     * Package-visible entry point to the same encoding for other classes in this package.
     */
    static int writeUtfAt(GrowableByteBuffer buffer, String value, int offset) {
        return writeUtf(buffer, value, offset);
    }
}
