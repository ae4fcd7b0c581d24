/*
 * Builds its whole view in code: a single FrameLayout tagged with R.id.main_container, into which
 * onCreate adds exactly one fragment chosen from the launching Intent's action by fragmentFor. The
 * activity keeps no state of its own, so every screen change arrives as a new Intent and a new
 * instance, and the fragment alone owns what is shown.
 */
package com.dradebex.hailiaosdk;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.dradebex.hailiaosdk.constant.ActionParams;
import com.dradebex.hailiaosdk.fragment.ChatFragment;
import com.dradebex.hailiaosdk.fragment.ConnectDeviceFragment;
import com.dradebex.hailiaosdk.fragment.ContactDetailFragment;
import com.dradebex.hailiaosdk.fragment.ContactFragment;
import com.dradebex.hailiaosdk.fragment.EditContactFragment;
import com.dradebex.hailiaosdk.fragment.EditSosFragment;
import com.dradebex.hailiaosdk.fragment.ImportContactFragment;
import com.dradebex.hailiaosdk.fragment.LoginFragment;
import com.dradebex.hailiaosdk.fragment.MessageFragment;
import com.dradebex.hailiaosdk.fragment.NewMessageFragment;
import com.dradebex.hailiaosdk.fragment.SettingFragment;

/**
 * 界面宿主：按启动 Intent 的 action（ActionParams）放入对应的界面，没有 action 或 MAIN 时为最近会话。
 * 每个界面读取并结束它自己的 activity，所以每次跳转都是一个新的实例。
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The add call below targets this id, so the container must carry it and already be the
        // content view when the transaction commits, or the FragmentManager finds no view to
        // attach the fragment to.
        container.setId(R.id.main_container);
        setContentView(container);

        // 重建时 FragmentManager 会恢复原来的界面
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.main_container, fragmentFor(getIntent().getAction()))
                    .commit();
        }
    }

    /**
     * Each test calls equals on the constant, so a null action, as from an Intent that has none,
     * falls through every branch instead of throwing.
     */
    private static Fragment fragmentFor(String action) {
        if (ActionParams.CONTACTFRAGMENT.equals(action)) {
            return new ContactFragment();
        } else if (ActionParams.CONTACTDETAILFRAGMENT.equals(action)) {
            return new ContactDetailFragment();
        } else if (ActionParams.EDITCONTACTFRAGMENT.equals(action)) {
            return new EditContactFragment();
        } else if (ActionParams.EDITSOSFRAGMENT.equals(action)) {
            return new EditSosFragment();
        } else if (ActionParams.IMPORTCONTACTFRAGMENT.equals(action)) {
            return new ImportContactFragment();
        } else if (ActionParams.CHATFRAGMENT.equals(action)) {
            return new ChatFragment();
        } else if (ActionParams.CONNECTFRAGMENT.equals(action)) {
            return new ConnectDeviceFragment();
        } else if (ActionParams.LOGINFRAGMENT.equals(action)) {
            return new LoginFragment();
        } else if (ActionParams.SETTINGFRAGMENT.equals(action)) {
            return new SettingFragment();
        } else if (ActionParams.NEWMESSAGEFRAGENT.equals(action)) {
            return new NewMessageFragment();
        }
        // Any string that matches no constant also lands here, so a misspelled action opens the
        // recent-chat screen rather than failing.
        return new MessageFragment();
    }
}
