/**
 * Pairs a string key with an int position, which is -1 when unset.
 */
public class IndexRec {
	public String key=null;
	public int position=-1;
}
