/*
 * Drives a multi-screen Wi-Fi setup flow inside one compound view. The screens are a
 * tick-to-continue prompt, a scanning hint, a scan-result list, a step-progress display, and
 * empty, error and finish states. Each public show method first calls switchViewState to set which
 * sections are visible. It then rebinds the one shared bottom button's text, colour, enablement
 * and click listener, so whichever show call ran last decides what the button does. Both list
 * screens reuse one RecyclerView and only swap its adapter, and row picks reach the caller through
 * ItemListener. showFinishState marks progress at stepCount, which stays 0 until setSteps runs.
 */
package com.dravitra.larkapp.widget;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.ScanResult;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitra.larkapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddOutletView extends LinearLayout{

    private LinearLayout container_next_step;
    private TextView tips_confirm;

    private ImageView ck_how_to_config;
    /**
     * Tick state of the how-to-config toggle. It is package-private and reset to false by each
     * showNextState call.
     */
    boolean isChecked;

    private TextView btn_bottom;
    private RelativeLayout container_loading_hint;
    private LoadingTextView view_loading_text;

    private TextView tips_tv;
    private RecyclerView rv_scan_list;

    /**
     * Size of the last list given to setSteps. showFinishState passes it to the progress view, so
     * with four steps it passes index 4.
     */
    private int stepCount;
    /**
     * SSID of the network currently joined, as given to showScanWiFiList. WifiListAdapter compares
     * each row against it to place the tick.
     */
    private String mWifiSSID;


    public AddOutletView(Context context) {
        this(context,null);
    }

    public AddOutletView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AddOutletView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Passing this as the root attaches the layout's children directly to this LinearLayout,
        // which is why the findViewById calls below resolve.
        inflate(context, R.layout.view_add_outlet,this);


        container_loading_hint = findViewById(R.id.container_loading_hint);
        container_next_step = findViewById(R.id.container_next_step);
        tips_confirm = findViewById(R.id.tv_confirm_tips);

        btn_bottom = findViewById(R.id.btn_bottom);

        view_loading_text = findViewById(R.id.view_loading_text);
        tips_tv = findViewById(R.id.tips_tv);
        ck_how_to_config = findViewById(R.id.ck_how_to_config);
        // The list gets its vertical layout manager once here, and later list screens only replace
        // the adapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rv_scan_list = findViewById(R.id.rv_scan_list);
        rv_scan_list.setLayoutManager(layoutManager);

    }


    /**
     * Passes the step labels to the progress view and sets the confirm tip text. A null list
     * throws on size().
     */
    public void setSteps(ArrayList<String> list,String title){
        stepCount=list.size();
        view_loading_text.setData(list);
        tips_confirm.setText(title);
    }

    /**
     * Uses five independent switches, one per section, so a single state can show several sections
     * at once. It never touches the button's text, enablement or listener, so callers must set
     * those afterwards.
     */
    private void switchViewState(ViewState value) {
        switch (value) {
            case STATE_SCAN_WIFI:
            case STATE_LOADING_HINT:
            case STATE_FINISH_TASK:
            case STATE_FAILED_HINT://错误页放入
                container_loading_hint.setVisibility(VISIBLE);
                break;
            default:
                container_loading_hint.setVisibility(GONE);
                break;
        }
        switch (value) {
            case STATE_NEXT_STEP:
                container_next_step.setVisibility(VISIBLE);
                break;
            default:
                container_next_step.setVisibility(GONE);
                break;
        }

        switch (value) {
            case STATE_LIST_DATA:
                rv_scan_list.setVisibility(VISIBLE);
                break;
            default:
                rv_scan_list.setVisibility(GONE);
                break;
        }

        switch (value) {

            case STATE_LOADING_HINT:
            case STATE_FINISH_TASK:
            case STATE_FAILED_HINT:
                view_loading_text.setVisibility(VISIBLE);
                break;
            default:
                view_loading_text.setVisibility(GONE);
                break;
        }

        // All seven states are covered: scanning and loading hide the button, and every other
        // state shows it.
        switch (value) {
            case STATE_SCAN_WIFI:
                btn_bottom.setVisibility(GONE);
                break;
            case STATE_LOADING_HINT://消失
                btn_bottom.setVisibility(GONE);
                break;
            case STATE_NEXT_STEP:
                btn_bottom.setVisibility(VISIBLE);
                break;
            case STATE_EMPTY_HINT:
                btn_bottom.setVisibility(VISIBLE);
                break;
            case STATE_FAILED_HINT:
                btn_bottom.setVisibility(VISIBLE);
                break;
            case STATE_LIST_DATA:
                btn_bottom.setVisibility(VISIBLE);
                break;
            case STATE_FINISH_TASK:
                btn_bottom.setVisibility(VISIBLE);
                break;
        }

    }



    /**
     * Screen states mapped to visibility sets by switchViewState. STATE_EMPTY_HINT hides every
     * section handled there except the bottom button.
     */
    public enum ViewState {
        STATE_NEXT_STEP,
        STATE_SCAN_WIFI,
        STATE_LOADING_HINT,
        STATE_LIST_DATA,
        STATE_EMPTY_HINT,
        STATE_FAILED_HINT,
        STATE_FINISH_TASK;
    }
    /**
     * 提示下一步进行操作的界面
     */
    public void showNextState(String tips, OnClickListener onClickListener,OnClickListener tipsClickListener){
        // The button starts disabled and grey, with the toggle unticked. Only the ck_how_to_config
        // toggle below turns it on, so the user has to tick it before going on.
        switchViewState(ViewState.STATE_NEXT_STEP);
        isChecked = false;
        ck_how_to_config.setSelected(false);
        btn_bottom.setEnabled(false);
        btn_bottom.setTextColor(getResources().getColor(R.color.color_999999));
        btn_bottom.setText(getResources().getString(R.string.next_step));
        // The listener is attached while the button is still disabled, so it only fires after the
        // toggle enables the button.
        btn_bottom.setOnClickListener(onClickListener);

        tips_tv.setOnClickListener(tipsClickListener);
        tips_tv.setText(tips);
        ck_how_to_config.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked is a field, reset each time this state is shown; enabled state and
                // text colour always follow it together.
                isChecked = !isChecked;
                ck_how_to_config.setSelected(isChecked);
                btn_bottom.setEnabled(isChecked);
                btn_bottom.setTextColor(isChecked?getResources().getColor(R.color.color_333333):getResources().getColor(R.color.color_999999));
            }
        });


    }

    /**
     * Callbacks from the password dialog. onNextClick receives the SSID and password read from the
     * dialog at click time.
     */
    public interface OnEnterWifiPasswordNextStempClickListener {
        void onNextClick(String ssid,String password);
        void onSwitchWifiClick();
        void onCancelClick();
    }

    /**
     * 弹出输入密码的窗口
     */
    public void showWifiPasswordDialog(FragmentManager manager,String title,OnEnterWifiPasswordNextStempClickListener onEnterWifiPasswordNextStempClickListener){
        // A new dialog is built on every call, and its single click handler dispatches on the
        // clicked view's id.
        final EnterWifiPasswordDialog dialog = new EnterWifiPasswordDialog();
        dialog.setOnViewClickListener(v -> {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    if(onEnterWifiPasswordNextStempClickListener!=null){
                        onEnterWifiPasswordNextStempClickListener.onCancelClick();
                    }
                    dialog.dismiss();
                    break;
                case R.id.tv_next:
                    // Both values are read before dismiss, while the dialog's fields are still
                    // available.
                    String ssid = dialog.getSSID();
                    String wifiPassword = dialog.getWifiPassword();
                    if(onEnterWifiPasswordNextStempClickListener!=null){
                        onEnterWifiPasswordNextStempClickListener.onNextClick(ssid,wifiPassword);
                    }
                    dialog.dismiss();
                    break;
                // Unlike cancel and next, which notify the listener before dismissing,
                // change-network dismisses first and then notifies.
                case R.id.tv_change_network:
                    dialog.dismiss();
                    if(onEnterWifiPasswordNextStempClickListener!=null){
                        onEnterWifiPasswordNextStempClickListener.onSwitchWifiClick();
                    }
                    break;
            }

        });
        dialog.setTitle(title);
        dialog.show(manager,"EnterWifiPasswordDialog");
    }
    /**
     *提示正在扫描的界面(如果不选择wifi)
     */
    public void showScaningWiFi(){
        switchViewState(ViewState.STATE_SCAN_WIFI);
    }

    /**
     * Read by WifiListAdapter rows when they are clicked, so a later showScanWiFiList call
     * redirects clicks on rows that are already bound. showChooseDeviceList uses its own parameter
     * and never sets this field.
     */
    private ItemListener itemListener;
    /**
     *显示扫描结果(之后选择切换wifi)
     */
    public void showScanWiFiList( String currentWifiName, List<ScanResult> results, View.OnClickListener onRescanClickListener, ItemListener itemListener){
        this.mWifiSSID = currentWifiName;
        switchViewState(ViewState.STATE_LIST_DATA);
        btn_bottom.setText(getResources().getString(R.string.rescan));
        // Wrapping the listener means a null rescan listener leaves the button doing nothing
        // instead of throwing.
        btn_bottom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onRescanClickListener!=null){
                    onRescanClickListener.onClick(v);
                }
            }
        });
        this.itemListener = itemListener;
        rv_scan_list.setAdapter(new WifiListAdapter(results));

    }
    /**
     *显示扫描结果(之后选择扫描结果,为第一次配网)
     */
    public void showChooseDeviceList(List<ScanResult> results,ItemListener itemListener){
        // Working on a copy means the clear and sort below leave the caller's list untouched.
        final List<ScanResult> scanResults = new ArrayList<>();
        scanResults.addAll(results);
        List<ScanResult> filterResults = new ArrayList<>();
        Set<String> set = new HashSet<>();
        // For results A at -40, B at -70 and A at -30, in that order, the first A and B are kept.
        // The later A is dropped even though its signal is stronger.
        for (int i = 0; i < scanResults.size(); i++) {
            ScanResult result = scanResults.get(i);
            if(result.SSID ==null){
                continue;
            }
            if (!set.contains(result.SSID)) {
                set.add(result.SSID);
                filterResults.add(result);
            }
        }

        scanResults.clear();
        scanResults.addAll(filterResults);
        //对集合进行排序,按照信号强度进行排序,强度从强到弱
        Collections.sort(scanResults, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult scanResult1, ScanResult scanResult2) {
                if(scanResult1==null)
                    return -1;
                if(scanResult2==null)
                    return 1;

                // Subtracting first from second gives descending order. For -40 against -70 this
                // returns -70 - (-40) = -30, which is negative, so the -40 result sorts first.
                return  scanResult2.level - scanResult1.level;
            }
        });
        switchViewState(ViewState.STATE_LIST_DATA);
        DeviceListAdapter deviceListAdapter = new DeviceListAdapter(scanResults);
        rv_scan_list.setAdapter(deviceListAdapter);
        btn_bottom.setVisibility(VISIBLE);
        btn_bottom.setText(R.string.connect_device);
        btn_bottom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list nothing is reported. Otherwise the card at the adapter's
                // selected index goes to the listener, and that index is 0 until a card is tapped.
                if(itemListener!=null && !scanResults.isEmpty()){
                    int selectedItem = 0;
                    if(deviceListAdapter!=null){
                        selectedItem= deviceListAdapter.getSelectedIndex();
                    }
                    itemListener.onListItemClick(scanResults.get(selectedItem));
                }
            }
        });
    }

    /**
     * 设备连接过程中的几个不同的状态
     * @param index
     * @param finishLoadingThisRun
     */
    public void showConfigStep(int index,boolean finishLoadingThisRun){
        // The index and the finish flag go straight to the progress view, which decides how the
        // step is drawn.
        switchViewState(ViewState.STATE_LOADING_HINT);
        view_loading_text.setSelectItem(index,finishLoadingThisRun);
    }
    /**
     * 准备配网过程中的不同状态
     * @param index
     */
    public void showPrepareConfigStep(int index){
        switchViewState(ViewState.STATE_LOADING_HINT);
        view_loading_text.setPrepareItem(index);
    }
    /**
     * 连接失败状态
     */
    public void showEmptyState(String title,String btn_tips,View.OnClickListener onClickListener){
        switchViewState(ViewState.STATE_EMPTY_HINT);
        // The button is enabled and darkened explicitly because showNextState may have left it
        // disabled and grey.
        btn_bottom.setEnabled(true);
        btn_bottom.setTextColor(getResources().getColor(R.color.color_333333));
        btn_bottom.setText(btn_tips);
        btn_bottom.setOnClickListener(onClickListener);
    }
    /**
     * 配网过程出现失败的状态
     */
    public void showErrorState(String tips,String btn_tips,View.OnClickListener onClickListener){
        switchViewState(ViewState.STATE_FAILED_HINT);
        // As in showEmptyState, the button's enablement and colour are reset here, since an
        // earlier screen may have disabled the button.
        btn_bottom.setEnabled(true);
        btn_bottom.setTextColor(getResources().getColor(R.color.color_333333));
        btn_bottom.setText(btn_tips);
        btn_bottom.setOnClickListener(onClickListener);
    }
    /**
     * 设备连接成功的状态
     * @param btn_tips
     */
    public void showFinishState(String btn_tips,View.OnClickListener onClickListener){
        switchViewState(ViewState.STATE_FINISH_TASK);
        // Uses stepCount with the finish flag set. With four steps that is index 4, one past the
        // last zero-based index.
        view_loading_text.setSelectItem(stepCount,true);
        btn_bottom.setEnabled(true);
        btn_bottom.setTextColor(getResources().getColor(R.color.color_333333));
        btn_bottom.setText(btn_tips);
        btn_bottom.setOnClickListener(onClickListener);
    }

    //=========Adapter的内容
    public interface ItemListener<T> {
        void onListItemClick(T t);
    }
    /**
     * Shows each result's SSID and puts the tick only on the row whose SSID matches mWifiSSID. A
     * row click passes that result to the outer itemListener field.
     */
    private class WifiListAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<ScanResult> mData;
        public WifiListAdapter(List<ScanResult> data) {
            mData = data;
        }
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_outlet, parent, false);
            return new ViewHolder(view);
        }
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final ScanResult wifiInfo = mData.get(position);
            holder.tv_content.setText(wifiInfo.SSID);
            // Checking mWifiSSID for null first means a missing current SSID shows no tick instead
            // of throwing.
            if(mWifiSSID!=null&&mWifiSSID.equals(wifiInfo.SSID)){
                holder.iv_selected.setVisibility(VISIBLE);
            }else{
                holder.iv_selected.setVisibility(GONE);
            }
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemListener!=null){
                        itemListener.onListItemClick(wifiInfo);
                    }
                }
            });


        }
        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.size();
        }
    }
    /**
     * Single-selection card list. selectedIndex starts at 0, so the first card is highlighted
     * before any tap.
     */
    private class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {
        private List<ScanResult> mData;
        private int selectedIndex;
        public DeviceListAdapter(List<ScanResult> data) {
            mData = data;
        }
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_device_list, parent, false);
            return new ViewHolder(view);
        }
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final ScanResult wifiInfo = mData.get(position);
            // Cards are numbered from 1, so position 0 shows the outlet label followed by 1.
            holder.tv_title.setText(getContext().getString(R.string.outlet)+(position+1));
            holder.tv_name.setText(wifiInfo.SSID);

            if(position==selectedIndex){
                holder.rl_container.setBackground(getResources().getDrawable(R.drawable.icon_item_choose_device_bg_selected));
            }else{
                holder.rl_container.setBackground(getResources().getDrawable(R.drawable.icon_item_choose_device_bg_normal));
            }
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the bind-time position, then notifyDataSetChanged rebinds every row,
                    // so the old card loses its highlight and the new one gains it.
                    selectedIndex = position;
                    notifyDataSetChanged();

                }
            });
        }
        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.size();
        }
        public int getSelectedIndex(){
            return selectedIndex;
        }
        /**
         * This nested holder shadows the outer ViewHolder inside this adapter and binds the
         * item_choose_device_list views.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_title;
            TextView tv_name;
            RelativeLayout rl_container;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_title = itemView.findViewById(R.id.tv_title);
                tv_name = itemView.findViewById(R.id.tv_name);
                rl_container = itemView.findViewById(R.id.rl_container);
            }
        }
    }
    /**
     * Holder for item_add_outlet rows, used by WifiListAdapter.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_content;
        ImageView iv_selected;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_content = itemView.findViewById(R.id.tv_content);
            iv_selected = itemView.findViewById(R.id.iv_selected);
        }
    }

}
