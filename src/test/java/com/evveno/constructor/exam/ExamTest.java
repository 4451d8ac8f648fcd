/*
 * Robolectric tests of ExamActivity's practice pages and of QuestionDao's answer, paging and
 * statistics rules, using the bundled question database. An exam is opened either from a
 * MainActivity button or through ExamActivity.Companion.start with a type string. loaded() then
 * waits until the RecyclerView has items, and page() and swipe() reach single question pages.
 * Results are checked both on screen and directly in the done, wrong and collection columns of the
 * question table through stored(). Every test starts as a logged-out free user, and becomeVip()
 * saves a VIP user when a test needs one.
 */
package com.evveno.constructor.exam;

import static com.evveno.constructor.exam.QuestionBankTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evveno.constructor.exam.activity.ExamActivity;
import com.evveno.constructor.exam.activity.MainActivity;
import com.evveno.constructor.exam.config.AppConfig;
import com.evveno.constructor.exam.entity.ChapterModel;
import com.evveno.constructor.exam.entity.QuestionModel;
import com.evveno.constructor.exam.loginAndVip.model.User;
import com.evveno.constructor.exam.loginAndVip.ui.RegisterActivity;
import com.evveno.constructor.exam.loginAndVip.ui.VipPromptDialog;
import com.evveno.constructor.exam.manager.UserManager;
import com.evveno.constructor.exam.storage.QuestionDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Practising in ExamActivity, every type, on the bundled question database. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {

    @Before
    public void setUp() {
        TestServers.use();
        // Ads are off and the user is logged out, so each test starts as a free user unless it
        // calls becomeVip().
        AppConfig.adDisabled = true;
        UserManager.getInstance().logout();
    }

    static ExamActivity exam(MainActivity main, int button) {
        main.findViewById(button).performClick();
        // Package-visible so other tests can open an exam from a home button; the click queues the
        // intent that follow() picks up.
        return loaded(Screens.follow(main, ExamActivity.class));
    }

    private static ExamActivity exam(String type) {
        MainActivity main = QuestionBankTest.home();
        ExamActivity.Companion.start(main, type);
        return loaded(Screens.follow(main, ExamActivity.class));
    }

    /** Waits for the first questions, or the empty image, that the exam loads off the main thread. */
    private static ExamActivity loaded(ExamActivity exam) {
        // Yields null, not false, until the list exists and holds at least one item, which is
        // either a question page or the empty image.
        Screens.waitFor("the questions", () -> exam.findViewById(R.id.recycler_exam) != null
                && list(exam).getAdapter().getItemCount() > 0 ? true : null);
        return exam;
    }

    private static RecyclerView list(ExamActivity exam) {
        return exam.findViewById(R.id.recycler_exam);
    }

    private static View page(ExamActivity exam, int position) {
        return Screens.waitFor("page " + position, () -> {
            // A holder exists only once the page is laid out, so null means keep waiting.
            RecyclerView.ViewHolder holder = list(exam).findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        });
    }

    /** Swipes to the page, as a user does, and returns the page shown when the list comes to rest. */
    static int swipe(ExamActivity exam, int position) {
        list(exam).smoothScrollToPosition(position);
        // Waits for the smooth scroll to stop, then lets pending main-thread work run before the
        // resting page is read.
        Screens.waitFor("the swipe", () -> list(exam).getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        Screens.settle();
        // The page the list rests on can differ from the requested position when the exam holds
        // the user back. For example, a free user asking for page 5 gets 2.
        return ((LinearLayoutManager) list(exam).getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    private static void choose(View page, String... names) {
        LinearLayout options = page.findViewById(R.id.ll_options);
        for (String name : names) {
            for (int i = 0; i < options.getChildCount(); i++) {
                View option = options.getChildAt(i);
                // Options are matched by checkbox label, and the option row is clicked rather than
                // the box. A name given twice is clicked twice, which toggles it back.
                if (((CheckBox) option.findViewById(R.id.cb_options)).getText().toString().equals(name)) {
                    option.performClick();
                }
            }
        }
    }

    private static List<String> checked(View page) {
        LinearLayout options = page.findViewById(R.id.ll_options);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            CheckBox box = options.getChildAt(i).findViewById(R.id.cb_options);
            if (box.isChecked()) names.add(box.getText().toString());
        }
        return names;
    }

    private static int[] stored(long questionId) {
        SQLiteDatabase db = new QuestionDao().openDatabase();
        // The columns are read in the order done, wrong, collection, so stored(id)[0], [1] and [2]
        // map to them. The row must exist, because the result of moveToFirst is not checked.
        try (Cursor c = db.rawQuery("select done, wrong, collection from question where id=" + questionId, null)) {
            c.moveToFirst();
            return new int[]{c.getInt(0), c.getInt(1), c.getInt(2)};
        } finally {
            // The database is closed in finally, even when reading throws.
            db.close();
        }
    }

    static void becomeVip() {
        User user = new User();
        user.setUsername("vip_reader");
        user.setIsVip(1);
        // Saved through UserManager, so screens opened afterwards see a VIP user.
        UserManager.getInstance().saveUser(user);
    }

    @Test
    public void answeringShowsTheAnalysisStoresTheResultAndRefreshesHome() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = QuestionBankTest.homeLoaded(home.get());
        ExamActivity exam = exam(main, R.id.qib_chapter_start);
        // Home stays paused while the exam runs and is resumed after the exam finishes, so the
        // test can watch the counts refresh on return.
        home.pause();
        View first = page(exam, 0);
        assertEquals("1/10", text(first, R.id.tv_quantity));

        // Submitting with nothing chosen shows a prompt dialog instead of grading.
        Screens.click(first, R.id.qtv_sure);
        assertTrue(Screens.texts(Screens.dialog().getWindow().getDecorView()).contains("请先选择你的答案"));
        // Choosing A and then B leaves only B checked, because a new choice on this question
        // replaces the old one.
        choose(first, "A", "B");
        assertEquals(Arrays.asList("B"), checked(first));
        Screens.click(first, R.id.qtv_sure);
        assertEquals(View.VISIBLE, first.findViewById(R.id.cl_analysis).getVisibility());
        assertEquals("B", text(first, R.id.tv_your_answer));
        assertEquals("B", text(first, R.id.tv_answer));
        // Question 1 now has done=1 and wrong=0, since B matched the answer.
        assertEquals(1, stored(1)[0]);
        assertEquals(0, stored(1)[1]);

        exam.finish();
        home.resume();
        // The done count goes from 0 to 1. With 1 right out of 1 done, accuracy reads 100%.
        Screens.waitFor("the refreshed counts", () -> text(main, R.id.tv_done).equals("1") ? true : null);
        assertEquals("100%", text(main, R.id.tv_accuracy));
        assertEquals("进度：1/10", text(main, R.id.tv_chapter_progress));
    }

    @Test
    public void multipleChoiceTogglesAndAPartAnswerIsWrong() {
        // The third question lies past the free limit, so the user must be VIP to reach it.
        becomeVip();
        ExamActivity exam = exam(QuestionBankTest.home(), R.id.qib_chapter_start);
        assertEquals(2, swipe(exam, 2));
        View third = page(exam, 2);
        assertEquals("多选题", text(third, R.id.tv_type));
        // Clicking E, B, A, B toggles B on and then off, which leaves A and E. The answer reads as
        // the sorted AE. This is only part of the key, so wrong becomes 1.
        choose(third, "E", "B", "A", "B");
        assertEquals(Arrays.asList("A", "E"), checked(third));
        Screens.click(third, R.id.qtv_sure);
        assertEquals("AE", text(third, R.id.tv_your_answer));
        assertEquals(1, stored(3)[1]);
    }

    @Test
    public void notesAreRefusedWhenEmptyAndKeptWhenSaved() {
        ExamActivity exam = exam(QuestionBankTest.home(), R.id.qib_chapter_start);
        Screens.click(page(exam, 0), R.id.qib_note);
        View dialog = Screens.dialog().getWindow().getDecorView();
        // Saving an empty note only shows a toast, and the dialog stays open for typing.
        Screens.click(dialog, R.id.tv_save);
        assertEquals("请输入笔记内容", Screens.toast());
        Screens.type(dialog, R.id.et_note, "行政法规由国务院制定");
        Screens.click(dialog, R.id.tv_save);
        assertEquals("行政法规由国务院制定", text(page(exam, 0), R.id.tv_note));

        // The note list opened afterwards holds just the one question that has a note.
        ExamActivity notes = exam("Note");
        assertEquals(1, list(notes).getAdapter().getItemCount());
        assertEquals("行政法规由国务院制定", text(page(notes, 0), R.id.tv_note));
    }

    @Test
    public void theStarTogglesAndIsKept() {
        ExamActivity exam = exam(QuestionBankTest.home(), R.id.qib_chapter_start);
        View star = exam.findViewById(R.id.top_bar_right_image);
        // The top-bar star sets collection on question 1, and the second click clears it again.
        star.performClick();
        assertEquals(1, stored(1)[2]);
        assertEquals(1, list(exam("Collection")).getAdapter().getItemCount());
        star.performClick();
        assertEquals(0, stored(1)[2]);
    }

    @Test
    public void personalListsShowTheEmptyImageWhenThereIsNothing() {
        for (String type : new String[]{"Note", "Wrong", "History", "Collection"}) {
            ExamActivity exam = exam(type);
            // With no rows, the list shows one page whose first child is an image, and the star is
            // hidden. The type name serves as the assertion message.
            assertTrue(type, ((ViewGroup) page(exam, 0)).getChildAt(0) instanceof ImageView);
            assertEquals(type, View.GONE, exam.findViewById(R.id.top_bar_right_image).getVisibility());
        }
    }

    @Test
    public void aFreeUserIsHeldAtTheThirdQuestionAndAVipIsNot() {
        ExamActivity free = exam(QuestionBankTest.home(), R.id.qib_chapter_start);
        // A free user asking for page 5 comes to rest on page 2, the third question, with the VIP
        // prompt showing.
        assertEquals(2, swipe(free, 5));
        assertTrue(Screens.dialog() instanceof VipPromptDialog);
        // Buying closes the prompt and starts RegisterActivity with isBuy set to true.
        Screens.click(Screens.dialog().getWindow().getDecorView(), R.id.buy);
        assertNull(Screens.dialog());
        Intent register = shadowOf(free).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertTrue(register.getBooleanExtra("isBuy", false));
        // Swiping again brings the prompt back, and closing it dismisses it.
        swipe(free, 5);
        Screens.click(Screens.dialog().getWindow().getDecorView(), R.id.close);
        assertNull(Screens.dialog());

        becomeVip();
        ExamActivity vip = exam(QuestionBankTest.home(), R.id.qib_chapter_start);
        assertEquals(5, swipe(vip, 5));
        assertNull(Screens.dialog());
    }

    @Test
    public void historyPagesByTenAsTheUserSwipes() {
        SQLiteDatabase db = new QuestionDao().openDatabase();
        // Marks questions 1 to 15 as done, so History has more than one page of ten.
        db.execSQL("update question set done=1 where id<=15");
        db.close();
        ExamActivity exam = exam("History");
        assertEquals(10, list(exam).getAdapter().getItemCount());
        // The counter reads out of 15, the number of done rows, even though only ten are loaded.
        assertEquals("1/15", text(page(exam, 0), R.id.tv_quantity));
        swipe(exam, 9);
        // Reaching the tenth item loads the next page of five, which takes the list to 15.
        Screens.waitFor("the next page", () -> list(exam).getAdapter().getItemCount() == 15 ? true : null);
    }

    @Test
    public void dailyDrawsTwentyAndTheMockExamSinglesBeforeMultiples() {
        assertEquals(20, list(exam("Daily")).getAdapter().getItemCount());
        ExamActivity mock = exam("Simulation");
        // The mock exam counts out of 100, even though the database returns 72 questions for it.
        assertEquals("1/100", text(page(mock, 0), R.id.tv_quantity));
        // the sample database has 49 single and 23 multiple answer questions
        List<QuestionModel> questions = QuestionDao.getExamQuestions();
        assertEquals(72, questions.size());
        // Index 48 is the last of the 49 single-answer questions and index 49 the first multiple,
        // so singles come first.
        assertEquals(1, questions.get(48).getAnswer().length());
        assertTrue(questions.get(49).getAnswer().length() > 1);
    }

    @Test
    public void answersAreCheckedAsTheSortedSetOfChosenOptions() {
        QuestionModel multi = QuestionDao.getQuestionsByChapters("21", 0).get(2);
        // Chosen in the order E, B, A, the answer string is sorted to ABE and matches the key. So
        // submitAnswer returns true and wrong stays 0.
        multi.getYourAnswers().addAll(Arrays.asList("E", "B", "A"));
        assertEquals("ABE", multi.getYourAnswer());
        assertTrue(QuestionDao.submitAnswer(multi));
        assertEquals(0, stored(multi.getId())[1]);

        QuestionModel single = QuestionDao.getQuestionsByChapters("21", 0).get(0);
        single.getYourAnswers().add("C");
        QuestionDao.submitAnswer(single);
        assertEquals(1, stored(single.getId())[1]);
        // A freshly read copy of the same question, with no answer chosen, makes submitAnswer
        // return false.
        assertFalse(QuestionDao.submitAnswer(QuestionDao.getQuestionsByChapters("21", 0).get(0)));
    }

    @Test
    public void progressAndAccuracyTexts() {
        ChapterModel chapter = new ChapterModel();
        chapter.setCount(8);
        // With nothing done, accuracy is 0% rather than the result of dividing by zero.
        assertEquals("正确率：0%", chapter.getAccuracy());
        chapter.setDone(3);
        chapter.setWrong(1);
        assertEquals("进度：3/8", chapter.getProgress());
        // Accuracy is (done - wrong) / done, so (3 - 1) / 3 gives 66% after truncation. Completed
        // is done / count, so 3 / 8 = 37.5 shows as 37%.
        assertEquals("正确率：66%", chapter.getAccuracy());
        assertEquals("已完成37%", chapter.getCompleted());
    }

    @Test
    public void pagesFollowEachOtherByTen() {
        // The ids of chapters 4 and 5 are joined with a comma to query both chapters together.
        // Their 18 questions come in pages of 10 and 8, ordered by id, and page index 2 is empty.
        String ids = QuestionDao.getChapterIds("4") + "," + QuestionDao.getChapterIds("5");
        List<QuestionModel> first = QuestionDao.getQuestionsByChapters(ids, 0);
        List<QuestionModel> second = QuestionDao.getQuestionsByChapters(ids, 1);
        assertEquals(10, first.size());
        assertEquals(8, second.size());
        assertTrue(first.get(9).getId() < second.get(0).getId());
        assertTrue(QuestionDao.getQuestionsByChapters(ids, 2).isEmpty());
    }
}
