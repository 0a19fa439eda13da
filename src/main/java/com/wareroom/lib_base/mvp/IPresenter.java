package com.wareroom.lib_base.mvp;

/** A screen's presenter; the base screens call onDestroy when the screen goes away. */
public interface IPresenter {
    void onDestroy();
}
