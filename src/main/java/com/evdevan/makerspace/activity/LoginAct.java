/*
 * Login screen with two tabs, one for password login and one for verification-code login, each
 * backed by its own fragment placed in the same container. Switching tabs hides the current
 * fragment and shows the other, and currentFragment records which one is visible. The password
 * fragment is shown first, matching the first tab. A static reference to the live instance lets
 * other code reach this screen, and activity results are passed on to the social share SDK.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.fragment.CodeLoginFragment;
import com.evdevan.makerspace.fragment.PwdLoginFragment;
import com.umeng.socialize.UMShareAPI;

public class LoginAct extends BaseActivity {


    private TabLayout tab_login;
    private CodeLoginFragment codeLoginFragment;
    private PwdLoginFragment pwdLoginFragment;
    private Fragment currentFragment;
    /**
     * Points at the running login screen from onCreate until that same instance is destroyed; null
     * when none is alive.
     */
    public static LoginAct activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity=this;
    }

    @Override
    protected void initView() {
        tab_login=findViewById(R.id.tab_login);
        setMiddleTitle(getString(R.string.login_title));
    }

    @Override
    protected void initData() {
        // Tags, not tab positions, pick the fragment: tag 2 is the password tab added first, tag 1
        // the code tab, and onTabSelected casts the tag back to int.
        tab_login.addTab(tab_login.newTab().setText("普通登录").setTag(2));
        tab_login.addTab(tab_login.newTab().setText("验证码快捷登录").setTag(1));
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looking fragments up by tag first lets a recreated activity reuse the instances the
        // FragmentManager restored, instead of adding a second copy of each to the container.
        codeLoginFragment=(CodeLoginFragment) fragmentManager.findFragmentByTag("codeLogin");
        pwdLoginFragment=(PwdLoginFragment) fragmentManager.findFragmentByTag("pwdLogin");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(pwdLoginFragment==null){
            pwdLoginFragment=new PwdLoginFragment();
            transaction.add(R.id.fg_login,pwdLoginFragment,"pwdLogin");
        }
        if(codeLoginFragment==null){
            codeLoginFragment=new CodeLoginFragment();
            transaction.add(R.id.fg_login,codeLoginFragment,"codeLogin");
        }
        // Both fragments stay added and only visibility changes, so each keeps its views and state
        // while the user switches tabs.
        currentFragment=pwdLoginFragment;
        transaction.hide(codeLoginFragment).show(pwdLoginFragment).commit();
    }

    @Override
    protected void initLisener() {
        setBackEnable();
        tab_login.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only tags 1 and 2 switch fragments; any other tag leaves the transaction
                // uncommitted and nothing changes. The hide and show take effect together at
                // commit.
                int tag= (int) tab.getTag();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if(tag==1){
                    if(codeLoginFragment==null){
                        codeLoginFragment=new CodeLoginFragment();
                    }
                    transaction.show(codeLoginFragment);
                    transaction.hide(currentFragment);
                    currentFragment=codeLoginFragment;
                    transaction.commit();
                }else if(tag==2){
                    if(pwdLoginFragment==null){
                        pwdLoginFragment=new PwdLoginFragment();
                    }
                    transaction.hide(currentFragment);
                    transaction.show(pwdLoginFragment);
                    currentFragment=pwdLoginFragment;
                    transaction.commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share SDK so that any share or third-party authorization flow
        // started from this screen receives its callback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points here, so a newer login screen
        // created before this one is destroyed keeps its reference.
        if(activity==this){
            activity=null;
        }
    }
}
