/*
 * Runs a three-step gateway setup screen for the gateway whose identifier arrives in the "dsn"
 * intent extra. initDefault starts the status animation and asks the presenter for all nodes of
 * that gateway. The presenter reports each step back through showAddDeviceProgress(position,
 * isSuccessful), which marks the step done or failed and shows the next step's spinner. The
 * tvFinish button then acts on the shared isConfigSuccess flag. After step 3 succeeds it either
 * returns to MainActivity or hands RESULT_OK back to the caller. After a failure it calls
 * resetView, which restarts the request from step one.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.ToastUtils;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.presenter.AddZigbeeGatewayDevicePresenter;
import com.dravitra.larkapp.refactor.device.add.gateway.view.AddZigbeeGatewayDeviceView;

import org.greenrobot.eventbus.EventBus;

public class AddZigbeeGatewayDeviceActivity extends BaseActivity<AddZigbeeGatewayDevicePresenter> implements AddZigbeeGatewayDeviceView {

    @BindView(R.id.iv_add_device_status)
    ImageView ivAddDeviceStatus;
    @BindView(R.id.tv_config_first)
    TextView tvConfigFirst;
    @BindView(R.id.tv_config_second)
    TextView tvConfigSecond;
    @BindView(R.id.tv_config_third)
    TextView tvConfigThird;
    @BindView(R.id.tv_finish)
    TextView tvFinish;
    /**
     * Stays null until initDefault reads it from ivAddDeviceStatus, which is why every other use
     * checks for null first.
     */
    AnimationDrawable animationDrawable;
    @BindView(R.id.iv_first_step_status)
    ImageView ivFirstStepStatus;
    @BindView(R.id.iv_second_step_status)
    ImageView ivSecondStepStatus;
    @BindView(R.id.iv_third_step_status)
    ImageView ivThirdStepStatus;
    /**
     * Set to true only when step 3 reports success, and nothing shown resets it; manageResult uses
     * it to choose between leaving the screen and retrying.
     */
    boolean isConfigSuccess =false;
    @BindView(R.id.fl_progressBar1)
    FrameLayout flProgressBar1;
    @BindView(R.id.fl_progressBar2)
    FrameLayout flProgressBar2;
    @BindView(R.id.fl_progressBar3)
    FrameLayout flProgressBar3;
    String dsn;
    /**
     * Defaults to 0 when the extra is absent; only the value 4 changes how manageResult leaves the
     * screen.
     */
    int fromWhich;

    /**
     * Stops the animation before finishing so the drawable does not keep running while the
     * activity closes.
     */
    private void onBack() {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        finish();
    }

    @Override
    protected void appBarLeftIvClicked() {
        super.appBarLeftIvClicked();
        onBack();
    }

    @OnClick(R.id.tv_finish)
    void manageResult() {
        if (isConfigSuccess) {
            // When fromWhich is 4, this screen is not finished and sets no result: it broadcasts a
            // reload request and opens MainActivity on top. Any other value returns RESULT_OK to
            // the activity that started this one for a result.
            if (fromWhich == 4) {
                EventBus.getDefault().post("REQUESTED_LOAD_DATA");
                startActivity(new Intent(this, MainActivity.class));
            } else {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else {
            // Failure path: resetView restarts the request at step one, and the button is hidden
            // until the next callback reveals it again.
            resetView();
            tvFinish.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint({"CheckResult", "NewApi"})
    @Override
    protected void initDefault() {
        // The cast requires the layout's image drawable to be an AnimationDrawable; any other
        // drawable type throws ClassCastException here.
        animationDrawable = (AnimationDrawable) ivAddDeviceStatus.getDrawable();
        animationDrawable.start();
        dsn = getIntent().getStringExtra("dsn");
        fromWhich = getIntent().getIntExtra("fromWhich", 0);

        // With a null or empty dsn no request is sent, so no progress callback ever arrives and
        // the screen only shows a toast.
        if (!TextUtils.isEmpty(dsn)) {
            flProgressBar1.setVisibility(View.VISIBLE);
            ivFirstStepStatus.setVisibility(View.INVISIBLE);
            tvConfigFirst.setTextColor(getResources().getColor(R.color.color_333333));
            mPresenter.getGatewayAllNode(dsn, false);
        } else {
            ToastUtils.showToast(this, "当前网关DSN为空");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_zigbee_gateway_device;
    }

    /**
     * Handles a step result for a position from 1 to 3. For example, (1, true) swaps spinner 1 for
     * the selected icon, darkens the step-2 label and shows spinner 2. (2, false) shows the error
     * icon on step 2, stops the animation and reveals the button with the try-again text. Any
     * other position only stops the animation on failure.
     */
    @Override
    public void showAddDeviceProgress(int position, boolean isSuccessful) {
        if (animationDrawable != null) {
            if (!isSuccessful) {
                animationDrawable.stop();
            }
        }
        int errorResId = R.drawable.ic_config_oval_error;
        if (position == 1) {
            flProgressBar1.setVisibility(View.INVISIBLE);
            ivFirstStepStatus.setVisibility(View.VISIBLE);
            ivFirstStepStatus.setImageResource(isSuccessful?R.drawable.ic_config_oval_selected:errorResId);
            if (isSuccessful) {
                tvConfigSecond.setTextColor(getResources().getColor(R.color.color_333333));
                ivSecondStepStatus.setVisibility(View.INVISIBLE);
                flProgressBar2.setVisibility(View.VISIBLE);
            } else {
                tvFinish.setVisibility(View.VISIBLE);
                tvFinish.setText(getString(R.string.factory_reset_try_again));
            }
        } else if(position == 2){
            flProgressBar2.setVisibility(View.INVISIBLE);
            ivSecondStepStatus.setVisibility(View.VISIBLE);
            ivSecondStepStatus.setImageResource(isSuccessful?R.drawable.ic_config_oval_selected:errorResId);
            if (isSuccessful) {
                tvConfigThird.setTextColor(getResources().getColor(R.color.color_333333));
                ivThirdStepStatus.setVisibility(View.INVISIBLE);
                flProgressBar3.setVisibility(View.VISIBLE);
            } else {
                tvFinish.setVisibility(View.VISIBLE);
                tvFinish.setText(getString(R.string.factory_reset_try_again));
            }
        }else if(position == 3){
            flProgressBar3.setVisibility(View.INVISIBLE);
            ivThirdStepStatus.setVisibility(View.VISIBLE);
            ivThirdStepStatus.setImageResource(isSuccessful?R.drawable.ic_config_oval_selected:errorResId);

            // At the last step the button is shown whatever the outcome; only its text and the
            // success flag depend on isSuccessful.
            tvFinish.setVisibility(View.VISIBLE);
            if (isSuccessful) {
                // The animation keeps running after a successful step 1 or 2 and stops here only
                // once the whole sequence has succeeded.
                if (animationDrawable != null) {
                    animationDrawable.stop();
                }
                tvFinish.setText(getString(R.string.done));
                isConfigSuccess = true;
                EventBus.getDefault().post("REQUESTED_ZIGBEE_LIST_LOAD");
            } else {
                tvFinish.setText(getString(R.string.factory_reset_try_again));
            }
        }
    }

    /**
     * Puts step one back into its in-progress state and greys out steps 2 and 3 with the
     * unselected icon. It then resends the same node request, so calling it restarts the whole
     * sequence whenever dsn is non-empty.
     */
    @Override
    public void resetView() {
        if (animationDrawable != null) {
            animationDrawable.start();
        }

        flProgressBar1.setVisibility(View.VISIBLE);
        ivFirstStepStatus.setVisibility(View.INVISIBLE);
        tvConfigFirst.setTextColor(getResources().getColor(R.color.color_333333));
        tvConfigSecond.setTextColor(getResources().getColor(R.color.color_999999));
        ivSecondStepStatus.setImageResource(R.drawable.ic_config_oval_unselected);
        tvConfigThird.setTextColor(getResources().getColor(R.color.color_999999));
        ivThirdStepStatus.setImageResource(R.drawable.ic_config_oval_unselected);
        if (!TextUtils.isEmpty(dsn)) {
            mPresenter.getGatewayAllNode(dsn, false);
        }
    }
}
