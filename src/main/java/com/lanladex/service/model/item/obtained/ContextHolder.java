/*
 * Keeps the latest element stats and score handed to update, storing only the parts whose type
 * matches.
 */
package com.lanladex.service.model.item.obtained;

import app.element2.StatsElement;
import com.lanladex.domain.identity.services.score.SignedScore;
import stats.ElementStats;

public class ContextHolder {

	private ElementStats context;
	private SignedScore score;

	/**
	 * An object that is both ElementStats and StatsElement sets both fields; any other object,
	 * null included, changes nothing.
	 */
	public void update(Object ele){
		if(ele instanceof ElementStats){
			context = (ElementStats)ele;
		}
		if(ele instanceof StatsElement){
			score = ((StatsElement)ele).getScore();
		}
	}
}
