/*
 * Holds one chapter's question count, done count and wrong count, and turns them into display
 * strings for accuracy, completion and progress. It is Parcelable: writeToParcel and the Parcel
 * constructor move the six fields in one fixed order, and the static CREATOR rebuilds instances
 * through that constructor.
 */
package com.evveno.constructor.exam.entity;

import android.os.Parcel;
import android.os.Parcelable;

public final class ChapterModel implements Parcelable {

    private long chapterId;
    private int count; // 题目数量
    private int done;  // 已完成数量
    private long id;
    private int wrong; // 错误数量

    private String title = "";

    public ChapterModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Accuracy is the share of done questions that are not wrong, truncated to a whole percent.
     * For example, done = 4 and wrong = 1 gives 3 / 4 * 100 = 75, so the text is "正确率：75%". The
     * done == 0 branch avoids dividing by zero.
     */
    public final String getAccuracy() {
        return done == 0 ? "正确率：0%" : "正确率：" + ((int) ((done - wrong) * 1f / done * 100)) + '%';
    }

    public final long getChapterId() {
        return chapterId;
    }

    /**
     * Completion truncates done / count to a whole percent, so done 3 of count 4 gives 75%. When
     * both are zero the float division yields NaN, which the int cast turns into 0.
     */
    public final String getCompleted() {
        return "已完成" + (int) (done * 1f / count * 100) + '%';
    }

    public final int getCount() {
        return count;
    }

    public final int getDone() {
        return done;
    }

    public final long getId() {
        return id;
    }

    public final String getProgress() {
        return "进度：" + done + '/' + count;
    }

    public final String getTitle() {
        return title;
    }

    public final int getWrong() {
        return wrong;
    }

    public final void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setDone(int done) {
        this.done = done;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setWrong(int wrong) {
        this.wrong = wrong;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so changing one side
     * without the other shifts every later value. A null title is stored as "" so the field keeps
     * its empty-string default instead of null.
     */
    public ChapterModel(Parcel parcel) {
        this();
        id = parcel.readLong();
        String title = parcel.readString();
        if (title == null)
            title = "";
        this.title = title;
        chapterId = parcel.readLong();
        count = parcel.readInt();
        done = parcel.readInt();
        wrong = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.id);
        parcel.writeString(this.title);
        parcel.writeLong(this.chapterId);
        parcel.writeInt(this.count);
        parcel.writeInt(this.done);
        parcel.writeInt(this.wrong);
    }

    public static final class CREATOR implements android.os.Parcelable.Creator<ChapterModel> {
        private CREATOR() {
        }

        @Override
        public ChapterModel createFromParcel(Parcel parcel) {
            return new ChapterModel(parcel);
        }

        @Override
        public ChapterModel[] newArray(int n) {
            return new ChapterModel[n];
        }

        public CREATOR(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Parcelable looks up a static field named CREATOR. The constructor taking the marker argument
     * ignores it and simply calls the private one.
     */
    public static final CREATOR CREATOR = new CREATOR(null);
}
