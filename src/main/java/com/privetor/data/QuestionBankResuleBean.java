/*
 * Holds a versioned list of questions, each with its answer options and the id of the answer the
 * user picked. getAnswerIds walks the list in order and joins the picked ids with commas, skipping
 * questions that are null or have no pick. QuestionBean and AnswerBean are non-static inner
 * classes, so creating one with new needs an enclosing QuestionBankResuleBean instance.
 */
package com.privetor.data;

import com.privetor.util.AppUtils;

import java.util.ArrayList;

/**
 * Question bank with questions and answers
 *
 */

public class QuestionBankResuleBean {

	private String question_bank_version;
	/**
	 * Starts as an empty list, so getAnswerIds and the getter see a non-null list unless the
	 * setter is given null.
	 */
	private ArrayList<QuestionBean> question_list = new ArrayList<QuestionBankResuleBean.QuestionBean>();

	public String getQuestion_bank_version() {
		return question_bank_version;
	}

	public void setQuestion_bank_version(String question_bank_version) {
		this.question_bank_version = question_bank_version;
	}



	public ArrayList<QuestionBean> getQuestion_list() {
		return question_list;
	}

	public void setQuestion_list(ArrayList<QuestionBean> question_list) {
		this.question_list = question_list;
	}

	public class QuestionBean {
		private String question_id;
		private String question_name;
		private ArrayList<AnswerBean> answers = new ArrayList<QuestionBankResuleBean.AnswerBean>();

		// Answer picked by the user
		private String pickedAnswerId;

		public String getPickedAnswerId() {
			return pickedAnswerId;
		}

		/**
		 * Stores the pick that getAnswerIds later collects for this question.
		 */
		public void setPickedAnswerId(String pickedAnswerId) {
			this.pickedAnswerId = pickedAnswerId;
		}

		public String getQuestion_id() {
			return question_id;
		}

		public void setQuestion_id(String question_id) {
			this.question_id = question_id;
		}

		public String getQuestion_name() {
			return question_name;
		}

		public void setQuestion_name(String question_name) {
			this.question_name = question_name;
		}

		public ArrayList<AnswerBean> getAnswers() {
			return answers;
		}

		public void setAnswers(ArrayList<AnswerBean> answers) {
			this.answers = answers;
		}

	}

	public class AnswerBean {
		private String answer_id;
		private String answer_content;

		public String getAnswer_id() {
			return answer_id;
		}

		public void setAnswer_id(String answer_id) {
			this.answer_id = answer_id;
		}

		public String getAnswer_content() {
			return answer_content;
		}

		public void setAnswer_content(String answer_content) {
			this.answer_content = answer_content;
		}

	}

	/**
	 * Example: picks "3", none and "7" give "3,7"; a null or empty list, or one where nothing is
	 * picked, gives "".
	 */
	public String getAnswerIds() {
		if (question_list==null || question_list.size()<1) {
			return "";
		}
		String _answerId = "";
		// The first id written gets no leading comma, so skipped questions never leave a stray
		// separator, as in the "3,7" case.
		boolean isFirst = true;
		for (int i = 0; i < question_list.size(); i++) {
			QuestionBean _bean = question_list.get(i);
			// Entries that are null, or whose pick AppUtils.isEmpty reports as empty, add neither
			// an id nor a comma.
			if (_bean != null && !AppUtils.isEmpty(_bean.getPickedAnswerId())) {
				if (isFirst) {
					isFirst = false;
				} else {//Every id but the first is preceded by ","
					_answerId += ",";
				}
				_answerId += _bean.getPickedAnswerId();
			}
		}
		return _answerId;
	}

}
