/*
 * Bridge object exposed to WebView JavaScript, where each annotated method hands straight off to
 * the JsCallInterface given at construction and does nothing else. The interface splits into
 * required callbacks and default no-ops, so an implementer overrides only the optional ones it
 * needs.
 */
package com.sysavan.stugroup.ui.ac.web;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * h5 js调用类
 */

public class JSCallAndroid
{
    Context context;
    JsCallInterface jsc;

    public JSCallAndroid(JsCallInterface jsc, Context context) {
        this.jsc = jsc;
        this.context = context;
    }

    /**
     * The three callAndroid overloads are chosen by argument count: none goes to jsCall, one
     * string goes to share, and two strings go to jsShareData.
     */
    @JavascriptInterface
    public void callAndroid(){
        jsc.jsCall();
    }

    @JavascriptInterface
    public void callAndroid(String content) {
        jsc.share(content);
    }

    @JavascriptInterface
    public void callAndroid(String shareTitle, String reportId) {
        jsc.jsShareData(shareTitle,reportId);
    }

    @JavascriptInterface
    public void goBack() {
        jsc.goBack();
    }

    @JavascriptInterface
    public void clickBack() {
        jsc.jsCallBack();
    }

    @JavascriptInterface
    public void errorNotLogin() {
        jsc.jsCallLoginError();
    }
    @JavascriptInterface
    public void changeScreen() {
        jsc.changeScreen();
    }

    @JavascriptInterface
    public void makeACall(String phoneNum){
        jsc.makeACall(phoneNum);
    }

    /**
     * JavaScript calls this as horizontalScreen, and the bookId is passed unchanged to changeLan.
     */
    @JavascriptInterface
    public void horizontalScreen(String bookId){
        jsc.changeLan(bookId);
    }
    @JavascriptInterface
    public void play(String url){
        jsc.play(url);
    }

    /**
     * If changeScreen, makeACall, changeLan or play are not overridden, calls to them from the
     * page are silently ignored.
     */
    public interface JsCallInterface {

        void jsCall();

        void share(String reportid);

        void jsShareData(String shareTitle, String reportId);

        void jsCallBack();

        default void changeScreen(){}

        void jsCallLoginError();

        void goBack();

        default void makeACall(String phone){}

        default void changeLan(String bookId){}

        default void play(String url){}
    }

}
