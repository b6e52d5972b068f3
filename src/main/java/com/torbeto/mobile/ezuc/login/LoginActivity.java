package com.torbeto.mobile.ezuc.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.torbeto.mobile.ezuc.BaseFragment;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.ServiceHelper;
import com.torbeto.mobile.ezuc.util.TitleBarController;

/**
 * The launcher. It shows the start page, which routes to the enterprise or the account page; the
 * forgotten-password and service-center pages go on the back stack over them. MainService opens it
 * again after a logout, with "LOGOUTREASON" and "returnInfo", which the account page shows.
 */
public class LoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (savedInstanceState == null) {
            showPage(new FragmentStartPage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ServiceHelper.checkServiceStatus(getApplicationContext(), getClass().getSimpleName());
    }

    /** A logout reopens this screen: the account page, if shown, reads the new reason. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.fragementcontent);
        if (page instanceof FragmentAccount) {
            ((FragmentAccount) page).onNewIntent();
        }
    }

    public void gotoEnterprisePage() {
        showPage(new FragmentEnterprise());
    }

    public void gotoAccountPage() {
        showPage(new FragmentAccount());
    }

    /** The account page signs in with the token's enterprise number, account and password. */
    public void gotoAccountPageWithToken(String token) {
        showPage(new FragmentAccount(token));
    }

    public void gotoFetchPasswordPage() {
        pushPage(new FragmentFetchPassword());
    }

    public void gotoServiceCenter() {
        pushPage(new FragmentServiceCenter());
    }

    private void showPage(Fragment page) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragementcontent, page).commitAllowingStateLoss();
    }

    /** Back, or the page's popBackStack, returns to the page below. */
    private void pushPage(Fragment page) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right)
                .replace(R.id.fragementcontent, page).addToBackStack(null).commitAllowingStateLoss();
    }

    /** Where to get help with an account; back returns to the enterprise page. */
    public static class FragmentServiceCenter extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_servicecenter, container, false);
            TitleBarController titleBar = new TitleBarController(v);
            titleBar.enableNaviBackGroup(view -> getParentFragmentManager().popBackStack());
            titleBar.enableMainTitle(R.string.login_service_center_title);
            return v;
        }
    }
}
