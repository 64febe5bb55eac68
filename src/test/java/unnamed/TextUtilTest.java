/*
 * Checks TextUtil.split on delimiter edge cases, and checks that a missing resource raises
 * GameException with message "6".
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class TextUtilTest {
    @Test
    public void split() {
        // A trailing delimiter adds no empty last item, but an empty field between two delimiters
        // is kept.
        assertEquals("[1, 2, , 3]", TextUtil.split("1;2;;3;", ";").toString());
        assertEquals("[a, b]", TextUtil.split("a::b", "::").toString());
        // A null delimiter returns the whole string as a single item.
        assertEquals("[x]", TextUtil.split("x", null).toString());
        assertEquals(0, TextUtil.split("", ";").size());
        assertNull(TextUtil.split(null, ";"));
    }

    @Test
    public void missingResourceGivesError6() {
        try {
            TextUtil.readTextResource("/data/none.xml");
            fail();
        } catch (GameException e) {
            assertEquals("6", e.message);
        }
    }
}
