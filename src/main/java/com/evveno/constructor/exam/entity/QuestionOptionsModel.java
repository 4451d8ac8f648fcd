/*
 * One answer option of a question, linked to it by questionId, with a name, its content text and a
 * correct value stored as an int. The class has only getters and setters.
 */
package com.evveno.constructor.exam.entity;

public final class QuestionOptionsModel {
    private int correct;
    private long id;
    private long questionId;

    /**
     * name and content start as empty strings, and the three numeric fields start at zero.
     */
    private String name = "";    // 选项
    private String content = ""; // 选项内容

    public QuestionOptionsModel() {

    }

    public final String getContent() {
        return content;
    }

    public final int getCorrect() {
        return correct;
    }

    public final long getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final long getQuestionId() {
        return questionId;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setCorrect(int correct) {
        this.correct = correct;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setQuestionId(long questionId) {
        this.questionId = questionId;
    }
}
