/*
 * Plain data holder for one listed item: cover, title, time, content, type and a numeric id, each
 * with a getter and setter and no other logic.
 */
package com.evveno.constructor.exam.entity;

public final class FindModel {
    /**
     * cover and time start as null, while title, content and type start as empty strings.
     */
    private String cover; // 封面
    private String title =""; // 标题
    private String time;
    private String content="";
    private String type="";
    private long id;

    public FindModel() {

    }

    public final String getContent() {
        return content;
    }

    public final String getCover() {
        return cover;
    }

    public final long getId() {
        return id;
    }

    public final String getTime() {
        return time;
    }

    public final String getTitle() {
        return title;
    }

    public final String getType() {
        return type;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setCover(String cover) {
        this.cover = cover;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setTime(String time) {
        this.time = time;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setType(String type) {
        this.type = type;
    }
}
