/*
 * Turns quiz results into a time-weighted score or a plain percentage correct.
 */
package com.brineria.presidents.util;

public class ScoreUtil {

	public static int CalulateScore(long startTime, long endTime, int totalItems, int incorrectItems){
	
		float score = 0f;		
		float percentWrong = (float) incorrectItems / (float)totalItems;		
		float timeInvested = endTime - startTime;
		
		int baseScoreConstant = 12345;		
		
		//scales with correct answers, shrinks with average time per item
		score = (totalItems * baseScoreConstant * (1 - percentWrong)) / (float) Math.sqrt(timeInvested/totalItems);
		
		return (int)score;
	}
	
	public static int RawScore(int totalItems, int incorrectItems){		
		int correct = totalItems - incorrectItems;		
		return (int)(100f * (float)correct/(float)totalItems);
	}	
}
