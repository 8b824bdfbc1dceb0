package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CheckItem implements Serializable {

	private String answer = "";
	private String comment = "";
	private String dateString;
	private int isChoosed;
	private List<Option> options = new ArrayList<Option>();
	private String question;
	private String type;

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDateString() {
		return dateString;
	}

	public void setDateString(String dateString) {
		this.dateString = dateString;
	}

	public int getIsChoosed() {
		return isChoosed;
	}

	public void setIsChoosed(int isChoosed) {
		this.isChoosed = isChoosed;
	}

	public List<Option> getOptions() {
		return options;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
