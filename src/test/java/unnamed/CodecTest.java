package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.TextUtils;

public class CodecTest {

	@BeforeClass
	public static void host() {
		TestHost.start();
	}

	@Test
	public void valuesSurviveClosingAndReopeningTheStore() {
		Codec.init("MTT", 200);
		Codec.writeInt(ResourceIds.themeMode, 1);
		Codec.writeLong(ResourceIds.trafficResetTime, 1234567890123L);
		Codec.writeBoolean(ResourceIds.trafficFlag, true);
		Codec.save(ResourceIds.settingsRecordName, new byte[] { 5, 6, 7 });
		Codec.clear();

		Codec.init("MTT", 200);
		assertEquals(1, Codec.readInt(ResourceIds.themeMode));
		assertEquals(1234567890123L, Codec.readLong(ResourceIds.trafficResetTime));
		assertTrue(Codec.readBoolean(ResourceIds.trafficFlag));
		assertArrayEquals(new byte[] { 5, 6, 7 }, Codec.load(ResourceIds.settingsRecordName));
		assertFalse(Codec.hasKey(ResourceIds.urlHistoryFlag));
		assertEquals(0L, Codec.readLong(ResourceIds.totalBytes));
		Codec.clear();
	}

	@Test
	public void storedStringsKeepNonAsciiText() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		TextUtils.writeString(new DataOutputStream(bos), "标题 title");
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bos.toByteArray()));
		assertEquals("标题 title", TextUtils.readString(in));
	}
}
