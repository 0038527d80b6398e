/*
 * Three horizontal alignments, each carrying a full lowercase name and a one-letter short form.
 */
package calralia;

public enum HorizontalPosition {
	
	LEFT("left", "l"), CENTER("center", "c"), RIGHT("right", "r");

	public String nickName;
	public String sortName;

	private HorizontalPosition(String nickName, String sortName) {
		this.nickName = nickName;
		this.sortName = sortName;
	}

}
