/*
 * Template for SDK fragments. onCreate caches the input method service. The first onCreateView
 * inflates getLayoutId() and then calls viewsInit and datasInit in that order, and later calls
 * detach and reuse the same view. onResume runs showContents before adding the fragment to
 * DradebexHandler.agentListeners, and onPause removes it again. The AgentListener callbacks
 * defined here are empty defaults, so subclasses override only the events they need.
 */
package com.dradebex.hailiaosdk.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dradebex.hailiaosdk.AgentListener;
import com.dradebex.hailiaosdk.MResource;
import com.dradebex.hailiaosdk.beidou.DradebexHandler;
import com.dradebex.hailiaosdk.dto.CardFkxxDto;
import com.dradebex.hailiaosdk.dto.CardInfoDto;
import com.dradebex.hailiaosdk.dto.CardZdxxDto;
import com.dradebex.hailiaosdk.dto.LoginReceiptDto;
import com.dradebex.hailiaosdk.entity.UserMessage;

/**
 * Base for SDK screens. Subclasses supply the layout and the init and refresh hooks. The fragment
 * receives DradebexHandler callbacks only while it is resumed.
 */
public abstract class BaseFragment extends Fragment implements AgentListener {


    /**
     * Shared with subclasses for delayed work; it is bound to the Looper of the thread that
     * constructs the fragment.
     */
    protected Handler delayHandler = new Handler();

    protected Toast toast = null;

    /**
     * Set in onCreate; hideKeyboard and finish rely on it, so they must not run before onCreate.
     */
    protected InputMethodManager mInputMethodManager;

    /**
     * 返回一个用于显示界面的布局id
     */
    protected abstract int getLayoutId();


    /**
     * 初始化View
     */
    protected abstract void viewsInit();


    /**
     * 初始化数据
     */
    protected abstract void datasInit();


    /**
     * Does nothing when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN exactly, or
     * when no view has focus, because the window token comes from the focused view.
     */
    public void hideKeyboard() {

        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {

            if (getActivity().getCurrentFocus() != null)
                mInputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }

    }

    /**
     * The keyboard is hidden before the activity closes, while the focused view still has a window
     * token.
     */
    public void finish() {
        hideKeyboard();
        getActivity().finish();
    }

    /**
     * Creating or updating the shared toast and showing it all happen inside the UI-thread
     * runnable, so subclasses may call this from any thread. A reused toast only gets new text.
     */
    protected void showMsg(final String text) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null){
                    toast = Toast.makeText(getActivity(), text,
                            Toast.LENGTH_SHORT);
                }
                else{
                    toast.setText(text);
                }
                toast.show();
            }
        });


    }


    /**
     * Resolves a view id by its resource name through MResource, for use with
     * rootView.findViewById.
     */
    protected int getWidgetById(String name) {
        return MResource.getIdByName(getActivity(), "id", name);
    }

    /**
     * 更新界面
     */
    public abstract void showContents();

    @Override
    public void onResume() {
        super.onResume();
        showContents();
        // The fragment is added after showContents and removed in onPause, so it is registered
        // only while resumed, once per resume.
        DradebexHandler.agentListeners.add(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        DradebexHandler.agentListeners.remove(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected View rootView;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // viewsInit runs before datasInit, so data setup can use the views it found. Both run only
        // for the first view created in this instance.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(getLayoutId(), null);
            viewsInit();
            datasInit();
        }

        // A view can have only one parent. When the cached rootView is still attached from an
        // earlier call, it is detached so the new container can add it without an
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by onCreate, so getActivity() returns the host activity here.
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }


    /**
     * Empty default; subclasses that handle incoming user messages override this.
     */
    @Override
    public void onReceiveUserMessage(UserMessage userMessage) {

    }

    @Override
    public void onBeidouDisconnectSuccess() {

    }

    @Override
    public void onBeidouConnectSuccess() {

    }

    @Override
    public void onAppUpdate() {

    }

    @Override
    public void onReceiveBeidouZdxx(CardZdxxDto cardZdxxDto) {

    }

    @Override
    public void onReceiveBeidouFkxx(CardFkxxDto cardFkxxDto) {

    }

    @Override
    public void onReceiveBeidouCardInfo(CardInfoDto cardInfoDto) {

    }

    @Override
    public void onReceiveBeidouUserId(String userId) {

    }

    @Override
    public void onReceiveChangeNameResult(String newName) {

    }

    @Override
    public void onReceiveUserMessageReceipt(UserMessage userMessage) {

    }

    @Override
    public void onReceivePostSuggestionResutl(boolean result,String message) {

    }

    @Override
    public void onReceiveChangeSOSResult(boolean result) {

    }

    @Override
    public void onReceiveLoginreceipt(LoginReceiptDto loginReceiptDto) {

    }

    @Override
    public void onReceiveChangeLocationFreqResult(int changeLocationfreq) {

    }

    @Override
    public void onReceiveBeidouSjxx(String sjxx) {

    }

    @Override
    public void onReceiveRegisterreceipt(LoginReceiptDto loginReceiptDto) {

    }

    @Override
    public void onReceiveBeidouVersion(String version) {

    }

}
