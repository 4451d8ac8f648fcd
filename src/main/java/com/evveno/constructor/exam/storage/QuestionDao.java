/*
 * Gives static read and write access to a bundled SQLite exam database with chapter, question,
 * question_options and information tables. Each public method other than openDatabase gets its own
 * connection from openDatabase, runs its queries and closes it. On first use, openDatabase copies
 * data.db from the app assets into the storage directory. Read methods catch any exception, print
 * it, and return zero or whatever list was built so far, while the three writers let exceptions
 * reach the caller. Question lists go through fillQuestions, which builds each QuestionModel and
 * then runs one options query per question to rebuild its options and answer letters. Paged lists
 * return ten rows per page, starting at offset page*10.
 */
package com.evveno.constructor.exam.storage;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evveno.constructor.exam.App;
import com.evveno.constructor.exam.entity.ChapterModel;
import com.evveno.constructor.exam.entity.FindModel;
import com.evveno.constructor.exam.entity.QuestionModel;
import com.evveno.constructor.exam.entity.QuestionOptionsModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class QuestionDao {
    private static final String TAG = "d";
    /**
     * Counts every row in question; if opening or querying fails, the exception is printed and 0
     * is returned.
     */
    public static int countQuestions() {
        int count = 0;
        try {
            SQLiteDatabase database = new QuestionDao().openDatabase();
            // count(*) always yields exactly one row, so the cursor is read right after
            // moveToFirst without checking its result.
            @SuppressLint("Recycle") Cursor cursor = database.rawQuery("select count(*) from question",new String[]{});
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
            database.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Runs the same query as countFinished: the number of questions marked done=1.
     */
    public static int countDoneQuestions() {
        int count = 0;
        try {
            SQLiteDatabase database = new QuestionDao().openDatabase();
            @SuppressLint("Recycle") Cursor cursor = database.rawQuery("select count(*) from question where done=1",new String[]{});
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
            database.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Runs the same query as countWrong: the number of questions whose latest recorded answer was
     * wrong.
     */
    public static int countWrongQuestions() {
        int count = 0;
        try {
            SQLiteDatabase database = new QuestionDao().openDatabase();
            @SuppressLint("Recycle") Cursor cursor = database.rawQuery("select count(*) from question where wrong=1",new String[]{});
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
            database.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Appends one QuestionModel per cursor row to questions and closes the cursor, then loads
     * options for every question in the list. That includes questions added by an earlier call on
     * the same list, so getExamQuestions reloads the first batch's options on its second call.
     */
    @SuppressLint("Recycle")
    private static void fillQuestions(List<QuestionModel> questions, SQLiteDatabase database, Cursor cursor) {
        // On an empty result nothing is added, but the options loop below still runs for any
        // entries already in the list.
        if(cursor.moveToFirst()){
            do {
                QuestionModel question = new QuestionModel();
                // Each named column must be present in the cursor; the callers select * from
                // question, which supplies all of them.
                question.setId(cursor.getLong(cursor.getColumnIndex("id")));
                question.setContent(cursor.getString(cursor.getColumnIndex("content")));
                question.setAnalysis(cursor.getString(cursor.getColumnIndex("analysis")));
                question.setDone(cursor.getInt(cursor.getColumnIndex("done")));
                question.setWrong(cursor.getInt(cursor.getColumnIndex("wrong")));
                question.setCollection(cursor.getInt(cursor.getColumnIndex("collection")));
                question.setNote(cursor.getString(cursor.getColumnIndex("note")));
                question.setChapterId(cursor.getLong(cursor.getColumnIndex("chapter_id")));
                questions.add(question);
            }while (cursor.moveToNext());
        }
        cursor.close();
        for(QuestionModel question:questions){
            // Clearing first keeps the options from doubling when a question is processed a second
            // time.
            question.getOptions().clear();
            Cursor curOption = database.rawQuery("select * from question_options where question_id=" + question.getId(),new String[]{});
            if (curOption.moveToFirst()){
                // The answer is the names of the correct options joined in table order; for
                // options A, B, C, D with B and D correct, it becomes "BD".
                StringBuilder answer = new StringBuilder();
                do {
                    QuestionOptionsModel option = new QuestionOptionsModel();
                    option.setId(curOption.getLong(curOption.getColumnIndex("id")));
                    option.setName(curOption.getString(curOption.getColumnIndex("name")));
                    option.setContent(curOption.getString(curOption.getColumnIndex("content")));
                    option.setCorrect(curOption.getInt(curOption.getColumnIndex("correct")));
                    option.setQuestionId(curOption.getLong(curOption.getColumnIndex("question_id")));
                    question.getOptions().add(option);
                    // Any nonzero correct value counts as a correct option.
                    if(option.getCorrect() != 0){
                        answer.append(option.getName());
                    }
                }while (curOption.moveToNext());
                // Only reached when the question has at least one option; otherwise the model's
                // answer is left unchanged.
                question.setAnswer(answer.toString());
            }
            curOption.close();
        }
    }

    /**
     * Returns the chapters whose chapter_id is 1, 2 or 3, ordered by id. Each chapter's done and
     * wrong totals are taken over the questions of its child chapters, meaning the rows whose
     * chapter_id equals this chapter's id.
     */
    public static List<ChapterModel> getChapters(){
        List<ChapterModel> chapterModels = new ArrayList<>();
        try {
            SQLiteDatabase database = new QuestionDao().openDatabase();
            @SuppressLint("Recycle") Cursor cursor = database.rawQuery("select * from chapter where chapter_id>0 and chapter_id<=3 order by id",new String[]{});
            if(cursor.moveToFirst()){
                do {
                    ChapterModel chapterModel = new ChapterModel();
                    chapterModel.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    chapterModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    chapterModel.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                    chapterModel.setChapterId(cursor.getLong(cursor.getColumnIndex("chapter_id")));
                    chapterModels.add(chapterModel);
                }while (cursor.moveToNext());
            }
            cursor.close();
            for(ChapterModel chapterModel:chapterModels){
                StringBuilder ids = new StringBuilder();
                // Collects the child chapter ids as a comma-separated list, such as "5,6,7,"
                // before the trailing comma is removed.
                Cursor sub = database.rawQuery("select id from chapter where chapter_id=?",new String[]{chapterModel.getId() + ""});
                if(sub.moveToFirst()){
                    do {
                        ids.append(sub.getLong(0));
                        ids.append(",");
                    }while (sub.moveToNext());
                }
                sub.close();
                // If a chapter has no children, ids is empty and substring(0, -1) throws. Control
                // then jumps to the catch, so this chapter and the ones after it keep no done or
                // wrong totals.
                ids = new StringBuilder(ids.substring(0, ids.length() - 1));
                // The ids are spliced directly into the IN list; they come from this table's own
                // numeric id column.
                sub = database.rawQuery("select count(*) from question where chapter_id in (" + ids + ") and done=1",new String[]{});
                sub.moveToFirst();
                chapterModel.setDone(sub.getInt(0));
                sub.close();
                // Wrong is counted only when at least one question is done; otherwise wrong keeps
                // the model's default.
                if(chapterModel.getDone() > 0){
                    sub = database.rawQuery("select count(*) from question where chapter_id in (" + ids + ") and wrong=1",new String[]{});
                    sub.moveToFirst();
                    chapterModel.setWrong(sub.getInt(0));
                    sub.close();
                }
            }
            database.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return chapterModels;
    }

    /**
     * Reads the first chapter row by id whose chapter_id is not 0. If there is none, reading the
     * empty cursor throws and an empty ChapterModel with default fields is returned.
     */
    public static ChapterModel getFirstChapter() {
        ChapterModel firstChapter = new ChapterModel();
        try {
            SQLiteDatabase database = new QuestionDao().openDatabase();
            @SuppressLint("Recycle") Cursor cursor = database.rawQuery("select * from chapter where chapter_id!=0 order by id limit 1",new String[]{});
            cursor.moveToFirst();
            firstChapter.setId(cursor.getLong(cursor.getColumnIndex("id")));
            firstChapter.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            firstChapter.setCount(cursor.getInt(cursor.getColumnIndex("count")));
            firstChapter.setChapterId(cursor.getLong(cursor.getColumnIndex("chapter_id")));
            cursor.close();

            // Unlike getChapters, the child ids used for the done and wrong totals are fixed here
            // instead of being queried.
            String ids = "21,22,23";

            cursor = database.rawQuery("select count(*) from question where chapter_id in (" + ids + ") and done=1",new String[]{});
            cursor.moveToFirst();
            firstChapter.setDone(cursor.getInt(0));
            cursor.close();
            if(firstChapter.getDone() > 0){
                cursor = database.rawQuery("select count(*) from question where chapter_id in (" + ids + ") and wrong=1",new String[]{});
                cursor.moveToFirst();
                firstChapter.setWrong(cursor.getInt(0));
                cursor.close();
            }
            database.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return firstChapter;
    }

    /**
     * Returns the chapters with chapter_id -1, ordered by id. Their done and wrong totals are
     * counted over questions linked directly to each chapter's own id, with no child lookup.
     */
    public static List<ChapterModel> getSpecialChapters(){
        List<ChapterModel> chapterModels = new ArrayList<>();
        try {
            SQLiteDatabase database = new QuestionDao().openDatabase();
            @SuppressLint("Recycle") Cursor cursor = database.rawQuery("select * from chapter where chapter_id=-1 order by id",new String[]{});
            if(cursor.moveToFirst()){
                do {
                    ChapterModel chapterModel = new ChapterModel();
                    chapterModel.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    chapterModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    chapterModel.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                    chapterModel.setChapterId(cursor.getLong(cursor.getColumnIndex("chapter_id")));
                    chapterModels.add(chapterModel);
                }while (cursor.moveToNext());
            }
            cursor.close();
            for(ChapterModel chapterModel:chapterModels){
                cursor = database.rawQuery("select count(*) from question where chapter_id="+chapterModel.getId() + " and done=1",new String[]{});
                cursor.moveToFirst();
                chapterModel.setDone(cursor.getInt(0));
                cursor.close();
                if(chapterModel.getDone() > 0){
                    cursor = database.rawQuery("select count(*) from question where chapter_id="+chapterModel.getId() + " and wrong=1",new String[]{});
                    cursor.moveToFirst();
                    chapterModel.setWrong(cursor.getInt(0));
                    cursor.close();
                }
            }
            database.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return chapterModels;
    }

    /**
     * Returns the information rows of the given type in id order; type is bound as a parameter.
     * The id column is used only for ordering and is not copied into FindModel.
     */
    public static List<FindModel> getInformation(String type){
        List<FindModel> findModels = new ArrayList<>();
        try {
            SQLiteDatabase database = new QuestionDao().openDatabase();
            @SuppressLint("Recycle") Cursor cursor = database.rawQuery("select * from information where type=? order by id",new String[]{type});
            if(cursor.moveToFirst()){
                do {
                    FindModel findModel = new FindModel();
                    findModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    findModel.setType(cursor.getString(cursor.getColumnIndex("type")));
                    findModel.setTime(cursor.getString(cursor.getColumnIndex("time")));
                    findModel.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    findModel.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                    findModels.add(findModel);
                }while (cursor.moveToNext());
            }
            cursor.close();
            database.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return findModels;
    }

    /**
     * Returns the chapters with chapter_id above 3, ordered by id. A positive count limits the
     * result (count 5 appends " limit 5 offset 0"), and zero or a negative count returns all of
     * them. Done and wrong totals are counted by each chapter's own id.
     */
    public static List<ChapterModel> getExtraChapters(int count) {
        List<ChapterModel> chapterModels = new ArrayList<>();
        try {
            SQLiteDatabase database = new QuestionDao().openDatabase();
            @SuppressLint("Recycle") Cursor cursor = database.rawQuery("select * from chapter where chapter_id>3 order by id" + ((count > 0) ? (" limit " + count + " offset 0") : ""),new String[]{});
            if(cursor.moveToFirst()){
                do {
                    ChapterModel chapterModel = new ChapterModel();
                    chapterModel.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    chapterModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    chapterModel.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                    chapterModel.setChapterId(cursor.getLong(cursor.getColumnIndex("chapter_id")));
                    chapterModels.add(chapterModel);
                }while (cursor.moveToNext());
            }
            cursor.close();
            for(ChapterModel chapterModel:chapterModels){
                cursor = database.rawQuery("select count(*) from question where chapter_id=? and done=1",new String[]{chapterModel.getId() + ""});
                cursor.moveToFirst();
                chapterModel.setDone(cursor.getInt(0));
                cursor.close();
                if(chapterModel.getDone() > 0){
                    cursor = database.rawQuery("select count(*) from question where chapter_id=? and wrong=1",new String[]{chapterModel.getId() + ""});
                    cursor.moveToFirst();
                    chapterModel.setWrong(cursor.getInt(0));
                    cursor.close();
                }
            }
            database.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return chapterModels;
    }

    /**
     * ids is a comma-separated list of chapter ids placed verbatim into the IN clause, for example
     * the result of getChapterIds. page is zero-based, so page 2 uses offset 20 and returns the
     * 21st to 30th matching questions in id order.
     */
    public static List<QuestionModel> getQuestionsByChapters(String ids, int page) {
        List<QuestionModel> questions = new ArrayList<>();
        try {
            SQLiteDatabase database = new QuestionDao().openDatabase();
            // The cursor is not closed here because fillQuestions closes it.
            Cursor cursor = database.rawQuery("select * from question where chapter_id in (" + ids + ") order by id limit 10 offset ?",new String[]{(page*10) + ""});
            fillQuestions(questions, database, cursor);
            database.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return questions;
    }

    /**
     * Returns the ids of the chapters whose chapter_id equals the argument, joined with commas
     * (for example "4,5,6"). When no row matches, the substring call throws, and the empty string
     * set at the start is returned.
     */
    public static String getChapterIds(String chapterId) {
        String ids = "";
        try {
            SQLiteDatabase database = new QuestionDao().openDatabase();
            StringBuilder res = new StringBuilder();
            @SuppressLint("Recycle") Cursor cursor = database.rawQuery("select id from chapter where chapter_id=?",new String[]{chapterId});
            if(cursor.moveToFirst()){
                do {
                    res.append(cursor.getLong(0));
                    res.append(",");
                }while (cursor.moveToNext());
            }
            cursor.close();
            ids = res.substring(0, res.length() - 1);
            database.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * Counts the questions with collection=1, the value toggleCollection writes when a question is
     * collected.
     */
    public static int countCollected() {
        int count = 0;
        try {
            SQLiteDatabase database = new QuestionDao().openDatabase();
            @SuppressLint("Recycle") Cursor cursor = database.rawQuery("select count(*) from question where collection=1",new String[]{});
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
            database.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns one page of ten collected questions in id order; page 0 starts at offset 0.
     */
    public static List<QuestionModel> getCollectedQuestions(int page) {
        List<QuestionModel> questions = new ArrayList<>();
        try {
            SQLiteDatabase database = new QuestionDao().openDatabase();
            Cursor cursor = database.rawQuery("select * from question where collection=1 order by id limit 10 offset ?",new String[]{(page*10) + ""});
            fillQuestions(questions, database, cursor);
            database.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return questions;
    }

    /**
     * Returns up to 20 questions in a new random order on each call, or fewer if the table holds
     * fewer rows.
     */
    public static List<QuestionModel> getRandomQuestions() {
        List<QuestionModel> questions = new ArrayList<>();
        try {
            SQLiteDatabase database = new QuestionDao().openDatabase();
            Cursor cursor = database.rawQuery("select * from question order by random() limit 20",new String[]{});
            fillQuestions(questions, database, cursor);
            database.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return questions;
    }

    public static int countFinished() {
        int count = 0;
        try {
            SQLiteDatabase database = new QuestionDao().openDatabase();
            @SuppressLint("Recycle") Cursor cursor = database.rawQuery("select count(*) from question where done=1",new String[]{});
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
            database.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns one page of ten answered questions in id order.
     */
    public static List<QuestionModel> getDoneQuestions(int page) {
        List<QuestionModel> questions = new ArrayList<>();
        try {
            SQLiteDatabase database = new QuestionDao().openDatabase();
            Cursor cursor = database.rawQuery("select * from question where done=1 order by id limit 10 offset ?",new String[]{(page*10) + ""});
            fillQuestions(questions, database, cursor);
            database.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return questions;
    }

    /**
     * Only rows whose note is SQL NULL are excluded, so a note saved as an empty string still
     * counts.
     */
    public static int countWithNotes() {
        int count = 0;
        try {
            SQLiteDatabase database = new QuestionDao().openDatabase();
            @SuppressLint("Recycle") Cursor cursor = database.rawQuery("select count(*) from question where note is not null",new String[]{});
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
            database.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns one page of ten questions with a non-NULL note, using the same condition as
     * countWithNotes.
     */
    public static List<QuestionModel> getQuestionsWithNotes(int page) {
        List<QuestionModel> questions = new ArrayList<>();
        try {
            SQLiteDatabase database = new QuestionDao().openDatabase();
            Cursor cursor = database.rawQuery("select * from question where note is not null order by id limit 10 offset ?",new String[]{(page*10) + ""});
            fillQuestions(questions, database, cursor);
            database.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return questions;
    }

    /**
     * Builds an exam of up to 100 questions: first 70 random questions whose stored answer column
     * is one character long, then 30 random questions with a longer one. The stored column only
     * drives the selection; the answer on each model is rebuilt from its options.
     */
    public static List<QuestionModel> getExamQuestions() {
        List<QuestionModel> questions = new ArrayList<>();
        try {
            SQLiteDatabase database = new QuestionDao().openDatabase();
            Cursor cursor = database.rawQuery("select * from question where length(answer)=1 order by random() limit 70",new String[]{});
            fillQuestions(questions, database, cursor);
            // Reusing the same list makes the second fillQuestions call also reload options for
            // the first 70 questions.
            cursor = database.rawQuery("select * from question where length(answer)>1 order by random() limit 30",new String[]{});
            fillQuestions(questions, database, cursor);
            database.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return questions;
    }

    public static int countWrong() {
        int count = 0;
        try {
            SQLiteDatabase database = new QuestionDao().openDatabase();
            @SuppressLint("Recycle") Cursor cursor = database.rawQuery("select count(*) from question where wrong=1",new String[]{});
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
            database.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns one page of ten questions marked wrong=1, in id order.
     */
    public static List<QuestionModel> getWrongQuestions(int page) {
        List<QuestionModel> questions = new ArrayList<>();
        try {
            SQLiteDatabase database = new QuestionDao().openDatabase();
            Cursor cursor = database.rawQuery("select * from question where wrong=1 order by id limit 10 offset ?",new String[]{(page*10) + ""});
            fillQuestions(questions, database, cursor);
            database.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return questions;
    }

    /**
     * Flips the flag in memory before writing it, so the returned object matches the row: 0
     * becomes 1 and any nonzero value becomes 0. There is no try here, so a null database from
     * openDatabase surfaces as a NullPointerException in the caller.
     */
    public static QuestionModel toggleCollection(QuestionModel question) {
        question.setCollection(question.getCollection() == 0 ? 1 : 0);
        SQLiteDatabase database = new QuestionDao().openDatabase();
        ContentValues values = new ContentValues();
        values.put("collection", question.getCollection());
        database.update("question", values, "id=" + question.getId(), new String[]{});
        database.close();
        return question;
    }

    /**
     * Records only the first attempt: a question whose model already has done == 1 returns false
     * and leaves the database untouched. Only the row is updated; the model's done and wrong
     * fields keep their old values.
     */
    public static boolean submitAnswer(QuestionModel question) {
        if(question.getDone() == 1){
            return false;
        }
        SQLiteDatabase database = new QuestionDao().openDatabase();
        ContentValues values = new ContentValues();
        values.put("done", "1");
        // The comparison is exact string equality, so the letters must be in the same order as the
        // option names, as fillQuestions builds them.
        values.put("wrong", question.getYourAnswer().equals(question.getAnswer()) ? "0" : "1");
        database.update("question", values, "id=" + question.getId(), new String[]{});
        database.close();
        return true;
    }

    /**
     * Writes the model's note to its row; a null note stores NULL, which drops the question from
     * countWithNotes and getQuestionsWithNotes.
     */
    public static void saveNote(QuestionModel question) {
        SQLiteDatabase database = new QuestionDao().openDatabase();
        ContentValues values = new ContentValues();
        values.put("note", question.getNote());
        database.update("question", values, "id=" + question.getId(), new String[]{});
        database.close();
    }

    // one at a time: threads open it at once, and the first copies the whole file before any other opens it
    public static synchronized SQLiteDatabase openDatabase() {
        // The copy lives in the app storage directory and is opened from there on later calls.
        String dbPath = App.getContext().getStorageDir()
                + "/data.db";
        File dbFile = new File(dbPath);

        if(dbFile.exists()){
            Log.d(TAG, "openDatabase: 存在数据库");
        }else {
            Log.d(TAG, "openDatabase: 不存在数据库");
            // 首次使用时从 assets 复制数据库
            try {
                InputStream is = App.getContext().getAssets().open("data.db");
                FileOutputStream fos = new FileOutputStream(dbFile);
                byte[] buffer = new byte[1024];
                int count;
                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // count bytes actually read into the 1024-byte buffer.
                while ((count = is.read(buffer)) > 0){
                    fos.write(buffer, 0, count);
                }
                fos.flush();
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                // If the copy fails, callers get null; the read methods then throw on their first
                // query and fall into their catch blocks.
                return null;
            }
            // The second call finds the new file and opens it; synchronized is reentrant, so this
            // call already holds the lock.
            return openDatabase();
        }
        // Each call returns a new connection, which the caller must close.
        return SQLiteDatabase.openOrCreateDatabase(dbFile, null);
    }
}
