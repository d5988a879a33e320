/*
 * Pairs an answer text with a selected flag. The only constructor takes both, so every instance
 * starts with an explicit checked state and no no-argument creation exists.
 */
package com.privetor.data.topic;

/**
 * An answer option (A-D) of a guess-the-car topic and whether it is picked.
 */
public class TopicDetailGuessAnswerInfo {
    public String answer;
    public boolean isChecked;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
    
    public TopicDetailGuessAnswerInfo(String answer, boolean isChecked) {
        this.answer = answer;
        this.isChecked = isChecked;
    }
}
