package unnamed;

/**
 * Reads a document's text forward from a position: the next attribute or element of a given name.
 */
public final class XmlReader {

    private String text;
    private int position;

    public XmlReader(String text) {
        this.text = text;
    }

    /**
     * The value of the next attribute named name after the position, which moves past it; null if
     * there is none. The name must match whole.
     */
    public final String getAttribute(String name) {
        int at = this.text.indexOf(name, this.position);
        while (at != -1) {
            int end = at + name.length();
            while (end < this.text.length() && this.text.charAt(end) <= ' ') {
                end++;
            }
            if (at > 0 && this.text.charAt(at - 1) <= ' ' && end < this.text.length() && this.text.charAt(end) == '=') {
                int open = end + 1;
                while (open < this.text.length() && this.text.charAt(open) <= ' ') {
                    open++;
                }
                char quote = this.text.charAt(open);
                int close = this.text.indexOf(quote, open + 1);
                this.position = close + 1;
                return this.text.substring(open + 1, close);
            }
            at = this.text.indexOf(name, at + 1);
        }
        return null;
    }

    /**
     * The text inside the next element named name, "" for an empty one; the position moves past
     * its end tag. null if there is none.
     */
    public final String getElement(String name) {
        int at = this.text.indexOf("<" + name, this.position);
        while (at != -1) {
            int end = at + name.length() + 1;
            char next = end < this.text.length() ? this.text.charAt(end) : '>';
            if (next == '>' || next == '/' || next <= ' ') {
                int tagEnd = this.text.indexOf('>', end);
                if (this.text.charAt(tagEnd - 1) == '/') {
                    this.position = tagEnd + 1;
                    return "";
                }
                int close = this.text.indexOf("</" + name, tagEnd);
                this.position = this.text.indexOf('>', close) + 1;
                return this.text.substring(tagEnd + 1, close);
            }
            at = this.text.indexOf("<" + name, end);
        }
        return null;
    }
}
