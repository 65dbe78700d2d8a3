/*
 * Plain JUnit checks of ScoreUtil's two static formulas, with no Android runtime.
 */
package com.brineria.presidents.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScoreUtilTest {

	@Test
	public void rawScoreIsTheTruncatedPercentCorrect() {
		assertEquals(100, ScoreUtil.RawScore(5, 0));
		// Three items with one miss: 2/3 is 66.6, truncated to 66.
		assertEquals(66, ScoreUtil.RawScore(3, 1));
		assertEquals(0, ScoreUtil.RawScore(2, 2));
	}

	@Test
	public void calculatedScoreFallsWithMissesAndTime() {
		// 10 items in 10 s, no misses: 10 * 12345 / sqrt(1000)
		assertEquals(3903, ScoreUtil.CalulateScore(0, 10000, 10, 0));
		// Five misses in ten halve the score: 3903 becomes 1951.
		assertEquals(1951, ScoreUtil.CalulateScore(0, 10000, 10, 5));
		assertTrue(ScoreUtil.CalulateScore(0, 40000, 10, 0) < ScoreUtil.CalulateScore(0, 10000, 10, 0));
		// As many misses as items gives 0.
		assertEquals(0, ScoreUtil.CalulateScore(0, 10000, 10, 10));
	}
}
