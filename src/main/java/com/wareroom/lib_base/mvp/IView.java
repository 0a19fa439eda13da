package com.wareroom.lib_base.mvp;

/** What a presenter may ask of its screen. */
public interface IView {
    void showLoading();

    void hideLoading();

    void showMessage(String message, boolean isError);
}
