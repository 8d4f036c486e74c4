/*
 * Checks the string helpers. Null pieces print as the text "null", and both append helpers extend
 * the builder they are given and return its whole contents, so the returned text and the builder
 * always match.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.util.Xml;

import androidx.recyclerview.widget.RecyclerView;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class StringHelperTest {
    @Test
    public void nullPiecesBecomeTheTextNull() {
        // A null start for the builder becomes "null", and so does a null middle piece in
        // concatWithFragment.
        assertEquals("null!", StringHelper.newStringBuilder(null).append('!').toString());
        assertEquals("anullb", StringHelper.concatWithFragment("a", null, "b"));
    }

    @Test
    public void appendViewTextAddsViewAdapterLayoutAndContextToTheBuilder() {
        RecyclerView view = new RecyclerView(RuntimeEnvironment.getApplication());
        StringBuilder builder = new StringBuilder("list:");

        String text = StringHelper.appendViewText(view, builder);

        // A fresh RecyclerView has neither an adapter nor a layout manager, so both print as null.
        String expected = "list: " + view + ", adapter:null, layout:null, context:" + view.getContext();
        assertEquals(expected, text);
        assertEquals(expected, builder.toString());
    }

    @Test
    public void appendParserPositionAddsPositionThenLog() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<root><item/></root>"));
        // The two nextTag calls move the parser onto the item tag, so the position description
        // points inside the document.
        parser.nextTag();
        parser.nextTag();
        StringBuilder builder = new StringBuilder("at ");

        String text = StringHelper.appendParserPosition(parser, builder, " bad item");

        String expected = "at " + parser.getPositionDescription() + " bad item";
        assertEquals(expected, text);
        assertEquals(expected, builder.toString());
    }
}
