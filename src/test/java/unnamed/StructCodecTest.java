/*
 * Round-trips tagged structs through DataWriter and DataReader. The cases are a request packet
 * whose buffer holds an encoded login request, a page config response with nested lists and icons,
 * a stream that lacks a required tag, and values at high tags. Helpers encode a struct to bytes
 * and read or set fields by reflection, for members the tests cannot reach directly.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.Test;

/**
 * DataWriter and DataReader through the structs. Most structs' equals compare byte arrays by
 * identity, so a struct read back is compared with the original by its encoding.
 */
public class StructCodecTest {

    /**
     * The bytes from toBytes serve both as the nested buffer of an outer struct and as the value
     * that round-trip checks compare.
     */
    private static byte[] encode(JceStruct struct) throws Exception {
        DataWriter writer = new DataWriter();
        struct.writeTo(writer);
        return writer.toBytes();
    }

    /**
     * getDeclaredField searches only the object's own class, so a field declared in a superclass
     * would throw NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    @Test
    public void requestPacketCarryingLoginRequestRoundTrips() throws Exception {
        LoginRequest login = new LoginRequest();
        login.header.userId = "user";
        login.header.sessionKey = new byte[] {9, 8, 7};
        login.userKey = new byte[] {1, 2};
        // An empty array checks that a zero-length field survives the round trip.
        login.nonce = new byte[0];
        login.clientType = 3;
        // 70000 does not fit in a short, so the int must be written at full width.
        login.version = 70000;
        login.account = "acc";
        login.signature = new byte[] {5};
        RequestPacket packet = new RequestPacket();
        packet.version = 1;
        packet.requestId = 7;
        packet.servantName = "servant";
        packet.funcName = "login";
        // The login request travels as opaque bytes in the packet and is decoded separately from
        // the read-back buffer.
        packet.buffer = encode(login);

        RequestPacket back = new RequestPacket();
        back.readFrom(new DataReader(encode(packet)));
        assertEquals(1, back.version);
        assertEquals(7, back.requestId);
        assertEquals("servant", back.servantName);
        assertEquals("login", back.funcName);
        // Comparing encodings also covers the fields that are not asserted one by one, such as the
        // nested buffer.
        assertArrayEquals(encode(packet), encode(back));
        LoginRequest inner = new LoginRequest();
        inner.readFrom(new DataReader(back.buffer));
        assertEquals("acc", inner.account);
        assertArrayEquals(new byte[] {9, 8, 7}, inner.header.sessionKey);
        assertArrayEquals(encode(login), encode(inner));
    }

    @Test
    public void pageConfigResponseWithAllPartsRoundTrips() throws Exception {
        PageConfigResponse rsp = new PageConfigResponse();
        rsp.deviceInfo.status = 2;
        rsp.deviceInfo.pageUrl = "http://start.example/";
        rsp.deviceInfo.pageBody = "<p>hi</p>";
        SearchInfo search = new SearchInfo();
        search.url = "http://find.example/?q=";
        rsp.searchConfig.items.addElement(search);
        IconInfo icon = new IconInfo();
        set(icon, "iconName", "logo");
        set(icon, "iconData", new byte[] {1, 2, 3});
        ((Vector) field(rsp.searchConfig, "extraItems")).addElement(icon);
        // total is set to match the one search item added above.
        rsp.searchConfig.total = 1;
        rsp.keywordConfig._keywords.addElement("next");
        rsp.domainConfig.domains.addElement("a.example");
        rsp.domainConfig.ips.addElement("127.0.0.1");
        // pluginConfig is read by reflection, and its seq, name and items are set the same way.
        PluginRsp plugins = (PluginRsp) field(rsp, "pluginConfig");
        set(plugins, "seq", Integer.valueOf(4));
        PluginInfo plugin = new PluginInfo();
        set(plugin, "name", "reader");
        ((Vector) field(plugins, "items")).addElement(plugin);

        PageConfigResponse back = new PageConfigResponse();
        back.readFrom(new DataReader(encode(rsp)));
        assertEquals("127.0.0.1", back.domainConfig.ips.elementAt(0));
        assertArrayEquals(new byte[] {1, 2, 3},
                (byte[]) field(((Vector) field(back.searchConfig, "extraItems")).elementAt(0), "iconData"));
        assertArrayEquals(encode(rsp), encode(back));
    }

    @Test(expected = ProtocolException.class)
    public void missingRequiredTagThrows() throws Exception {
        DataWriter writer = new DataWriter();
        // Writes the short 1 at tag 1 and the int 5 at tag 3, in rising tag order, so only tag 2
        // is left out.
        writer.writeShort((short) 1, 1);
        writer.writeInt(5, 3);
        // tag 2 (packetType) is required and absent
        new RequestPacket().readFrom(new DataReader(writer.toBytes()));
    }

    @Test
    public void highTagAndFourByteIntRoundTrip() throws Exception {
        DataWriter writer = new DataWriter();
        writer.writeInt(70000, 15);
        Vector skipped = new Vector();
        skipped.addElement("x");
        // The vector at tag 16 is written but never read, so reading tag 200 must skip past it.
        writer.writeVector(skipped, 16);
        writer.writeString("y", 200);
        DataReader reader = new DataReader(writer.toBytes());
        // Tag 15 is read first. Tag 16 then lies between it and tag 200, so the next read must
        // pass over it.
        assertEquals(70000, reader.readInt(0, 15, true));
        assertEquals("y", reader.readString("", 200, true));
    }
}
