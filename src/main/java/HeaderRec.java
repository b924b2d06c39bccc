/**
 * Decodes a fixed header from an array of byte values into fields, and each multi-byte field is
 * little-endian: k[4]=1 and k[5]=2 give Version 513. When the decoded signature differs from
 * LZH_Signature, every field is reset to zero.
 */
public class HeaderRec {
	public static long LZH_Signature = 0x2E50414B;

	public long Signature = 0;
	public int Version = 0;
	public int Flags = 0;
	public int Method = 0;
	public long DateTime = 0;
	public long CRC = 0;
	public long ComprSize = 0;
	public long OrigSize = 0;
	public int FileNameLen = 0;
	public int ExtraLen = 0;

	/**
	 * Reads k[0] through k[29]; a null or empty array leaves the fields unchanged.
	 */
	public void setValues(int[] k) {
		if (k != null) {
			if (k.length > 0) {
				Signature = k[0] + k[1] * 256 + k[2] * 65536 + k[3] * 16777216L;
				Version = k[4] + k[5] * 256;
				Flags = k[6] + k[7] * 256;
				Method = k[8] + k[9] * 256;
				DateTime = k[10] + k[11] * 256 + k[12] * 65536 + k[13] * 16777216L;
				CRC = k[14] + k[15] * 256 + k[16] * 65536 + k[17] * 16777216L;
				ComprSize = k[18] + k[19] * 256 + k[20] * 65536 + k[21] * 16777216L;
				OrigSize = k[22] + k[23] * 256 + k[24] * 65536 + k[25] * 16777216L;
				FileNameLen = k[26] + k[27] * 256;
				ExtraLen = k[28] + k[29] * 256;
				if (Signature != LZH_Signature) {
					Signature = 0;
					Version = 0;
					Flags = 0;
					Method = 0;
					DateTime = 0;
					CRC = 0;
					ComprSize = 0;
					OrigSize = 0;
					FileNameLen = 0;
					ExtraLen = 0;
				}
			}
		}
	}

}
