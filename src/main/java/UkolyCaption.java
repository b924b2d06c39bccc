/**
 * Per-list settings; UkolyList reads title, evidenceId, headers, column widths and alignments by
 * caption index.
 */
public class UkolyCaption {
    public String title = "";
    public int evidenceId = 0;
    public String[] headers = null;
    public String[] columnKeys = null;
    public String[] columnHints = null;
    public int[] columnWidths = null;
    public int[] columnAlignments = null;

    public UkolyCaption() {
    }
}
