/*
 * Holds one option of a mission question: its letter, its text, and the id of the question it
 * belongs to. Each field has a plain getter and setter.
 */
package com.example.lovetearcher.model;

/**
 * One lettered option of a mission question.
 */
public class OptionEntity {
	private String option;
	private String content;
	private int questionId;

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	@Override
	public String toString() {
		// All three fields are printed, which makes an option readable in logs.
		return "OptionEntity [option=" + option + ", content=" + content + ", questionId=" + questionId + "]";
	}
}
