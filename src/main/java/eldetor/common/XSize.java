/*
 * A mutable pair of integer width and height fields, both zero by default.
 */
package eldetor.common;

public class XSize {
    public int width;
    public int height;
}
