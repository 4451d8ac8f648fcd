/*
 * Renders one exam question per page: its HTML content and analysis in WebViews, its options as
 * checkbox rows, plus submit and note controls. OptionClickListener edits the chosen answers. The
 * submit button locks the question, reveals the analysis and records it through QuestionDao. Notes
 * go through one dialog shared by all rows, opened by NoteClickListener and saved by
 * NoteSaveCallback. Rejected actions are reported through ActionListener.
 */
package com.evveno.constructor.exam.adapter;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evveno.constructor.exam.R;
import com.evveno.constructor.exam.ViewIds;
import com.evveno.constructor.exam.entity.QuestionModel;
import com.evveno.constructor.exam.entity.QuestionOptionsModel;
import com.evveno.constructor.exam.entity.RefreshHomeEvent;
import com.evveno.constructor.exam.storage.QuestionDao;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function1;

public final class QuestionAdapter extends BaseQuickAdapter<QuestionModel, BaseViewHolder> {
    /**
     * Created on first use and reused for every question; its text and save handler are rebound
     * each time it opens.
     */
    private Dialog noteDialog;
    private ActionListener listener;
    /**
     * Shown as the denominator of the question counter; it is 0 until set.
     */
    private int total;

    public QuestionAdapter() {
        super(R.layout.item_exam, null);
    }

    /**
     * Static entry point that lets NoteClickListener reach the private dialog method.
     */
    public static final void openNoteDialog(QuestionAdapter adapter, QuestionModel item, Function1<? super String, Unit> callback) {
        adapter.showNoteDialog(item, callback);
    }

    private void showNoteDialog(QuestionModel item, final Function1<? super String, Unit> callback) {
        if (noteDialog == null) {
            noteDialog = new Dialog(getContext(), R.style.CustomDialog);
            noteDialog.setContentView(R.layout.dialog_note);
        }

        // Bind the shared dialog to the question it is opened for
        ((EditText) noteDialog.findViewById(ViewIds.et_note)).setText(item.getNote());
        ((TextView) noteDialog.findViewById(ViewIds.tv_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                EditText noteText = (EditText) noteDialog.findViewById(ViewIds.et_note);
                String note = noteText.getText().toString();
                // An empty note keeps the dialog open and only notifies the listener. A non-empty
                // note closes the dialog before the callback runs.
                if (note.length() == 0) {
                    ActionListener actionListener = listener;
                    if (actionListener != null) {
                        actionListener.onEmptyNote();
                    }
                } else {
                    noteDialog.dismiss();
                    callback.invoke(note);
                }

            }
        });

        // Avoids showing the dialog a second time while it is already on screen.
        if (!noteDialog.isShowing()) {
            noteDialog.show();
        }

    }

    public final ActionListener getListener() {
        return listener;
    }

    public final void setListener(ActionListener value) {
        listener = value;
    }

    public final void setTotal(int value) {
        total = value;
    }

    /**
     * @param  holder     A fully initialized helper.
     * @param  item       The item that needs to be displayed.
     */
    @Override
    protected void convert(final BaseViewHolder holder, final QuestionModel item) {
        final int position = getItemPosition(item);
        // An answer longer than one character marks a multiple-choice question; this picks the
        // type label here and the toggle behaviour in OptionClickListener.
        boolean isMulti = item.getAnswer().length() > 1;
        holder.setText(R.id.tv_type, isMulti ? "多选题" : "单选题");
        // Example: the first item with total 20 shows "1/20".
        holder.setText(R.id.tv_quantity, (position + 1) + "/" + total);
        final WebView contentView = holder.getView(R.id.wb_content);
        // Prepare the question html off the main thread
        contentView.setTag(item);
        // The tag is set first so QuestionContentLoader can tell whether this WebView still holds
        // the same question when its result arrives; the thread starts at once with default
        // priority.
        ThreadsKt.thread(true, false, null, null, -1, new QuestionContentLoader(item, contentView));
        final LinearLayout linearLayoutOptions = holder.getView(R.id.ll_options);
        // Rows are recycled, so old option views are removed before this question's options are
        // built.
        linearLayoutOptions.removeAllViews();
        Iterator<QuestionOptionsModel> optionIterator = item.getOptions().iterator();

        while (optionIterator.hasNext()) {
            final QuestionOptionsModel option = optionIterator.next();
            View view = LayoutInflater.from(this.getContext()).inflate(R.layout.item_exam_options, linearLayoutOptions, false);
            CheckBox optionBox = (CheckBox) view.findViewById(ViewIds.cb_options);
            optionBox.setText(option.getName());
            optionBox = (CheckBox) view.findViewById(ViewIds.cb_options);
            // Checked state is restored from the chosen answers, so a row rebound after scrolling
            // still shows earlier picks.
            optionBox.setChecked(item.getYourAnswers().contains(option.getName()));
            TextView optionText = (TextView) view.findViewById(ViewIds.tv_options);
            optionText.setText(option.getContent());
            linearLayoutOptions.addView(view);
            // Once committed, the options stop taking taps.
            view.setEnabled(!item.getCommit());
            view.setOnClickListener((new OptionClickListener(option, view, this, linearLayoutOptions, item)));
        }

        final ConstraintLayout analysisLayout = holder.getView(R.id.cl_analysis);
        analysisLayout.setVisibility(item.getCommit() ? View.VISIBLE : View.GONE);
        final QMUIAlphaTextView sureButton = holder.getView(R.id.qtv_sure);
        sureButton.setVisibility(item.getCommit() ? View.GONE : View.VISIBLE);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Submitting with nothing chosen changes nothing and only notifies the listener.
                if (item.getYourAnswers().isEmpty()) {
                    ActionListener actionListener = listener;
                    if (actionListener != null) {
                        actionListener.onNoAnswer();
                    }
                } else {
                    // The views are switched by hand instead of rebinding the row; setCommit keeps
                    // later binds of this row in the same state.
                    item.setCommit(true);
                    sureButton.setVisibility(View.GONE);
                    analysisLayout.setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_your_answer, item.getYourAnswer());
                    int childCount = linearLayoutOptions.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = linearLayoutOptions.getChildAt(i);
                        child.setEnabled(false);
                    }
                    // The result of submitAnswer decides whether a RefreshHomeEvent is posted on
                    // the EventBus default bus.
                    if (QuestionDao.submitAnswer(item)) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshHomeEvent());
                    }
                }

            }
        });
        holder.setText(R.id.tv_your_answer, item.getYourAnswer());
        holder.setText(R.id.tv_answer, item.getAnswer());
        final WebView analysisView = holder.getView(R.id.wb_analysis);
        String analysis = item.getAnalysis();
        // A null or empty analysis shows the placeholder directly; only real HTML goes to
        // AnalysisLoader on a background thread.
        if (analysis == null || analysis.length() == 0) {
            analysisView.loadDataWithBaseURL(null, "无", "text/html", "utf-8", null);
        } else {
            ThreadsKt.thread(true, false, null, null, -1, new AnalysisLoader(item, analysisView));
        }

        TextView noteView = holder.getView(R.id.tv_note);
        String aNote = item.getNote();
        // A null or empty note shows the same placeholder.
        noteView.setText(aNote == null || aNote.length() == 0 ? "无" : item.getNote());
        ((QMUIAlphaImageButton) holder.getView(R.id.qib_note)).setOnClickListener((new NoteClickListener(this, item, noteView)));
    }

    /**
     * Lets the host react to the two rejected actions: submitting with no answer and saving an
     * empty note.
     */
    public interface ActionListener {
        void onNoAnswer();

        void onEmptyNote();
    }
}
