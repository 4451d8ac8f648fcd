/*
 * Splash screen that opens the question database off the main thread. Afterwards, on the UI
 * thread, it either shows the privacy dialog or goes straight to the launcher screen. The database
 * open finishes before the launcher can start, because the UI step is posted only after
 * openDatabase returns.
 */
package com.evveno.constructor.exam.activity;

import com.evveno.constructor.exam.R;
import com.evveno.constructor.exam.base.BaseActivity;
import com.evveno.constructor.exam.storage.QuestionDao;
import com.evveno.constructor.exam.view.PrivacyDialog;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

public final class StartActivity extends BaseActivity {
    @Override
    protected int getLayoutId() { 
        return R.layout.activity_start;
    }

    @Override
    protected void initViews() { 
        // Wraps the start-up work as a Kotlin no-argument function so it can be handed to
        // thread().
        final class InitTask extends Lambda<Unit> implements kotlin.jvm.functions.Function0<Unit> { 
            InitTask() {
                super(0);
            }

            public final void runInit() { 
                new QuestionDao().openDatabase();
                StartActivity.this.runOnUiThread(new Runnable() { 
                    @Override
                    public final void run() { 
                        // If showPrivacy returns false, no dialog waits for a choice and the
                        // launcher opens directly; the negative button finishes without launching,
                        // the positive one launches then finishes.
                        if (!PrivacyDialog.showPrivacy(StartActivity.this, new PrivacyDialog.OnClickBottomListener() { 
                            @Override
                            public void onNegtiveClick() { 
                                StartActivity.this.finish();
                            }

                            @Override
                            public void onPositiveClick() { 
                                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
                                StartActivity.this.finish();
                            }
                        })) {
                            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
                            StartActivity.this.finish();
                        }
                    }
                });
            }

            @Override
            public Unit invoke() { 
                runInit();
                return Unit.INSTANCE;
            }
        }
        // Runs the initialisation on a background thread
        kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, new InitTask());
    }
}
