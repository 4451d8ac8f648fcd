/*
 * Holds one question: its text, answer, analysis, note, counters and chapter link, plus its list
 * of options and the answers picked so far. The two lists are created once, have no setters and
 * are handed out live, so callers fill and clear them directly. getYourAnswer then joins the
 * picked answers into one string.
 */
package com.evveno.constructor.exam.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

public final class QuestionModel {
    private String analysis;

    private long chapterId;
    private int collection;
    private boolean commit;
    private int done;
    private long id;
    private String note;
    private int wrong;

    private String answer = "";
    private String content = "";
    private final ArrayList<QuestionOptionsModel> options = new ArrayList();
    private final ArrayList<String> yourAnswers = new ArrayList();

    public QuestionModel() {

    }

    public final String getAnalysis() {
        return analysis;
    }

    public final String getAnswer() {
        return answer;
    }

    public final long getChapterId() {
        return chapterId;
    }

    public final int getCollection() {
        return collection;
    }

    public final boolean getCommit() {
        return commit;
    }

    public final String getContent() {
        return content;
    }

    public final int getDone() {
        return done;
    }

    public final long getId() {
        return id;
    }

    public final String getNote() {
        return note;
    }

    public final ArrayList<QuestionOptionsModel> getOptions() {
        return options;
    }

    public final int getWrong() {
        return wrong;
    }

    /**
     * Sorts the picked answers and concatenates them with no separator, so ["C", "A"] becomes
     * "AC", and an empty list gives "". The sort works on the field itself rather than a copy, so
     * calling this also reorders the list returned by getYourAnswers.
     */
    public final String getYourAnswer() {
        String answerStr;
        if (yourAnswers.isEmpty())
            answerStr = "";
        else {
            // This local shadows the field but refers to the same list.
            java.util.List yourAnswers = this.yourAnswers;
            if (yourAnswers.size() > 1) {
                // compareValues uses natural ordering and treats null as less than any value. A
                // list of one element is left as it is.
                kotlin.collections.CollectionsKt.sortWith(yourAnswers, new Comparator<String>() {
                    @Override
                    public final int compare(String str1, String str2) {
                        return kotlin.comparisons.ComparisonsKt.compareValues(str1, str2);
                    }
                });
            }
            StringBuilder sb = new StringBuilder();
            Iterator iterator = this.yourAnswers.iterator();
            while (iterator.hasNext()) {
                String str = (String) iterator.next();
                sb.append(str);
            }
            answerStr = sb.toString();
        }
        return answerStr;
    }

    public final ArrayList<String> getYourAnswers() {
        return yourAnswers;
    }

    public final void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public final void setAnswer(String answer) {
        this.answer = answer;
    }

    public final void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public final void setCollection(int collection) {
        this.collection = collection;
    }

    public final void setCommit(boolean commit) {
        this.commit = commit;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setDone(int done) {
        this.done = done;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final void setWrong(int wrong) {
        this.wrong = wrong;
    }
}
