import java.io.IOException;

/**
 * The PLX archive decompressor. The archive is a sequence of entries: a 30-byte header (HeaderRec),
 * the file name, the extra bytes and the data. Method 0 stores the data as they are, method 1 codes
 * them with LZHUF (LZSS over a 4096-byte ring buffer and an adaptive Huffman coder). getBytes writes
 * the current entry's plain bytes into the store DekompDB in records of MaxOutputSize bytes.
 */
public class DecodeLZH {
	public static int MaxOutputSize = 4096;
	public String fileName = "";

	private static final int N = 4096;
	private static final int F = 60;
	private static final int THRESHOLD = 2;
	/**
	 * Codes 0..255 are literal bytes and codes 256..313 are match lengths 3..60, so N_CHAR is 314.
	 */
	private static final int N_CHAR = 256 - THRESHOLD + F;
	/**
	 * The tree has T = 627 nodes. Leaves are stored as son values of T and above, and node R = 626
	 * is the root.
	 */
	private static final int T = N_CHAR * 2 - 1;
	private static final int R = T - 1;
	private static final int MAX_FREQ = 0x8000;

	// upper 6 bits of a match position: code length and code of each value, indexed by the first byte
	private static int[] d_code = new int[256];
	private static int[] d_len = new int[256];

	static {
		// code lengths 3..8 are used by 1, 3, 8, 12, 24 and 16 values (canonical codes)
		int[] counts = { 1, 3, 8, 12, 24, 16 };
		int value = 0;
		int b = 0;
		// Each code length covers 2^(8-len) first-byte values: 1*32 + 3*16 + 8*8 + 12*4 + 24*2 +
		// 16*1 = 256 entries, holding values 0..63.
		for (int len = 3; len <= 8; len++) {
			for (int k = 0; k < counts[len - 3]; k++) {
				for (int m = 0; m < (1 << (8 - len)); m++) {
					d_code[b] = value;
					d_len[b] = len;
					b++;
				}
				value++;
			}
		}
	}

	private short[] archive;
	private int pos = 0;
	private HeaderRec header = null;
	private int dataStart = 0;

	private int[] freq = new int[T + 1];
	private int[] prnt = new int[T + N_CHAR];
	private int[] son = new int[T];
	private int getbuf = 0;
	private int getlen = 0;
	private int inPos = 0;
	private int inEnd = 0;

	public DecodeLZH(short[] archive, PrenosForm form) {
		this.archive = archive;
	}

	/** Reads the next entry's header; null at the end of the archive or at a wrong signature. */
	public HeaderRec getNextHeader() {
		if (archive == null || archive.length - pos < 30) {
			return null;
		}
		int[] k = new int[30];
		for (int i = 0; i < 30; i++) {
			// The archive holds one byte per short, so only the low 8 bits are used.
			k[i] = archive[pos + i] & 0xff;
		}
		HeaderRec h = new HeaderRec();
		h.setValues(k);
		if (h.Signature == 0) {
			return null;
		}
		pos += 30;
		StringBuffer name = new StringBuffer();
		for (int i = 0; i < h.FileNameLen && pos + i < archive.length; i++) {
			name.append((char) (archive[pos + i] & 0xff));
		}
		fileName = name.toString();
		// The file name and extra bytes are skipped. pos then passes the data even when it is cut
		// short, and getBytes makes that check.
		pos += h.FileNameLen + h.ExtraLen;
		dataStart = pos;
		pos += (int) h.ComprSize;
		header = h;
		return h;
	}

	/** Decompresses the current entry into DekompDB; a truncated entry throws. */
	public void getBytes() throws IOException {
		if (header == null || dataStart + header.ComprSize > archive.length) {
			throw new IOException("Archiv je neúplný: " + fileName);
		}
		int recSize = IniParamsForm.getParam("MaxOutputSize", MaxOutputSize);
		DBTable table = new DBTable("DekompDB");
		table.emptyDB();
		table.openDB();
		byte[] rec = new byte[recSize];
		int recLen = 0;
		int count = 0;
		int size = (int) header.OrigSize;
		inPos = dataStart;
		inEnd = dataStart + (int) header.ComprSize;
		byte[] text = new byte[N];
		// The ring buffer's first N - F = 4036 bytes are preset to spaces, so a match may point
		// back into them before any output exists.
		int r = N - F;
		if (header.Method == 1) {
			startHuff();
			getbuf = 0;
			getlen = 0;
			for (int i = 0; i < N - F; i++) {
				text[i] = ' ';
			}
		}
		while (count < size) {
			int c;
			int len = 1;
			int from = 0;
			if (header.Method == 1) {
				c = decodeChar();
				if (c >= 256) {
					// A position counts back from the write index: with r = 4036, position 0 gives
					// from = 4035, the byte just written.
					from = (r - decodePosition() - 1) & (N - 1);
					// For example, c = 256 gives len 3 and c = 313 gives len 60.
					len = c - 255 + THRESHOLD;
				}
			} else {
				c = getByte();
			}
			// Copying one byte at a time lets a match overlap the bytes it is producing. count <
			// size stops exactly at OrigSize.
			for (int k = 0; k < len && count < size; k++) {
				if (len > 1) {
					c = text[(from + k) & (N - 1)] & 0xff;
				}
				text[r] = (byte) c;
				r = (r + 1) & (N - 1);
				rec[recLen++] = (byte) c;
				count++;
				// A record is written when it is full or at the last byte. Only the last record
				// can be shorter, and it goes out as a trimmed copy.
				if (recLen == recSize || count == size) {
					byte[] part = rec;
					if (recLen < recSize) {
						part = new byte[recLen];
						System.arraycopy(rec, 0, part, 0, recLen);
					}
					table.addRecord(part);
					// A fresh array is used for each record, so a record already handed to
					// addRecord is never written again.
					rec = new byte[recSize];
					recLen = 0;
				}
			}
		}
		table.closeAll();
	}

	// bytes past the entry's data read as 0 (the bit reader looks up to two bytes ahead)
	private int getByte() {
		if (inPos >= inEnd) {
			// inPos still advances past the end, so the reads stay counted.
			inPos++;
			return 0;
		}
		return archive[inPos++] & 0xff;
	}

	private int getBit() {
		// getbuf keeps its bits left-aligned in 16 bits. It is refilled whenever 8 or fewer
		// remain, so get8Bits always has a full byte.
		while (getlen <= 8) {
			getbuf |= getByte() << (8 - getlen);
			getlen += 8;
		}
		int i = getbuf;
		getbuf = (getbuf << 1) & 0xffff;
		getlen--;
		return (i >> 15) & 1;
	}

	private int get8Bits() {
		while (getlen <= 8) {
			getbuf |= getByte() << (8 - getlen);
			getlen += 8;
		}
		int i = getbuf;
		getbuf = (getbuf << 8) & 0xffff;
		getlen -= 8;
		return (i >> 8) & 0xff;
	}

	private void startHuff() {
		for (int i = 0; i < N_CHAR; i++) {
			freq[i] = 1;
			son[i] = i + T;
			prnt[i + T] = i;
		}
		int i = 0;
		for (int j = N_CHAR; j <= R; j++) {
			freq[j] = freq[i] + freq[i + 1];
			son[j] = i;
			prnt[i] = j;
			prnt[i + 1] = j;
			i += 2;
		}
		// The sentinel count 0xffff stops update's upward search at the array's end.
		freq[T] = 0xffff;
		// Giving the root parent 0 is what ends the climb loop in update.
		prnt[R] = 0;
	}

	// halves the counts and builds the tree again when the root count reaches MAX_FREQ
	private void reconst() {
		int j = 0;
		for (int i = 0; i < T; i++) {
			if (son[i] >= T) {
				// (f + 1) / 2 keeps each leaf count at least 1, for example 1 stays 1 and 5
				// becomes 3.
				freq[j] = (freq[i] + 1) / 2;
				son[j] = son[i];
				j++;
			}
		}
		int i = 0;
		for (j = N_CHAR; j < T; j++) {
			int f = freq[i] + freq[i + 1];
			freq[j] = f;
			int k = j - 1;
			// Each internal node is inserted so that freq stays ascending. update relies on this
			// order when it swaps nodes.
			while (f < freq[k]) {
				k--;
			}
			k++;
			for (int m = j; m > k; m--) {
				freq[m] = freq[m - 1];
				son[m] = son[m - 1];
			}
			freq[k] = f;
			son[k] = i;
			i += 2;
		}
		for (i = 0; i < T; i++) {
			int k = son[i];
			prnt[k] = i;
			// A son value of T or more is a leaf. An internal node's children sit at k and k + 1,
			// so both get their parent set.
			if (k < T) {
				prnt[k + 1] = i;
			}
		}
	}

	private void update(int c) {
		if (freq[R] == MAX_FREQ) {
			reconst();
		}
		c = prnt[c + T];
		do {
			int k = ++freq[c];
			int l = c + 1;
			// The node moves past every node with a lower count, which keeps the counts ascending
			// after the increment.
			if (k > freq[l]) {
				while (k > freq[++l]) {
				}
				l--;
				freq[c] = freq[l];
				freq[l] = k;
				int i = son[c];
				prnt[i] = l;
				if (i < T) {
					prnt[i + 1] = l;
				}
				int j = son[l];
				son[l] = i;
				prnt[j] = c;
				if (j < T) {
					prnt[j + 1] = c;
				}
				son[c] = j;
				c = l;
			}
		} while ((c = prnt[c]) != 0);
	}

	private int decodeChar() {
		int c = son[R];
		while (c < T) {
			// Each bit picks son[c] or son[c] + 1 until a leaf is reached.
			c = son[c + getBit()];
		}
		c -= T;
		update(c);
		return c;
	}

	private int decodePosition() {
		int i = get8Bits();
		// The upper 6 of the 12 position bits come from the table. d_len - 2 more bits are shifted
		// in, which leaves the low 6 bits in i.
		int c = d_code[i] << 6;
		int j = d_len[i] - 2;
		while (j-- > 0) {
			i = (i << 1) + getBit();
		}
		return c | (i & 0x3f);
	}
}
