/*
 * A mutable height and width pair of public ints, both starting at 0.
 */
package eldetor.model;

public class XPhotoSize {
	public int height;
	public int width;
}
