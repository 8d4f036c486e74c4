/*
 * Checks both forms of b.a against collections whose reported size disagrees with what they
 * iterate. The results must follow the iterator, a typed copy must keep the given array's
 * component type, and a given array that is long enough must come back itself with null after the
 * last element. lying builds these mismatched collections.
 */
package e.h.b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class CollectionToArrayTest {
    /** A collection whose size() reports a fixed count regardless of what it iterates. */
    private static Collection<Object> lying(int reportedSize, Object... elements) {
        List<Object> items = Arrays.asList(elements);
        // AbstractCollection needs only iterator and size. Here size returns reportedSize whatever
        // items holds, so a copy sized from it alone would be wrong.
        return new AbstractCollection<Object>() {
            @Override
            public Iterator<Object> iterator() {
                return items.iterator();
            }

            @Override
            public int size() {
                return reportedSize;
            }
        };
    }

    @Test
    public void copiesGrowPastTheReportedSize() {
        Object[] expected = {"a", "b", "c"};

        // The size reports 1 but three elements iterate, and all three must come back.
        assertArrayEquals(expected, b.a(lying(1, expected)));
        // An empty String array serves as the template, and the result must be a String[] holding
        // every element.
        Object[] copy = b.a(lying(1, expected), new String[0]);
        assertArrayEquals(expected, copy);
        assertEquals(String[].class, copy.getClass());
    }

    @Test
    public void copiesStopWhereTheIteratorEnds() {
        assertArrayEquals(new Object[] {"a"}, b.a(lying(3, "a")));
        Object[] copy = b.a(lying(3, "a"), new String[0]);
        assertArrayEquals(new Object[] {"a"}, copy);
        assertEquals(String[].class, copy.getClass());
    }

    @Test
    public void callersArrayIsReusedWithNullAfterTheLastElement() {
        String[] given = {"x", "x", "x", "x"};

        Object[] copy = b.a(Arrays.asList("a", "b"), given);

        assertSame(given, copy);
        // Four slots hold two elements: slot 2 becomes null and slot 3 keeps its "x".
        assertArrayEquals(new Object[] {"a", "b", null, "x"}, given);
    }

    @Test
    public void emptyCollectionsGiveTheSharedArrayOrTheCallersWithLeadingNull() {
        // An empty result must be the shared b.a field, even when size claims 2.
        assertSame(b.a, b.a(Collections.emptyList()));
        assertSame(b.a, b.a(lying(2)));

        String[] given = {"x", "x"};
        assertSame(given, b.a(Collections.emptyList(), given));
        assertArrayEquals(new Object[] {null, "x"}, given);
        given[0] = "x";
        assertSame(given, b.a(lying(2), given));
        assertArrayEquals(new Object[] {null, "x"}, given);
    }
}
