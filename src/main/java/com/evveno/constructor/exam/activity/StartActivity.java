package com.evveno.constructor.exam.activity;

import com.evveno.constructor.exam.R;
import com.evveno.constructor.exam.base.BaseActivity;
import com.evveno.constructor.exam.storage.QuestionDao;
import com.evveno.constructor.exam.view.PrivacyDialog;

import h.i_2;
import h.q;
import h.x.d.k_2;

public final class StartActivity extends BaseActivity {
    @Override
    protected int getLayoutId() { 
        return R.layout.activity_start;
    }

    @Override
    protected void initViews() { 
        final class InitTask extends k_2 implements h.x.c.a<q> { 
            InitTask() {
                super(0);
            }

            public final void runInit() { 
                new QuestionDao().openDatabase();
                StartActivity.this.runOnUiThread(new Runnable() { 
                    @Override
                    public final void run() { 
                        if (!PrivacyDialog.showPrivacy(StartActivity.this, new PrivacyDialog.OnClickBottomListener() { 
                            @Override
                            public void onNegtiveClick() { 
                                StartActivity.this.finish();
                            }

                            @Override
                            public void onPositiveClick() { 
                                org.jetbrains.anko.c.a.c(StartActivity.this, LauncherActivity.class, new i_2[0]);
                                StartActivity.this.finish();
                            }
                        })) {
                            org.jetbrains.anko.c.a.c(StartActivity.this, LauncherActivity.class, new i_2[0]);
                            StartActivity.this.finish();
                        }
                    }
                });
            }

            @Override
            public q invoke() { 
                runInit();
                return q.a;
            }
        }
        // Runs the initialisation on a background thread
        h.t.a.b(false, false, null, null, 0, new InitTask(), 31, null);
    }
}
