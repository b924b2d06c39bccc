/**
 * The PLX archive decompressor (skeleton; its behaviour belongs to the transfer issue).
 */
public class DecodeLZH {
	public static int MaxOutputSize = 4096;
	public String fileName = "";

	public DecodeLZH(short[] archive, PrenosForm form) {
	}

	public HeaderRec getNextHeader() {
		return null;
	}

	public void getBytes() {
	}
}
