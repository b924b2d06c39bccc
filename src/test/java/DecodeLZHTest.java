/*
 * Checks DecodeLZH on archives built with PlxArchive.entry, with both stored (method 0) and
 * compressed (method 1) entries. The archive bytes are widened to unsigned shorts before decoding.
 * getNextHeader reads the next entry header and sets fileName, and it returns null at the end.
 * getBytes then writes that entry's content into the DekompDB record store, which dekomp joins
 * back together. The tests cover several entries, long input, truncation and an unsigned CRC.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.PlxArchive;

public class DecodeLZHTest {
	@BeforeClass
	public static void start() throws Exception {
		Emulator.startToMainMenu();
	}

	static short[] shorts(byte[] b) {
		short[] s = new short[b.length];
		// Masking with 0xff keeps the high bytes positive: (byte) 0xC4 becomes 196, not -60.
		for (int i = 0; i < b.length; i++) s[i] = (short) (b[i] & 0xff);
		return s;
	}

	/** What getBytes left in DekompDB, checking the record sizes. */
	static byte[] dekomp() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("DekompDB", false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n = rs.getNumRecords();
		// Assumes the record ids run 1 to n without gaps.
		for (int id = 1; id <= n; id++) {
			byte[] r = rs.getRecord(id);
			// Every record but the last must be exactly MaxOutputSize long.
			if (id < n) assertEquals(DecodeLZH.MaxOutputSize, r.length);
			out.write(r);
		}
		rs.closeRecordStore();
		return out.toByteArray();
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	@Test
	public void storedAndLzhEntriesInOneArchive() throws Exception {
		byte[] stored = "Pokyny: objednávky do 15:00.\r\n".getBytes("UTF-8");
		StringBuffer sb = new StringBuffer();
		// 400 nearly identical lines give long repeats, so the compressed entry comes out under a
		// quarter of the text's size.
		for (int i = 0; i < 400; i++) sb.append("12345678\tČáp Jiří – Potraviny\t").append(i).append("\tBrno\r\n");
		byte[] text = sb.toString().getBytes("UTF-8");
		byte[] lzh = PlxArchive.entry("SKLADADR.TXT", text, 1);
		assertTrue("matches make it shorter", lzh.length < text.length / 4);
		DecodeLZH d = new DecodeLZH(shorts(concat(PlxArchive.entry("POKYNY.TXT", stored, 0), lzh)), null);

		HeaderRec h = d.getNextHeader();
		assertEquals("POKYNY.TXT", d.fileName);
		assertEquals(0, h.Method);
		d.getBytes();
		assertArrayEquals(stored, dekomp());

		h = d.getNextHeader();
		assertEquals("SKLADADR.TXT", d.fileName);
		assertEquals(1, h.Method);
		assertEquals(text.length, h.OrigSize);
		d.getBytes();
		assertArrayEquals(text, dekomp());
		// No further header follows the last entry.
		assertNull(d.getNextHeader());
	}

	@Test
	public void longVariedTextRebuildsTheTree() throws Exception {
		// mostly literals: well over 0x8000 symbols, so the Huffman tree is rebuilt on the way
		String letters = "aábcčdďeéěfghiíjklmnňoópqrřsštťuúůvwxyýzž ,.\t0123456789";
		// The fixed seed makes the text the same on every run.
		Random r = new Random(7);
		StringBuffer sb = new StringBuffer();
		while (sb.length() < 45000) {
			sb.append(letters.charAt(r.nextInt(letters.length())));
			if (r.nextInt(60) == 0) sb.append("\r\n");
		}
		byte[] text = sb.toString().getBytes("UTF-8");
		// Many letters take two bytes in UTF-8, so 45000 characters come to more than 50000 bytes.
		assertTrue(text.length > 50000);
		DecodeLZH d = new DecodeLZH(shorts(PlxArchive.entry("SKLADKAR.TXT", text, 1)), null);
		assertNotNull(d.getNextHeader());
		d.getBytes();
		assertArrayEquals(text, dekomp());
	}

	@Test
	public void truncatedArchive() throws Exception {
		byte[] text = "SKLADOKR\t01\tNápoje\r\n02\tPotraviny\r\n".getBytes("UTF-8");
		byte[] whole = PlxArchive.entry("SKLADOKR.TXT", text, 1);
		// Dropping the last 3 bytes leaves the header readable but the content short, so getBytes
		// throws.
		byte[] cut = new byte[whole.length - 3];
		System.arraycopy(whole, 0, cut, 0, cut.length);
		DecodeLZH d = new DecodeLZH(shorts(cut), null);
		assertNotNull(d.getNextHeader());
		try {
			d.getBytes();
			fail("a truncated entry must throw");
		} catch (IOException e) {
		}
		// fewer than 30 bytes left, or no signature: the end
		byte[] tail = new byte[20];
		System.arraycopy(whole, 0, tail, 0, 20);
		// A 20-byte tail after a whole entry is too short to be a header, so the second read
		// returns null.
		assertNull(nextTwo(concat(whole, tail)));
		byte[] bad = whole.clone();
		bad[0] = 'X';
		// Overwriting the first signature byte makes even the first header read return null.
		assertNull(new DecodeLZH(shorts(bad), null).getNextHeader());
	}

	static HeaderRec nextTwo(byte[] archive) {
		DecodeLZH d = new DecodeLZH(shorts(archive), null);
		d.getNextHeader();
		return d.getNextHeader();
	}

	@Test
	public void crcWithTheTopBitSetIsReadUnsigned() throws Exception {
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		byte[] text;
		int i = 0;
		do {
			text = ("Pokyny " + i++ + "\r\n").getBytes("UTF-8");
			crc.reset();
			crc.update(text);
		} while (crc.getValue() < 0x80000000L);
		HeaderRec h = new DecodeLZH(shorts(PlxArchive.entry("POKYNY.TXT", text, 0)), null).getNextHeader();
		// Compared as a long, so a CRC read as a signed int, which would be negative, fails the
		// test.
		assertEquals(crc.getValue(), h.CRC);
	}
}
