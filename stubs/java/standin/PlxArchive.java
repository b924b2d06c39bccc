package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Stand-in for the company server's archiver: builds the PLX archive that the program's DecodeLZH
 * reads. Each entry is a 30-byte little-endian header ("KAP." signature, version, flags, method,
 * DOS date/time, CRC-32, compressed and original size, name and extra length), the ASCII name and
 * the data. Method 1 codes the data with LZHUF: LZSS over a 4096-byte ring buffer (look-ahead 60,
 * threshold 2, pre-filled with spaces, start at N - F) and an adaptive Huffman coder of 314 symbols
 * whose tree is rebuilt when the root count reaches 0x8000; match positions are sent as a fixed
 * code for the upper 6 bits and 6 plain bits. Bits go MSB first; no size prefix.
 */
public class PlxArchive {
	static final int N = 4096, F = 60, THRESHOLD = 2, N_CHAR = 256 - THRESHOLD + F;
	static final int T = N_CHAR * 2 - 1, R = T - 1, MAX_FREQ = 0x8000;

	/** One entry per file of the folder (names in order), LZHUF-coded. */
	public static byte[] build(File dir) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String[] names = dir.list();
		Arrays.sort(names);
		for (String name : names) {
			File f = new File(dir, name);
			if (f.isFile()) out.write(entry(name, Files.readAllBytes(f.toPath()), 1));
		}
		return out.toByteArray();
	}

	/** One archive entry; method 0 stores the data, method 1 codes them with LZHUF. */
	public static byte[] entry(String name, byte[] data, int method) {
		byte[] packed = method == 1 ? new PlxArchive().encode(data) : data;
		CRC32 crc = new CRC32();
		crc.update(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		le(out, 0x2E50414BL, 4);
		le(out, 20, 2);
		le(out, 0, 2);
		le(out, method, 2);
		le(out, (((2026 - 1980) << 9 | 12 << 5 | 1) << 16) | (8 << 11), 4);
		le(out, crc.getValue(), 4);
		le(out, packed.length, 4);
		le(out, data.length, 4);
		le(out, name.length(), 2);
		le(out, 0, 2);
		out.write(name.getBytes(java.nio.charset.StandardCharsets.US_ASCII), 0, name.length());
		out.write(packed, 0, packed.length);
		return out.toByteArray();
	}

	private static void le(ByteArrayOutputStream out, long v, int n) {
		for (int i = 0; i < n; i++) out.write((int) (v >> (8 * i)) & 0xff);
	}

	private final int[] freq = new int[T + 1], prnt = new int[T + N_CHAR], son = new int[T];
	private final ByteArrayOutputStream bits = new ByteArrayOutputStream();
	private int bitBuf = 0, bitCount = 0;

	/** LZHUF-codes the data. */
	public byte[] encode(byte[] data) {
		startHuff();
		int[] head = new int[1 << 16];
		Arrays.fill(head, -1);
		int[] prev = new int[data.length];
		int t = 0;
		while (t < data.length) {
			int best = 0, dist = 0;
			if (t + 2 < data.length) {
				int h = hash(data, t);
				for (int s = head[h], steps = 0; s >= 0 && t - s <= N - F && steps < 256; s = prev[s], steps++) {
					int len = 0, max = Math.min(F, data.length - t);
					while (len < max && data[s + len] == data[t + len]) len++;
					if (len > best) {
						best = len;
						dist = t - s;
						if (len == max) break;
					}
				}
			}
			int step = 1;
			if (best > THRESHOLD) {
				encodeChar(255 - THRESHOLD + best);
				encodePosition(dist - 1);
				step = best;
			} else {
				encodeChar(data[t] & 0xff);
			}
			for (int k = 0; k < step; k++, t++) {
				if (t + 2 < data.length) {
					int h = hash(data, t);
					prev[t] = head[h];
					head[h] = t;
				}
			}
		}
		if (bitCount > 0) bits.write(bitBuf << (8 - bitCount));
		return bits.toByteArray();
	}

	private static int hash(byte[] d, int t) {
		return ((d[t] & 0xff) << 8 ^ (d[t + 1] & 0xff) << 4 ^ (d[t + 2] & 0xff)) & 0xffff;
	}

	private void putBit(int b) {
		bitBuf = bitBuf << 1 | b;
		if (++bitCount == 8) {
			bits.write(bitBuf);
			bitBuf = 0;
			bitCount = 0;
		}
	}

	private void putBits(int n, int v) {
		for (int i = n - 1; i >= 0; i--) putBit(v >> i & 1);
	}

	private void encodeChar(int c) {
		int[] path = new int[T];
		int n = 0;
		int k = prnt[c + T];
		do {
			path[n++] = k & 1;
		} while ((k = prnt[k]) != R);
		while (n > 0) putBit(path[--n]);
		update(c);
	}

	// upper 6 bits: canonical codes of lengths 3..8 used by 1, 3, 8, 12, 24 and 16 values
	private void encodePosition(int c) {
		int[] counts = { 1, 3, 8, 12, 24, 16 };
		int value = 0, code = 0, upper = c >> 6;
		for (int len = 3; len <= 8; len++) {
			for (int i = 0; i < counts[len - 3]; i++, value++, code++) {
				if (value == upper) {
					putBits(len, code);
					putBits(6, c & 0x3f);
					return;
				}
			}
			code <<= 1;
		}
	}

	private void startHuff() {
		for (int i = 0; i < N_CHAR; i++) {
			freq[i] = 1;
			son[i] = i + T;
			prnt[i + T] = i;
		}
		for (int i = 0, j = N_CHAR; j <= R; i += 2, j++) {
			freq[j] = freq[i] + freq[i + 1];
			son[j] = i;
			prnt[i] = prnt[i + 1] = j;
		}
		freq[T] = 0xffff;
		prnt[R] = 0;
	}

	private void reconst() {
		int j = 0;
		for (int i = 0; i < T; i++) {
			if (son[i] >= T) {
				freq[j] = (freq[i] + 1) / 2;
				son[j] = son[i];
				j++;
			}
		}
		for (int i = 0, jj = N_CHAR; jj < T; i += 2, jj++) {
			int f = freq[jj] = freq[i] + freq[i + 1];
			int k = jj - 1;
			while (f < freq[k]) k--;
			k++;
			System.arraycopy(freq, k, freq, k + 1, jj - k);
			freq[k] = f;
			System.arraycopy(son, k, son, k + 1, jj - k);
			son[k] = i;
		}
		for (int i = 0; i < T; i++) {
			int k = son[i];
			if (k >= T) prnt[k] = i;
			else prnt[k] = prnt[k + 1] = i;
		}
	}

	private void update(int c) {
		if (freq[R] == MAX_FREQ) reconst();
		c = prnt[c + T];
		do {
			int k = ++freq[c];
			int l = c + 1;
			if (k > freq[l]) {
				while (k > freq[++l]) {
				}
				l--;
				freq[c] = freq[l];
				freq[l] = k;
				int i = son[c];
				prnt[i] = l;
				if (i < T) prnt[i + 1] = l;
				int j = son[l];
				son[l] = i;
				prnt[j] = c;
				if (j < T) prnt[j + 1] = c;
				son[c] = j;
				c = l;
			}
		} while ((c = prnt[c]) != 0);
	}
}
