package com.welrora.chat.persistent.bo;

import java.io.Serializable;

/**
 * The rule a score entry was earned by: the points it gives and its description.
 */
public class ScoreRoleBo implements Serializable {
	private static final long serialVersionUID = -2093318946526802517L;

	private String score;
	private String ruleDesc;

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getRuleDesc() {
		return ruleDesc;
	}

	public void setRuleDesc(String ruleDesc) {
		this.ruleDesc = ruleDesc;
	}
}
