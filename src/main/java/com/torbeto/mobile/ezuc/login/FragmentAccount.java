/*
 * Runs the sign-in screen. It fills the form from stored preferences, sizes the logo and form to
 * the screen, and validates the fields when the user signs in. It then verifies the enterprise
 * number or IP with a background task and, once every previous session is gone, signs in through
 * WebAgent. mCheckingNo records which action started a verification (1 sign-in, 2 forgotten
 * password, 3 enterprise change), and onCheckCompleted uses it to continue. Sign-in runs as a
 * chain of main-thread Runnables on mHandler, waitLogoutTimer then loginProcessTimer, which poll
 * the static WebAgent and PhoneAgent flags while mLoginStatus tracks the stage. EventBus messages
 * report failures and changes, and cleanProgess cancels every pending Runnable and brings the form
 * back.
 */
package com.torbeto.mobile.ezuc.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.torbeto.mobile.ezuc.BaseFragment;
import com.torbeto.mobile.ezuc.MainActivity;
import com.torbeto.mobile.ezuc.MyApplication;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.TaskRunner;
import com.torbeto.mobile.ezuc.agent.NetworkService;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.AuthOption;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.event.WebLoginFailedEvent;
import com.torbeto.mobile.ezuc.manager.task.VerifyEnterpriseIpTask;
import com.torbeto.mobile.ezuc.manager.task.VerifyEnterpriseNoTask;
import com.torbeto.mobile.ezuc.util.BitmapUtil;
import com.torbeto.mobile.ezuc.util.DataCleanUtil;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.view.DialogUtil;
import com.torbeto.mobile.view.ToastUtil;

import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("Convert2Lambda")
public class FragmentAccount extends BaseFragment implements View.OnFocusChangeListener, View.OnClickListener {

    /**
     * Every timer Runnable is posted here on the main looper, so the Runnables can touch views
     * directly. cleanProgess and onDestroyView remove all three Runnables.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Values for mLoginStatus. doLoginAction sets LOGINCHECK, loginProcessTimer moves it to
     * LOGINING when it calls login, and a detected login sets LOGINED. cleanProgess resets it to
     * LOGOUT, and message 1011 rewinds LOGINING to LOGINCHECK so the next tick calls login again.
     */
    public static class LoginStatusItem {
        static final int LOGOUT = 0;
        static final int LOGINCHECK = 1;
        static final int LOGINING = 2;
        static final int LOGINED = 3;
    }

    /**
     * Keys passed to DialogUtil.setButton. onClick compares the pressed button's view tag against
     * these to tell which dialog a shared negative or positive button belongs to.
     */
    private static class Tag {
        static final String ENTERPRISE = "enterprise";
        static final String LOGINNAME_CHECK = "loginNameCheck";
        static final String LOGINFAIL = "loginfail";
        static final String OFFLINE = "offline";
        static final String CONNECTIONERROR = "connectionerror";

    }

    /**
     * 0 means no verification is pending. It is set just before checkEnterpriseNo, read by
     * onCheckCompleted to choose what follows a successful check, and reset to 0 at the end of
     * onCheckCompleted whatever the result.
     */
    private int mCheckingNo = 0;

    /**
     * Runner for the enterprise number or IP check. checkEnterpriseNo destroys the previous runner
     * before creating a new one, so only one check runner is held at a time.
     */
    private TaskRunner taskRunner;
    /**
     * Separate runner for the auth option and background refresh tasks, so destroying it never
     * touches a pending enterprise check.
     */
    private TaskRunner mLoadAuthOptionTaskRunner = null;

    /**
     * Milliseconds loginProcessTimer waits in LOGINING for WebAgent to report a login before it
     * logs out and shows a connection failure.
     */
    private static final long TIMEOUT_TIME = 60000;
    /**
     * Milliseconds networkReadyTimer keeps polling for a network before the token sign-in gives up
     * with the offline dialog.
     */
    private static final long TIMEOUT_TIME_SHORT = 10000;

    // UI references.
    private View mLoginFormView;


    /**
     * Status text shown while a check or sign-in is running; showProgress cross-fades
     * mLoginStatusView with the form.
     */
    private TextView mLoginStatusMessageView;
    private View mLoginStatusView;

    // 公司號碼/IP、使用者帳號、密碼、重新验证密码
    private TextView mEnterpriseNoView;
    private EditText mLoginIdView;
    private EditText mPasswordView;
    private TextView mLoginRetype;
    private View mForgetpwd;

    // 對話框
    private Dialog mEnterpriseDialog;
    private Dialog mLoginNameCheckDialog;
    private Dialog alertDialog_network_offline;
    private Dialog dialogLoginFail;
    private Dialog mConnectionErrDialog;

    // LoginStatus
    private int mLoginStatus;
    /**
     * Time at which loginProcessTimer called login; -1 until then. The LOGINING branch measures
     * the timeout only while this is above 0.
     */
    private long mWaitLoginTime;
    /**
     * Set only by the one-argument constructor. When non-null, initialGeneralView decodes it and
     * starts an automatic sign-in.
     */
    private String token;
    private RelativeLayout loginActivityLayout;
    private RelativeLayout login_form_layout;
    private RelativeLayout login_icon_layout;
    private ImageView mIconImageView;
    /**
     * Leaves token null, so the form is only filled from preferences and no automatic sign-in
     * starts.
     */
    public FragmentAccount(){}
    /**
     * The token is kept until onCreateView calls initialGeneralView, which acts on it.
     */
    public FragmentAccount(String token){
        Log.i("FragmentAccount","Token >>>>>>>> received");
        this.token=token;
    }

    /**
     * Must run after onCreateView has bound the views, because it writes into them. Stored values
     * fill the form first, and a decodable token then overwrites both the preferences and the
     * fields.
     */
    private void initialGeneralView() {
        final FragmentActivity activity = getActivity();
        final String preLoginId = PreferencesUtil.getLoginID(activity);
        final String preLoginPWD = PreferencesUtil.getLoginPWD(activity);

        String enterpriseNoMode = PreferencesUtil.getEnterpriseNoMode(activity);
        // One field shows either the stored enterprise number or the stored IP, chosen by the
        // saved mode; a blank stored value leaves the field as inflated.
        if ("MODE_ENT_NO".equalsIgnoreCase(enterpriseNoMode)) {
            String enterpriseNo = PreferencesUtil.getEnterpriseNo(activity);
            if (StringUtils.isNotBlank(enterpriseNo)) {
                mEnterpriseNoView.setText(enterpriseNo);
            }
        } else {
            String enterpriseIp = PreferencesUtil.getEnterpriseIp(activity);
            if (StringUtils.isNotBlank(enterpriseIp)) {
                mEnterpriseNoView.setText(enterpriseIp);
            }
        }

        final EditText loginIdView = mLoginIdView;
        if (StringUtils.isNotBlank(preLoginId)) {
            loginIdView.setText(preLoginId);
            // Puts the cursor after the restored ID so typing appends to it.
            loginIdView.setSelection(loginIdView.getText().length());

        }
        loginIdView.setOnFocusChangeListener(this);
        // The editor action moves focus to the password field, and returning false still lets the
        // default action handling run.
        loginIdView.setOnEditorActionListener((v, actionId, event) -> {
            mPasswordView.requestFocus();
            return false;
        });

        mPasswordView.setOnFocusChangeListener(this);
        // Also refreshes the retype icon. The saved password is prefilled only when retyping is
        // not required.
        final boolean retypeChecked = updateRetypeView();
        if (StringUtils.isNotBlank(preLoginPWD) && !retypeChecked) {
            mPasswordView.setText(preLoginPWD);
        }
        // A downloaded registration background is preferred, with the bundled login_background
        // drawable as the fallback.
        Bitmap map = FileUtil.readRegistrationBackgtoundFile(getContext());
        if (map == null) {
            map = BitmapUtil.readBitMap(getContext(), R.drawable.login_background);
        }
        BitmapDrawable bd = new BitmapDrawable(getResources(), map);
        loginActivityLayout.setBackground(bd);
        mLoginFormView.setVisibility(View.VISIBLE);
        // 以 token 帶入登入資訊並自動登入
        if(token!=null) {
            // Any throwable here is logged and swallowed, so a bad token leaves the screen usable.
            // Preference writes made before the failure are kept.
            try {
                QInfo qInfo = QUtil.decode(token);
                if (qInfo != null) {
                    showProgress(true);
                    // Throws when the fragment is detached, which the catch below absorbs.
                    Context ctx = Objects.requireNonNull(activity).getApplicationContext();
                    // The previous user's data is wiped before the decoded credentials are saved.
                    // The mode is forced to enterprise number, and retype is turned off so the
                    // password stays in the field.
                    DataCleanUtil.cleanUserData(ctx);
                    PreferencesUtil.setEnterpriseNoMode(ctx, "MODE_ENT_NO");
                    PreferencesUtil.setEnterpriseNo(ctx, qInfo.getEnterpriseNo());
                    PreferencesUtil.setLoginInfo(ctx, qInfo.getAcc(), qInfo.getPass());
                    PreferencesUtil.setLoginRetype(activity, false);
                    mEnterpriseNoView.setText(qInfo.getEnterpriseNo());
                    mLoginIdView.setText(qInfo.getAcc());
                    mPasswordView.setText(qInfo.getPass());
                    // The keyboard is hidden because the sign-in proceeds without typing. The
                    // network wait below then calls singInBtnClick, the same path as the button.
                    hideSoftKeypad();
                    // on a cold start the network is seen a moment after the page: signs in once it is up
                    enableNetworkCheckTimer();
                }
            } catch (Throwable e) {
                Log.e("FragmentAccount", "ERROR:" + e.getMessage(), e);
            }
        }
    }

    /**
     * Starts an asynchronous check of the entered value and shows the progress view meanwhile. The
     * task's integer result and the checked string both go to onCheckCompleted. It returns without
     * doing anything when the fragment has no context.
     */
    private void checkEnterpriseNo(final String no) {
        Log.i("FragmentAccount", "checkEnterpriseNo ... .... " + no);
        final Context appCtx = getContext();
        if (appCtx == null) {
            return;
        }
        showProgress(true);
        // A check for the forgotten-password page or an enterprise change shows a wait message; a
        // sign-in shows the signing-in message.
        if (mCheckingNo == 3 || mCheckingNo == 2) {
            mLoginStatusMessageView.setText(R.string.login_validation_progress_wait);
        } else {
            mLoginStatusMessageView.setText(R.string.login_signing_in_progress);
        }
        if (taskRunner != null) {
            taskRunner.onDestroy();
        }

        taskRunner = MyApplication.newTaskRunner();

        // IPValidator chooses the IP task; any other string is treated as an enterprise number.
        // Both tasks report to the same callback.
        if (IPValidator.isIpAddress(no)) {
            taskRunner.executeAsync(new VerifyEnterpriseIpTask(appCtx, no), integer -> onCheckCompleted(no, integer));
        } else {
            taskRunner.executeAsync(new VerifyEnterpriseNoTask(appCtx, no), integer -> onCheckCompleted(no, integer));
        }
    }

    /**
     * Runs the auth option check and, when an external host is stored, the background refresh on
     * one runner. The callbacks ignore the results. In the shown code the screen reacts to auth
     * options only through the 5004 message handler.
     */
    private void fetchAuthOption() {
        final Context appCtx = getContext();
        if (appCtx == null) {
            return;
        }
        if (mLoadAuthOptionTaskRunner != null) {
            mLoadAuthOptionTaskRunner.onDestroy();
        }
        mLoadAuthOptionTaskRunner = MyApplication.newTaskRunner();
        mLoadAuthOptionTaskRunner.executeAsync(new CheckAuthOptionTask(appCtx), integer -> {

        });
        // The login background and logo are refreshed from a known server for the next time they are shown.
        if (StringUtils.isNotBlank(PreferencesUtil.getExternalHost(appCtx))) {
            // This runs on the same runner as the auth option task, so destroying that runner
            // affects both tasks.
            mLoadAuthOptionTaskRunner.executeAsync(new CheckAppBackgroundTask(appCtx), result -> {
            });
        }
    }

    /**
     * The top of the window's visible display frame, used as the status bar height; returns 0 when
     * detached. onCreateView subtracts it from the screen height.
     */
    private int getStatusBarHeight() {
        FragmentActivity a = getActivity();
        if (a == null) {
            return 0;
        }
        Rect frame = new Rect();
        a.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /**
     * res is the string that was checked and is cast to String when a dialog is refilled. A ret of
     * 1 shows a connection error, 0 continues the action named by mCheckingNo, 2 marks a rejected
     * enterprise number and 3 a rejected IP. Any other value changes no view.
     */
    public void onCheckCompleted(Object res, int ret) {
        switch (ret) {
            case 1: {
                cleanProgess();
                // 連接失敗
                closeConnErrorDialog();
                mConnectionErrDialog = DialogUtil.showSimpleDialog(getContext(), getString(R.string.login_ucds_conn_failed));
                DialogUtil.setButton(Tag.CONNECTIONERROR, mConnectionErrDialog, null, null, getString(R.string.common_btn_ok), this);
            }
            break;
            case 0: {
                // Focus moves to the login ID for every success, before the follow-up action runs.
                mLoginIdView.requestFocus();
                if (mCheckingNo == 1) {
                    // 登入
                    doLoginAction();

                } else if (mCheckingNo == 2) {
                    //= 2 忘記密碼
                    attemptGotoFetchPage();
                } else if (mCheckingNo == 3) {
                    //= 3 公司號碼修改
                    cleanProgess();
                    // The field is refreshed from preferences, not from the value typed into the
                    // dialog, so it shows whatever the stored mode and value now are.
                    if ("MODE_ENT_NO".equalsIgnoreCase(PreferencesUtil.getEnterpriseNoMode(getActivity()))) {
                        final String enterpriseNo = PreferencesUtil.getEnterpriseNo(getActivity());
                        mEnterpriseNoView.setText(enterpriseNo);
                    } else {
                        String enterpriseIp = PreferencesUtil.getEnterpriseIp(getActivity());
                        mEnterpriseNoView.setText(enterpriseIp);
                    }

                    ToastUtil.show(getActivity(), R.string.login_enterprise_no_verified, Toast.LENGTH_SHORT);
                    // A new enterprise can have different auth options, so they are fetched again
                    // before the dialog is closed.
                    fetchAuthOption();
                    closeEnterpriseDialog();
                }
            }
            break;
            case 2: {
                // 公司號碼錯誤
                cleanProgess();
                // The positive button closes the dialog before starting the check, so after a
                // check started there the else branch normally runs. It reopens the dialog with
                // the rejected value and an error on its field.
                if (mEnterpriseDialog != null && mEnterpriseDialog.isShowing()) {
                    EditText editText = mEnterpriseDialog.findViewById(R.id.edit);
                    editText.setError(getString(R.string.login_enterprise_no_failed));
                    editText.requestFocus();
                } else {
                    closeEnterpriseDialog();
                    mEnterpriseDialog = DialogUtil.createSingleEdit2Dialog(getActivity(), getString(R.string.login_enterprise_no), getString(R.string.login_confirm_update_enterprise_no));
                    DialogUtil.setButton(Tag.ENTERPRISE, mEnterpriseDialog, getString(R.string.common_btn_cancel), this, getString(R.string.common_btn_ok), this);
                    EditText editText = mEnterpriseDialog.findViewById(R.id.edit);
                    // The dialog field gets the same lowercase filter as the main enterprise
                    // field.
                    editText.setFilters(new InputFilter[]{new AllLowercase()});
                    if (res != null) {
                        editText.setText((String) res);
                        editText.setSelection(((String) res).length());
                    }
                    editText.setError(getString(R.string.login_enterprise_no_failed));
                    editText.requestFocus();
                }
            }
            break;
            case 3: {
                // 公司IP錯誤
                cleanProgess();
                if (mEnterpriseDialog != null && mEnterpriseDialog.isShowing()) {
                    EditText editText = mEnterpriseDialog.findViewById(R.id.edit);
                    editText.setError(getString(R.string.login_enterprise_ip_failed));
                    editText.requestFocus();
                } else {
                    closeEnterpriseDialog();
                    mEnterpriseDialog = DialogUtil.createSingleEdit2Dialog(getActivity(), getString(R.string.login_enterprise_no), getString(R.string.login_confirm_update_enterprise_no));
                    DialogUtil.setButton(Tag.ENTERPRISE, mEnterpriseDialog, getString(R.string.common_btn_cancel), this, getString(R.string.common_btn_ok), this);
                    EditText editText = mEnterpriseDialog.findViewById(R.id.edit);
                    editText.setFilters(new InputFilter[]{new AllLowercase()});
                    if (res != null) {
                        editText.setText((String) res);
                        editText.setSelection(((String) res).length());
                    }
                    editText.setError(getString(R.string.login_enterprise_ip_failed));
                    editText.requestFocus();
                }
            }
            break;
        }
        // This runs after every result, including a success that has already handed off to
        // doLoginAction; the login chain does not read mCheckingNo.
        mCheckingNo = 0;
    }

    /**
     * Registers with EventBus, and onDestroyView unregisters, so every created view is paired with
     * one registration. Layout sizes are computed from the screen before the form is filled and
     * any stored enterprise triggers an auth option fetch.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FragmentActivity a = getActivity();
        final View view = inflater.inflate(R.layout.fragment_login, container, false);
        EventBus.getDefault().register(this);
        // View介面元件
        loginActivityLayout = view.findViewById(R.id.loginActivityLayout);
        mLoginFormView = view.findViewById(R.id.login_form);
        login_form_layout = view.findViewById(R.id.login_form_layout);
        login_icon_layout = view.findViewById(R.id.login_icon_layout);

        View enterprisePane = view.findViewById(R.id.enterprisepane);
        View userNamePane = view.findViewById(R.id.usernamepane);
        View passwordPane = view.findViewById(R.id.pwdpane);
        View passwordSettingPane = view.findViewById(R.id.pwdsettingpane);
        View signInButton = view.findViewById(R.id.sign_in_button);

        mLoginStatusView = view.findViewById(R.id.login_status);
        mLoginStatusMessageView = view.findViewById(R.id.login_status_message);

        // Set up the Enterprise No./user name & password.
        mEnterpriseNoView = view.findViewById(R.id.enterpriseNo);
        mEnterpriseNoView.setFilters(new InputFilter[]{new AllLowercase()});

        mLoginIdView = view.findViewById(R.id.loginId);
        mLoginIdView.setFilters(new InputFilter[]{new AllLowercase()});

        mPasswordView = view.findViewById(R.id.password);
        mLoginRetype = view.findViewById(R.id.retypepwd);
        mForgetpwd = view.findViewById(R.id.forgetpwd);
        mIconImageView = view.findViewById(R.id.appicon);

        // A downloaded logo is preferred, with the bundled about_logo drawable as the fallback.
        Bitmap map = FileUtil.readRegistrationLogoFile(a);
        if (map == null) {
            map = BitmapUtil.readBitMap(a, R.drawable.about_logo);
        }

        int srcW = map.getWidth();
        int srcH = map.getHeight();
        double dstW;
        double dstH;

        WindowManager wm = (WindowManager) a.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int WindowWidth = size.x;
        // Usable height excludes the status bar, so the layout grids below scale against the
        // visible area.
        int WindowHeight = size.y - getStatusBarHeight();
        // A width-to-height ratio above 0.65 uses a 1536x2048 design grid, otherwise 640x1136.
        // Example: 1080x1920 with a 72 px bar gives 1080/1848 ≈ 0.584, so the second grid with
        // dstW = 1.6875 and dstH ≈ 1.627.
        if (((double) WindowWidth / WindowHeight) > 0.65d) {
            dstW = WindowWidth / 1536d;
            dstH = WindowHeight / 2048d;

            int paddingLeftRightpx = (int) (dstW * 268);
            int paddingTopBottompx = (int) (dstH * 900);
            int paddingButtonpx = (int) (dstH * 228);
            login_form_layout.setPadding(paddingLeftRightpx, paddingTopBottompx, paddingLeftRightpx, paddingButtonpx - 20);

            // The logo is fitted by its larger ratio to a 768x612 box and then multiplied by the
            // larger window ratio, which keeps its aspect ratio. The logo uses 1952 as its
            // reference height where the form uses 2048.
            double logoScaleW = (double) srcW / 768;
            double logoScaleH = (double) srcH / 612;
            double windowScaleW = WindowWidth / 1536d;
            double windowScaleH = WindowHeight / 1952d;
            double logoMax = Math.max(logoScaleW, logoScaleH);
            double scale = Math.max(windowScaleW, windowScaleH) / logoMax;

            int widthMargin = (int) (srcW * scale);
            int heightMargin = (int) (srcH * scale);
            // Centers the logo horizontally, and vertically within the band above the form given
            // by the top padding.
            login_icon_layout.setPadding((WindowWidth - widthMargin) / 2, (paddingTopBottompx - heightMargin) / 2, (WindowWidth - widthMargin) / 2, (paddingTopBottompx - heightMargin) / 2);

            // Pane and button heights scale with the height ratio only, so they track screen
            // height rather than width.
            enterprisePane.getLayoutParams().height = (int) (200 * dstH);
            userNamePane.getLayoutParams().height = (int) (200 * dstH);
            passwordPane.getLayoutParams().height = (int) (200 * dstH);
            passwordSettingPane.getLayoutParams().height = (int) (200 * dstH);
            signInButton.getLayoutParams().height = (int) (120 * dstH);
            mIconImageView.getLayoutParams().width = widthMargin;
            mIconImageView.getLayoutParams().height = heightMargin;
        } else {
            dstW = WindowWidth / 640d;
            dstH = WindowHeight / 1136d;

            // Continuing the 1080x1848 example: side padding (int)(1.6875*70) = 118, top
            // (int)(1.627*480) = 780, bottom (int)(1.627*176) - 20 = 266.
            int paddingLeftRightpx = (int) (dstW * 70);
            int paddingTopBottompx = (int) (dstH * 480);
            int paddingButtonpx = (int) (dstH * 176);
            login_form_layout.setPadding(paddingLeftRightpx, paddingTopBottompx, paddingLeftRightpx, paddingButtonpx - 20);

            double logoScaleW = (double) srcW / 320;
            double logoScaleH = (double) srcH / 320;
            double windowScaleW = WindowWidth / 640d;
            double windowScaleH = WindowHeight / 1136d;
            double logoMax = Math.max(logoScaleW, logoScaleH);
            // Example with a 320x160 logo: logoMax = max(1, 0.5) = 1 and scale = max(1.6875,
            // 1.627) = 1.6875, giving 540x270. The side padding is (1080-540)/2 = 270 and the
            // vertical padding (780-270)/2 = 255.
            double scale = Math.max(windowScaleW, windowScaleH) / logoMax;

            int widthMargin = (int) (srcW * scale);
            int heightMargin = (int) (srcH * scale);

            login_icon_layout.setPadding((WindowWidth - widthMargin) / 2, (paddingTopBottompx - heightMargin) / 2, (WindowWidth - widthMargin) / 2, (paddingTopBottompx - heightMargin) / 2);

            enterprisePane.getLayoutParams().height = (int) (100 * dstH);
            userNamePane.getLayoutParams().height = (int) (100 * dstH);
            passwordPane.getLayoutParams().height = (int) (100 * dstH);
            passwordSettingPane.getLayoutParams().height = (int) (120 * dstH);
            signInButton.getLayoutParams().height = (int) (70 * dstH);
            mIconImageView.getLayoutParams().width = widthMargin;
            mIconImageView.getLayoutParams().height = heightMargin;
        }
        BitmapDrawable bd = new BitmapDrawable(getResources(), map);
        mIconImageView.setBackground(bd);

        mEnterpriseNoView.setOnClickListener(this);
        mForgetpwd.setOnClickListener(this);
        passwordPane.setOnClickListener(this);
        userNamePane.setOnClickListener(this);
        signInButton.setOnClickListener(this);

        mLoginRetype.setOnClickListener(this);

        // Resetting here means a recreated view never resumes a wait time or check from an earlier
        // view.
        mWaitLoginTime = -1;
        mCheckingNo = 0;

        // initialGeneralView runs before checkParameter so a logout-reason dialog appears over a
        // filled form. A token sign-in is only posted with a delay, so setting LOGOUT below
        // happens before that Runnable runs.
        initialGeneralView();
        checkParameter();

        mLoginStatus = LoginStatusItem.LOGOUT;

        // 已有公司號碼(IP)時取得驗證選項
        String e_m = PreferencesUtil.getEnterpriseNoMode(getActivity());
        if ("MODE_ENT_NO".equalsIgnoreCase(e_m)) {
            final String no = PreferencesUtil.getEnterpriseNo(getActivity());
            if (StringUtils.isNotBlank(no)) {
                fetchAuthOption();
            }
        } else {
            final String no = PreferencesUtil.getEnterpriseIp(getActivity());
            if (StringUtils.isNotBlank(no)) {
                fetchAuthOption();
            }
        }
        return view;
    }

    /**
     * -2000 marks a missing LOGOUTREASON extra. Both extras are removed once read, so a later
     * call, such as from onNewIntent, does not show the same message again. Reason codes with no
     * text mapping show no dialog.
     */
    private void checkParameter() {
        FragmentActivity activity = getActivity();
        Intent intent = activity.getIntent();
        int logoutReason = intent.getIntExtra("LOGOUTREASON", -2000);
        String returnInfo = intent.getStringExtra("returnInfo");
        if (logoutReason != -2000) {
            Log.i("FragmentAccount", "checkParameter logoutReason:" + logoutReason + " returnInfo:" + returnInfo);
            getActivity().getIntent().removeExtra("LOGOUTREASON");
            getActivity().getIntent().removeExtra("returnInfo");
            String msg = getLoginFailedMsg(returnInfo, logoutReason);
            if (StringUtils.isNotBlank(msg)) {
                showLoginFailDialog(msg);
            }
        }
    }

    /**
     * Maps a reason code to a message and returns null for unlisted codes so callers can fall
     * back. returnMsg is only logged. Code 14 puts the stored MAC address into its message.
     */
    private String getLoginFailedMsg(String returnMsg, int reason) {
        Log.d(getClass().getSimpleName(), "returnInfo:" + returnMsg);
        switch (reason) {
            case 1:
                return getString(R.string.login_notice_account_auth_failed);
            case 2:
                return getString(R.string.login_notice_enterprise_no_failed);
            case 3:
                return getString(R.string.login_notice_user_disabled);
            case 4:
                return getString(R.string.login_notice_user_locked);
            case 5:
                return getString(R.string.login_notice_password_expired);
            case 6:
                return getString(R.string.login_notice_password_auth_failed);
            case 7:
            case 9:
                return getString(R.string.login_notice_no_permission);
            case 8:
                return getString(R.string.login_notice_license_insufficient);
            case 10:
                return getString(R.string.login_notice_license_expired);
            case 11:
                return getString(R.string.login_notice_session_timeout);
            case 12:
            case 13:
                return getString(R.string.login_notice_account_not_ready);
            case 14: {
                String macAddress = PreferencesUtil.getMacAddress(getContext());
                return getString(R.string.login_notice_mac_auth_failed, macAddress);
            }
            case 20:
                return getString(R.string.login_notice_user_account_changed);
            case 90:
                return getString(R.string.login_notice_auth_failed);
            case 101:
                return getString(R.string.login_notice_force_logout);
            case 102:
                return getString(R.string.login_notice_force_logout_by_admin);
            case 1000:
                return getString(R.string.login_notice_general_failed);
            case 3001:
                return getString(R.string.login_notice_user_removed);
            case 3002:
                return getString(R.string.login_notice_pw_changed);
            default:
                return null;
        }
    }

    /**
     * Both runners are destroyed. When no web login exists, the web connection is cleaned and
     * message 4002 is posted. The EventBus registration and all three timers are removed so no
     * Runnable touches views after they are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("FragmentAccount", "onDestroy");
        if (mLoadAuthOptionTaskRunner != null) {
            mLoadAuthOptionTaskRunner.onDestroy();
            mLoadAuthOptionTaskRunner = null;
        }
        if (taskRunner != null) {
            taskRunner.onDestroy();
            taskRunner = null;
        }
        // 通知agent執行終止

        if (!WebAgent.isLogin) {
            WebAgent.staticCleanConnection();
            EventBus.getDefault().post(new EventBusMessage(4002, "LoginActivity - destroy"));
            Log.i("FragmentAccount", "onDestroy PhoneAgent.haltDestroy");
        }

        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacks(networkReadyTimer);
        mHandler.removeCallbacks(waitLogoutTimer);
        mHandler.removeCallbacks(loginProcessTimer);


    }

    /**
     * Returns the stored retype flag after setting the checkbox icon: select_off2 when retyping is
     * required, selecton when it is not.
     */
    private boolean updateRetypeView() {
        boolean retypeChecked = PreferencesUtil.isNeedRetypeLoginPWD(getActivity());
        TextView textRetype = mLoginRetype;
        if (retypeChecked) {
            textRetype.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_off2, 0, 0, 0);
        } else {
            textRetype.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selecton, 0, 0, 0);
        }

        return retypeChecked;
    }

    /**
     * Does nothing unless the host activity is a LoginActivity.
     */
    private void attemptGotoFetchPage() {
        FragmentActivity activity = getActivity();
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).gotoFetchPasswordPage();
        }
    }

    /**
     * Re-reads the logout reason from the activity's current intent; checkParameter has already
     * removed extras it showed.
     */
    public void onNewIntent() {
        checkParameter();
    }

    /**
     * The typed credentials are saved before sign-in starts. The LOGINCHECK state set here is what
     * lets loginProcessTimer begin once doLogoutAll's wait finishes.
     */
    private void doLoginAction() {
        PreferencesUtil.setLoginInfo(getActivity(), mLoginIdView.getText().toString(), mPasswordView.getText().toString());
        mLoginStatusMessageView.setText(R.string.login_signing_in_progress);
        showProgress(true);
        hideSoftKeypad();
        mLoginStatus = LoginStatusItem.LOGINCHECK;
        // 開始執行處理流程..
        doLogoutAll();
    }

    /**
     * A logged-in web session is ended with logout(4002), or a bare connection is cleaned, and
     * message 4002 is posted. waitLogoutTimer is removed before posting so only one polling chain
     * runs; it is posted without delay so the first check happens on the next loop pass.
     */
    private void doLogoutAll() {

        Log.i("FragmentAccount", "start logout process ...");

        if (WebAgent.isLogin) {
            getWebAgent().logout(4002);
        } else if (getWebAgent().isConnected()) {
            getWebAgent().cleanConnection();
        }
        EventBus.getDefault().post(new EventBusMessage(4002, "Login Activity doLogin"));
        mHandler.removeCallbacks(waitLogoutTimer);
        mHandler.post(waitLogoutTimer);
        Log.i("FragmentAccount", "end logout process ...");

    }

    /**
     * Lowercases typed or pasted text with Locale.US, so the result does not vary with the device
     * language. Returning null keeps the input as it is, which happens whenever the inserted range
     * has no uppercase character.
     */
    public static class AllLowercase implements InputFilter {
        public AllLowercase() {
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; ++i) {
                if (Character.isUpperCase(source.charAt(i))) {
                    // The first uppercase character found triggers a rebuild of the whole inserted
                    // range start..end. Example: inserting "AbC" returns "abc".
                    char[] v = new char[end - start];
                    TextUtils.getChars(source, start, end, v, 0);
                    String s = new String(v).toLowerCase(Locale.US);

                    // Spans from styled input, such as composing text, are copied onto the
                    // lowercased copy so they are kept.
                    if (source instanceof Spanned) {
                        SpannableString sp = new SpannableString(s);
                        TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                        return sp;
                    } else {
                        return s;
                    }
                }
            }
            return null; // keep original
        }
    }

    /**
     * Hides the keyboard for each field's window token. It needs an attached activity, since
     * getActivity() is dereferenced directly.
     */
    private void hideSoftKeypad() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            Log.d("FragmentAccount", "hideSoftKeypad");
            imm.hideSoftInputFromWindow(mEnterpriseNoView.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(mLoginIdView.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(mPasswordView.getWindowToken(), 0);
        }
    }

    /**
     * Both views are made visible first so each can fade. The one being hidden is set to GONE when
     * its 200 ms fade ends. Passing true fades in the status and hides the form; false does the
     * reverse.
     */
    private void showProgress(final boolean show) {
        mLoginStatusView.setVisibility(View.VISIBLE);
        mLoginStatusView.animate().setDuration(200).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });

        mLoginFormView.setVisibility(View.VISIBLE);
        mLoginFormView.animate().setDuration(200).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * The first check runs 200 ms after enableNetworkCheckTimer and then every second while
     * offline. Once online it starts a normal sign-in. Example: with no network, the check at
     * about 10.2 s sees at least 10000 ms elapsed, stops and shows the offline dialog.
     */
    private final Runnable networkReadyTimer = new Runnable() {
        @Override
        public void run() {
            try {
                long iT = System.currentTimeMillis() - wNetworkCheckTime;
                if (NetworkService.getInstance(getContext()).isOnline()) {
                    singInBtnClick();
                } else {
                    if (iT < TIMEOUT_TIME_SHORT) {
                        mHandler.postDelayed(this, 1000);
                    } else {
                        cleanProgess();
                        showNetOfflineDialog();
                    }
                }
            } catch (Throwable e) {
                Log.e("FragmentAccount", "ERROR:" + e.getLocalizedMessage(), e);
            }
        }
    };

    /**
     * Sign-in waits until PhoneAgent.isRegistered is not 2 and WebAgent is neither logged in nor
     * connected. It then schedules loginProcessTimer after 100 ms. Otherwise it re-checks every
     * second until cleanProgess or onDestroyView removes it.
     */
    private final Runnable waitLogoutTimer = new Runnable() {

        @Override
        public void run() {
            try {
                if (PhoneAgent.isRegistered != 2 && !WebAgent.isLogin && !getWebAgent().isConnected()) {
                    Log.i("FragmentAccount", "all logout ..... prepare to login");
                    mHandler.postDelayed(loginProcessTimer, 100);
                } else {
                    Log.i("FragmentAccount", "not all logout ..... prepare to login" + ", phone:" + PhoneAgent.isRegistered
                            + ", web:" + WebAgent.isLogin + ", connected:" + getWebAgent().isConnected());
                    mHandler.postDelayed(this, 1000);
                }
            } catch (Throwable e) {
                Log.e("FragmentAccount", "ERROR:" + e.getLocalizedMessage(), e);
            }
        }
    };

    /**
     * Drives the login through mLoginStatus. LOGINCHECK issues the login call and moves to
     * LOGINING; LOGINING polls each second for success or the 60 s timeout. Any other state, or
     * LOGINCHECK with WebAgent already logged in, ends the chain without re-posting.
     */
    private final Runnable loginProcessTimer = new Runnable() {

        @Override
        public void run() {
            try {
                Log.i("FragmentAccount", "loginTimer loginStatus: " + mLoginStatus + ", loginTimer Debug status " + printStatus() + ", mWaitLoginTime:" + mWaitLoginTime);
                if (mLoginStatus == LoginStatusItem.LOGINCHECK) {

                    Log.i("FragmentAccount", "loginTimer WebAgent status: " + WebAgent.isLogin);

                    if (!WebAgent.isLogin) {
                        Log.i("FragmentAccount", "loginTimer WebAgent login now ...............");
                        mWaitLoginTime = System.currentTimeMillis();
                        mLoginStatus = LoginStatusItem.LOGINING;
                        // The stored session ID is cleared before login(1) is called.
                        PreferencesUtil.putString(getActivity(), "LOGIN_SESSION_ID", "");
                        getWebAgent().login(1);
                        mHandler.postDelayed(this, 1000);
                        return;
                    } else {
                        Log.e("FragmentAccount", "loginTimer WebAgent is logged in, detail status => " + printStatus());
                    }
                    Log.e("FragmentAccount", "loginTimer skip, timer end now.");
                } else if (mLoginStatus == LoginStatusItem.LOGINING) {
                    // The timeout is checked before success, so a login reported just after 60 s
                    // still counts as a failure. If mWaitLoginTime is not above 0, nothing is
                    // re-posted.
                    if (mWaitLoginTime > 0)

                    {
                        // login waite
                        long wssMVal = System.currentTimeMillis() - mWaitLoginTime;
                        // Example: login called at t = 0 and ticks about a second apart; the first
                        // tick with at least 60000 ms elapsed logs out with 4001 and shows the
                        // connection failure. Message 1011 rewinds to LOGINCHECK, which resets
                        // mWaitLoginTime and restarts the window.
                        if (wssMVal >= TIMEOUT_TIME) {
                            Log.e("FragmentAccount", "loginTimer timespent: " + wssMVal + ", over " + mWaitLoginTime);
                            getWebAgent().logout(4001);
                            cleanProgess();
                            showLoginFailDialog(getString(R.string.login_notice_connection_failed));
                            return;
                        }
                        Log.d("FragmentAccount", "loginTimer login ok spentTime: " + wssMVal);
                        // On success MainActivity opens on tab "0" with a slide transition, and
                        // the host activity is finished so Back does not return to the login
                        // screen.
                        if (isLoginSuccess()) {
                            mLoginStatus = LoginStatusItem.LOGINED;
                            final FragmentActivity activity = getActivity();
                            final Intent mainIntent = new Intent(activity, MainActivity.class);
                            mainIntent.putExtra("tab", "0");
                            startActivity(mainIntent);
                            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            activity.finish();
                            return;
                        }
                        mHandler.postDelayed(this, 1000);
                    }
                }
            } catch (Throwable e) {
                Log.e("FragmentAccount", "ERROR:" + e.getLocalizedMessage(), e);
            }
        }
    };

    /**
     * Builds a one-line summary of both agent flags for the log messages.
     */
    private String printStatus() {
        StringBuilder builder = new StringBuilder();
        builder.append("WebAgent:");
        builder.append(WebAgent.isLogin);
        builder.append(", ");

        builder.append("PhoneAgent:");
        builder.append(PhoneAgent.isRegistered);
        return builder.toString();
    }

    /**
     * Only the WebAgent flag counts; phone registration is not required for success.
     */
    private boolean isLoginSuccess() {
        return WebAgent.isLogin;
    }

    /**
     * Returns without a dialog when detached. Any earlier failure dialog is closed first, so at
     * most one is held. Its close button is tagged LOGINFAIL, and onClick then also clears the
     * progress and focuses the password.
     */
    private void showLoginFailDialog(String errMsg) {
        final Context locCtx = getContext();
        if (locCtx == null) {
            return;
        }
        closeLoginFailDialog();
        dialogLoginFail = DialogUtil.showSimpleDialog(locCtx, errMsg);
        DialogUtil.setButton(Tag.LOGINFAIL, dialogLoginFail, getString(R.string.common_btn_close), this, null, null);
    }

    /**
     * No second offline dialog is created while one is showing.
     */
    private void showNetOfflineDialog() {
        String alert_nw_offline = getString(R.string.network_notice_unavailable_s);
        if (alertDialog_network_offline != null && alertDialog_network_offline.isShowing()) {
            return;
        }
        alertDialog_network_offline = DialogUtil.createSimpleMessageDialog(getActivity(), getString(R.string.login_title_login_fail), alert_nw_offline);
        DialogUtil.setButton(Tag.OFFLINE, alertDialog_network_offline, getString(R.string.common_btn_close), this, null, null);
    }

    /**
     * Gaining focus is routed into onClick, which acts only on the view ids it lists.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        if (b) {
            onClick(view);
        }
    }

    /**
     * Dispatches by view id. Every dialog's buttons share the negativebtn and positivebtn ids, so
     * those branches use the Tag to tell which dialog was answered.
     */
    @Override
    public void onClick(final View v) {
        Object tag = v.getTag();
        int id = v.getId();
        // Opens the enterprise edit dialog prefilled with the current field text, cursor at the
        // end.
        if (id == R.id.enterpriseNo) {
            closeEnterpriseDialog();
            mEnterpriseDialog = DialogUtil.createSingleEdit2Dialog(getActivity(), getString(R.string.login_enterprise_no), getString(R.string.login_confirm_update_enterprise_no));
            DialogUtil.setButton(Tag.ENTERPRISE, mEnterpriseDialog, getString(R.string.common_btn_cancel), this, getString(R.string.common_btn_ok), this);
            EditText editText = mEnterpriseDialog.findViewById(R.id.edit);
            editText.setFilters(new InputFilter[]{new AllLowercase()});
            editText.setText(mEnterpriseNoView.getText());
            editText.setSelection(mEnterpriseNoView.getText().length());
        } else if (id == R.id.pwdpane) {
            mPasswordView.requestFocus();
        } else if (id == R.id.usernamepane) {
            mLoginIdView.requestFocus();
        } else if (id == R.id.sign_in_button) {
            hideSoftKeypad();
            singInBtnClick();
        } else if (id == R.id.retypepwd) {
            // 重新验证密码
            boolean retypeChecked = PreferencesUtil.isNeedRetypeLoginPWD(getActivity());
            // Flips the stored flag and redraws the icon; the password field is not cleared here.
            PreferencesUtil.setLoginRetype(getActivity(), !retypeChecked);
            updateRetypeView();
        } else if (id == R.id.forgetpwd) {
            hideSoftKeypad();
            forwardBtnClick();
        } else if (id == R.id.negativebtn) {
            // Cancel restores the field from preferences and shows a toast when the dialog held a
            // different value, compared ignoring case.
            if (Tag.ENTERPRISE.equals(v.getTag())) {
                // 公司號碼
                EditText edcompanyNo = mEnterpriseDialog.findViewById(R.id.edit);
                String editStr = edcompanyNo.getEditableText().toString().trim();
                String enterpriseNoMode = PreferencesUtil.getEnterpriseNoMode(getActivity());
                if ("MODE_ENT_NO".equalsIgnoreCase(enterpriseNoMode)) {
                    String enterpriseNo = PreferencesUtil.getEnterpriseNo(getActivity());
                    mEnterpriseNoView.setText(enterpriseNo);
                    if (!editStr.equalsIgnoreCase(enterpriseNo)) {
                        ToastUtil.show(getActivity(), R.string.login_validation_enterprise_no_change, Toast.LENGTH_SHORT);
                    }
                } else {
                    String enterpriseIp = PreferencesUtil.getEnterpriseIp(getActivity());
                    mEnterpriseNoView.setText(enterpriseIp);
                    if (!editStr.equalsIgnoreCase(enterpriseIp)) {
                        ToastUtil.show(getActivity(), R.string.login_validation_enterprise_no_change, Toast.LENGTH_SHORT);
                    }
                }
                closeEnterpriseDialog();
            } else if (Tag.LOGINNAME_CHECK.equals(tag)) {
                closeLoginNameCheckDialog();
                final String preLoginId = PreferencesUtil.getLoginID(getActivity());
                if (StringUtils.isNotBlank(preLoginId)) {
                    EditText edloginId = mLoginIdView;
                    edloginId.setText(preLoginId);
                    edloginId.setSelection(edloginId.getText().length());
                }
            } else if (Tag.LOGINFAIL.equals(tag)) {
                closeLoginFailDialog();
                mPasswordView.requestFocus();
                cleanProgess();
            } else if (Tag.OFFLINE.equals(tag)) {
                closeNetworkOfflineAlertDialog();
            }
        } else if (id == R.id.positivebtn) {
            // A blank entry keeps the dialog open with an error. A value equal to the current one,
            // ignoring case, only shows a toast. A new value sets mCheckingNo to 3, and the dialog
            // is closed before the check starts.
            if (Tag.ENTERPRISE.equals(v.getTag())) {
                // 公司號碼
                String lastCompanyNo = mEnterpriseNoView.getText().toString();
                EditText edcompanyNo = mEnterpriseDialog.findViewById(R.id.edit);
                String editStr = edcompanyNo.getEditableText().toString().trim();
                if (StringUtils.isBlank(editStr)) {
                    edcompanyNo.setError(getString(R.string.common_validation_field_required));
                    edcompanyNo.requestFocus();
                    return;
                }
                if (!editStr.equalsIgnoreCase(lastCompanyNo)) {
                    mCheckingNo = 3;
                    closeEnterpriseDialog();
                    checkEnterpriseNo(editStr);
                } else {
                    ToastUtil.show(getActivity(), R.string.login_validation_enterprise_no_change, Toast.LENGTH_SHORT);
                    closeEnterpriseDialog();
                }
            } else if (Tag.LOGINNAME_CHECK.equals(tag)) {
                closeLoginNameCheckDialog();
                DataCleanUtil.cleanUserData(getActivity());
                String companyNo = mEnterpriseNoView.getText().toString();
                checkEnterpriseNo(companyNo);
            } else if (Tag.CONNECTIONERROR.equals(tag)) {
                closeConnErrorDialog();
            }
        }
    }

    /**
     * Entry point for both the button and the token sign-in. Fields are normalised, then checked
     * in order: enterprise, login ID, password, network. Every failure calls cleanProgess so an
     * automatic sign-in's progress view is cleared too.
     */
    private void singInBtnClick() {

        String enterpriseNo = mEnterpriseNoView.getText().toString().trim();
        String loginId = mLoginIdView.getText().toString().trim();
        String pwd = mPasswordView.getText().toString().trim();
        try {
            // Spaces are removed from the enterprise number and login ID and the cleaned text is
            // written back; the password is only trimmed at its ends. Example: " 12 34 " becomes
            // "1234".
            enterpriseNo = enterpriseNo.replace(" ", "");
            mEnterpriseNoView.setText(enterpriseNo);
        } catch (Exception ignore) {
        }
        try {
            loginId = loginId.replace(" ", "");
            mLoginIdView.setText(loginId);
            mLoginIdView.setSelection(mLoginIdView.getText().length());
        } catch (Exception ignore) {
        }
        try {
            mPasswordView.setText(pwd);
            mPasswordView.setSelection(mPasswordView.getText().length());
        } catch (Exception ignore) {
        }
        // Reset errors.
        mEnterpriseNoView.setError(null);
        mLoginIdView.setError(null);
        mPasswordView.setError(null);

        if (StringUtils.isBlank(enterpriseNo)) { // 公司號碼
            mEnterpriseNoView.setError(getString(R.string.common_validation_field_required));
            mEnterpriseNoView.requestFocus();
            cleanProgess();
            return;
        } else if (StringUtils.isBlank(mLoginIdView.getText().toString())) { // 使用者帳號
            mLoginIdView.requestFocus();
            mLoginIdView.setError(getString(R.string.common_validation_field_required));
            cleanProgess();
            return;
        } else if (StringUtils.isBlank(mPasswordView.getText().toString())) { // 密碼
            mPasswordView.requestFocus();
            mPasswordView.setError(getString(R.string.common_validation_field_required));
            cleanProgess();
            return;
        } else if (NetworkService.getInstance(getContext()).hasNoNetworkAccess()) {
            Log.i("FragmentAccount", "attemptLogin network_offline");
            cleanProgess();
            showNetOfflineDialog();
            return;
        }

        mCheckingNo = 1;

        // When the account-change dialog is shown, verification waits for its OK button instead of
        // starting now.
        if (!loginAccountChangeConfirm()) {
            checkEnterpriseNo(enterpriseNo);
        }
    }

    /**
     * Returns true and shows a confirm dialog when a stored login ID exists and the typed one
     * differs from it, ignoring case. A detached fragment returns false, and checkEnterpriseNo
     * then also returns without acting.
     */
    private boolean loginAccountChangeConfirm() {
        final Context appCtx = getContext();
        if (appCtx == null) {
            return false;
        }
        final String preLoginId = PreferencesUtil.getLoginID(getActivity());
        String loginId = mLoginIdView.getText().toString();
        if (StringUtils.isNotBlank(preLoginId) && !loginId.equalsIgnoreCase(preLoginId)) {
            closeLoginNameCheckDialog();
            mLoginNameCheckDialog = DialogUtil.showSimpleDialog(appCtx, getString(R.string.login_confirm_update_account));
            DialogUtil.setButton(Tag.LOGINNAME_CHECK, mLoginNameCheckDialog, getString(R.string.common_btn_cancel), this, getString(R.string.common_btn_ok), this);
            return true;
        }
        return false;
    }

    /**
     * Uses the same normalisation as sign-in but requires only the enterprise number, since only
     * that is verified. mCheckingNo 2 makes a successful check open the forgotten-password page.
     */
    private void forwardBtnClick() {

        String enterpriseNo = mEnterpriseNoView.getText().toString().trim();
        String loginId = mLoginIdView.getText().toString().trim();
        String pwd = mPasswordView.getText().toString().trim();
        try {
            enterpriseNo = enterpriseNo.replace(" ", "");
            mEnterpriseNoView.setText(enterpriseNo);
        } catch (Exception ignore) {
        }

        try {
            loginId = loginId.replace(" ", "");
            mLoginIdView.setText(loginId);
            mLoginIdView.setSelection(mLoginIdView.getText().length());
        } catch (Exception ignore) {
        }

        try {
            mPasswordView.setText(pwd);
            mPasswordView.setSelection(mPasswordView.getText().length());
        } catch (Exception ignore) {
        }

        // Reset errors.
        mEnterpriseNoView.setError(null);
        mLoginIdView.setError(null);
        mPasswordView.setError(null);

        if (StringUtils.isBlank(enterpriseNo)) { // 公司號碼
            mEnterpriseNoView.setError(getString(R.string.common_validation_field_required));
            mEnterpriseNoView.requestFocus();
            return;
        } else if (NetworkService.getInstance(getContext()).hasNoNetworkAccess()) {
            Log.i("FragmentAccount", "attemptLogin network_offline");
            cleanProgess();
            showNetOfflineDialog();
            return;
        }

        mCheckingNo = 2;
        checkEnterpriseNo(enterpriseNo);
    }


    /**
     * Start time of the current network wait, read by networkReadyTimer to measure the 10 s limit.
     */
    private long wNetworkCheckTime;


    /**
     * Any earlier wait is cancelled and the clock restarted, so repeated calls never run two
     * network polls at once.
     */
    private void enableNetworkCheckTimer() {
        mHandler.removeCallbacks(networkReadyTimer);
        wNetworkCheckTime = System.currentTimeMillis();
        mHandler.postDelayed(networkReadyTimer, 200);
    }

    /**
     * Each close method dismisses its dialog and clears the field, so a repeat call does nothing
     * and the matching show code can create a fresh dialog.
     */
    private void closeNetworkOfflineAlertDialog() {
        if (alertDialog_network_offline != null) {
            alertDialog_network_offline.dismiss();
            alertDialog_network_offline = null;
        }
    }

    private void closeLoginFailDialog() {
        if (dialogLoginFail != null) {
            dialogLoginFail.dismiss();
            dialogLoginFail = null;
        }
    }

    private void closeConnErrorDialog() {
        if (mConnectionErrDialog != null) {
            mConnectionErrDialog.dismiss();
            mConnectionErrDialog = null;
        }
    }

    private void closeEnterpriseDialog() {
        if (mEnterpriseDialog != null) {
            mEnterpriseDialog.dismiss();
            mEnterpriseDialog = null;
        }
    }

    private void closeLoginNameCheckDialog() {
        if (mLoginNameCheckDialog != null) {
            mLoginNameCheckDialog.dismiss();
            mLoginNameCheckDialog = null;
        }
    }

    /************************* 由Agent回傳的事件 *************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(WebLoginFailedEvent event) {
        // Delivered on the main thread. The mapped text for the reason code is preferred, then the
        // event's own result text, then the general failure message.
        String result = event.getResult();
        String reason = getLoginFailedMsg(result, event.getReason());
        if (!StringUtils.isBlank(reason)) {
            result = reason;
        }

        if (StringUtils.isBlank(result)) {
            result = getString(R.string.login_notice_general_failed);
        }
        cleanProgess();
        showLoginFailDialog(result);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventBusMessage messageEvent) {
        // Tags 1008 and 1500 only clear the progress, with no dialog. 1006 and 2014 log out with
        // 4001 and 4002 before showing a failure. 1011 rewinds an active login. 5004 hides the
        // forgotten-password link when the stored AuthOption is AD_ONLY. Other tags, including the
        // 4002 this fragment posts, are ignored.
        switch (messageEvent.getTag()) {
            case 1008:
            case 1500:
                Log.i("FragmentAccount", "network disconnect!");
                cleanProgess();
                break;
            case 1006:
                // 連線逾時
                getWebAgent().logout(4001);
                cleanProgess();
                showLoginFailDialog(getString(R.string.login_notice_connection_failed));
                break;
            case 2014:
                getWebAgent().logout(4002);
                cleanProgess();
                showLoginFailDialog(getString(R.string.login_title_login_fail));
                break;
            case 1011:
                Log.d("FragmentAccount", "NEW_UCRMCONFIG:mLoginStatus" + mLoginStatus);
                if (mLoginStatus == LoginStatusItem.LOGINING) {
                    mLoginStatus = LoginStatusItem.LOGINCHECK;
                }
                break;
            case 5004:
                Log.i("FragmentAccount", "auth option changed!");
                AuthOption authOption = PreferencesUtil.getAuthOption(getContext());
                if (authOption == AuthOption.AD_ONLY) {
                    mForgetpwd.setVisibility(View.GONE);
                } else {
                    mForgetpwd.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Every failure path ends here. All three timers are cancelled, the status returns to LOGOUT,
     * and the form fades back in.
     */
    private void cleanProgess() {
        mHandler.removeCallbacks(networkReadyTimer);
        mHandler.removeCallbacks(waitLogoutTimer);
        mHandler.removeCallbacks(loginProcessTimer);

        mLoginStatus = LoginStatusItem.LOGOUT;
        showProgress(false);
    }
}
