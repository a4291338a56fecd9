/*
 * Sorts strings with NaturalOrderComparator.compareNatural and checks that digit runs compare by
 * numeric value, so band 2 precedes band 10.
 */
package de.lanvibex.mybib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

public class NaturalOrderComparatorTest {

	@Test
	public void ordersNumbersByValue() {
		List<String> names = Arrays.asList("band 10", "band 2", "band 1a", "band 02b", "abt", "band 1");
		Collections.sort(names, new Comparator<String>() {
			public int compare(String o1, String o2) {
				return NaturalOrderComparator.compareNatural(o1, o2);
			}
		});
		// band 2 and band 02b tie on the value 2, and the shorter string comes first.
		assertEquals(Arrays.asList("abt", "band 1", "band 1a", "band 2", "band 02b", "band 10"), names);
		// Leading zeros don't count: x007 equals x7.
		assertEquals(0, NaturalOrderComparator.compareNatural("x007", "x7"));
		// b follows a10 because the first characters already differ.
		assertTrue(NaturalOrderComparator.compareNatural("b", "a10") > 0);
	}
}
