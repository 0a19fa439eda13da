/*
 * Base activity for MVP screens. onCreate registers the activity with AppManager, reads the extras
 * through handleIntent, creates the presenter and styles the status bar, all before the subclass's
 * own onCreate code. setContentView puts the subclass layout inside a root with a toolbar and
 * rebinds the title and right-button views, so setTitle and the right-button setters act on the
 * layout set last. The loading dialog is created on first use, and onDestroy hides it, destroys
 * the presenter and unregisters the activity.
 */
package com.wareroom.lib_base.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import com.wareroom.lib_base.R;
import com.wareroom.lib_base.mvp.IPresenter;
import com.wareroom.lib_base.mvp.IView;
import com.wareroom.lib_base.utils.AppManager;

/**
 * Base screen: wraps the content layout into a root layout with a toolbar (back button, title, right button),
 * colours the status bar, holds the presenter and a loading dialog.
 */
public abstract class BaseActivity<P extends IPresenter> extends AppCompatActivity implements IView {
    protected P mPresenter;
    /**
     * Kept so a title set before setContentView, or before a second setContentView, is written
     * into the new toolbar.
     */
    private CharSequence mTitle;
    private TextView mTitleView;
    private TextView mRightView;
    private AppCompatDialog mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        // getExtras() is null for an intent without extras, so handleIntent must accept null.
        // Running it before getPresenter lets the presenter use the values it reads.
        handleIntent(getIntent().getExtras());
        mPresenter = getPresenter();
        Window window = getWindow();
        // getStatusBarColor returns a resource id, resolved here to a colour.
        window.setStatusBarColor(ContextCompat.getColor(this, getStatusBarColor()));
        int flags = View.SYSTEM_UI_FLAG_VISIBLE;
        if (isDarkModeEnable()) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        // Lays the content out under the status bar; setContentView pairs this with
        // fitsSystemWindows off on the root.
        if (!isFitWindow()) flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /** Returns the screen's presenter (or null); called once in onCreate. */
    protected abstract P getPresenter();

    /** Reads the intent's extras; called inside onCreate before the subclass's own code. */
    protected void handleIntent(Bundle bundle) {
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent, so the root's own layout params from XML are not applied;
        // super.setContentView then lays it out full size.
        ViewGroup root = (ViewGroup) getLayoutInflater().inflate(getRootView(), null);
        ViewGroup container = root.findViewById(R.id.base_content_container);
        // Without base_content_container, the layout goes straight into the root.
        getLayoutInflater().inflate(layoutResID, container != null ? container : root, true);
        root.setFitsSystemWindows(isFitWindow());
        View bar = root.findViewById(R.id.title_container);
        if (bar != null) {
            bar.setVisibility(toolbarIsEnable() ? View.VISIBLE : View.GONE);
            // Takes a colour int, unlike the status bar's resource id.
            bar.setBackgroundColor(getToolbarColor());
        }
        ImageView back = root.findViewById(R.id.title_left);
        if (back != null) {
            back.setImageResource(getBackButtonIcon());
            back.setOnClickListener(v -> onBackClick());
        }
        mTitleView = root.findViewById(R.id.title_text);
        if (mTitleView != null) mTitleView.setText(mTitle);
        // Null until setContentView runs, so both setRightButtonText variants do nothing before
        // then. A second setContentView rebinds it to the new layout's view, losing the earlier
        // text and listener.
        mRightView = root.findViewById(R.id.title_right);
        super.setContentView(root);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitle = title;
        if (mTitleView != null) mTitleView.setText(title);
    }

    public void setRightButtonText(String text, View.OnClickListener listener) {
        if (mRightView == null) return;
        mRightView.setText(text);
        mRightView.setVisibility(View.VISIBLE);
        mRightView.setOnClickListener(listener);
    }

    public void setRightButtonText(@DrawableRes int icon, String text, @ColorInt int textColor,
                                   View.OnClickListener listener) {
        if (mRightView == null) return;
        mRightView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        mRightView.setTextColor(textColor);
        // The icon and colour are set here; text, visibility and listener are left to the
        // two-argument variant.
        setRightButtonText(text, listener);
    }

    protected void onBackClick() {
        finish();
    }

    /** The root layout; it holds base_content_container and the toolbar ids. */
    protected int getRootView() {
        return R.layout.base_activity_root;
    }

    @DrawableRes
    protected int getBackButtonIcon() {
        return R.drawable.dy_base_ic_back_black;
    }

    /** A colour resource id for the status bar. */
    protected int getStatusBarColor() {
        return android.R.color.black;
    }

    /** A colour int for the toolbar background. */
    @ColorInt
    protected int getToolbarColor() {
        return Color.WHITE;
    }

    /** true: dark status bar icons (for light status bars). */
    protected boolean isDarkModeEnable() {
        return false;
    }

    /** false: the content is laid out under the status bar. */
    protected boolean isFitWindow() {
        return true;
    }

    protected boolean toolbarIsEnable() {
        return true;
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showErrorToast(String msg) {
        showToast(msg);
    }

    public void showSuccessToast(String msg) {
        showToast(msg);
    }

    @Override
    public void showLoading() {
        if (isFinishing() || isDestroyed()) return;
        // Built once and reused; the user cannot cancel it, so only hideLoading closes it.
        if (mLoading == null) {
            mLoading = new AppCompatDialog(this);
            mLoading.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            mLoading.setContentView(new ProgressBar(this));
            mLoading.setCancelable(false);
            if (mLoading.getWindow() != null) mLoading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mLoading.show();
    }

    @Override
    public void hideLoading() {
        if (mLoading != null && mLoading.isShowing()) mLoading.dismiss();
    }

    @Override
    public void showMessage(String message, boolean isError) {
        showToast(message);
    }

    @Override
    protected void onDestroy() {
        // Closed before the presenter is torn down so the dialog does not outlive the activity's
        // window.
        hideLoading();
        // With BasePresenter, this clears its running requests and its view.
        if (mPresenter != null) mPresenter.onDestroy();
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
