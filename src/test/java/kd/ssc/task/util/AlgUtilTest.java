/*
 * Checks AlgUtil's largest-remainder apportioning of weights into percentages at a given number of
 * decimals, its pass-through of empty or out-of-range input, and its splitting of a list into
 * fixed-size chunks.
 */
package kd.ssc.task.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Apportion percentages and split lists. */
public class AlgUtilTest {

    @Test
    public void maxRemainderGivesTheShortfallToTheLargestRemainders() {
        // Three equal weights give 33.33… each at zero decimals. Their sum of 99 is one short of
        // 100, and the extra point goes to the first of the tied remainders, giving 34, 33, 33.
        assertArrayEquals(new double[] {34, 33, 33}, AlgUtil.maxRemainder(new double[] {1, 1, 1}, 0), 1e-9);
        // Weights 1 and 2 at one decimal give 33.3 and 66.7, which add up to exactly 100.
        assertArrayEquals(new double[] {33.3, 66.7}, AlgUtil.maxRemainder(new double[] {1, 2}, 1), 1e-9);
        // All-zero weights have nothing to share, so every share stays 0.
        assertArrayEquals(new double[] {0, 0}, AlgUtil.maxRemainder(new double[] {0, 0}, 2), 1e-9);
    }

    @Test
    public void maxRemainderReturnsEmptyOrOutOfRangeInputAsGiven() {
        double[] empty = new double[0];
        double[] data = {1, 3};
        assertSame(empty, AlgUtil.maxRemainder(empty, 2));
        // A precision of 9 or -1 is out of range, so the very same array object comes back
        // unchanged, not a copy.
        assertSame(data, AlgUtil.maxRemainder(data, 9));
        assertSame(data, AlgUtil.maxRemainder(data, -1));
    }

    @Test
    public void splitListCutsIntoChunksWithTheRestLast() {
        List<List<Integer>> parts = AlgUtil.splitList(Arrays.asList(1, 2, 3, 4, 5), 2);
        // Five items in chunks of 2 give two full chunks and a last chunk holding the single
        // leftover item.
        assertEquals(Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3, 4), Arrays.asList(5)), parts);
        assertEquals(Collections.singletonList(Arrays.asList(1, 2)), AlgUtil.splitList(Arrays.asList(1, 2), 2));
    }
}
