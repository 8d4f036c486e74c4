/*
 * Static helpers that build text by concatenation. The ones that take a builder append to it, so
 * it keeps the added text, and return its whole content.
 */
package app.util;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

public class StringHelper {

    public static StringBuilder newStringBuilder(String start){
        return new StringBuilder().append(start);
    }

    public static String appendViewText(RecyclerView text,StringBuilder builder){
        // Reads the adapter, layout manager and context of text, so a null RecyclerView throws.
        return builder.append(" " + text + ", adapter:" + text.getAdapter() + ", layout:" + text.getLayoutManager() + ", context:" + text.getContext()).toString();
    }
    public static String concat(String str1,String str2){
        return str1 + str2;
    }
    public static String concatWithFragment(String str1,Fragment str2,String str3){
        return str1 + str2 + str3;
    }

    public static String appendParserPosition(XmlPullParser parser,StringBuilder builder,String log){
        return builder.append(parser.getPositionDescription()).append(log).toString();
    }

}
