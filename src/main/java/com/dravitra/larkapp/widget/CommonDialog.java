/*
 * Shows one of eight modal dialog variants inside a fragment, chosen by the integer type passed to
 * a constructor. onCreateView inflates the layout for that type and fills it from data, content
 * and the button strings. It also wires the clickable views back to onClick, which dismisses the
 * dialog and reports a small int through DialogCallBack. The generic data field is cast per type,
 * so callers must pass the matching kind: a String title, a List of LarkDevice, or a String array.
 * All state lives in fields set by the constructors, so a fragment rebuilt by the framework has
 * none of it and closes itself in onCreate.
 */
package com.dravitra.larkapp.widget;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.GlideApp;
import com.dravitra.larkapp.device.beans.LarkDevice;

import java.util.List;

public class CommonDialog<T> extends DialogFragment implements View.OnClickListener {

    /**
     * Type codes compared in onCreateView; a type that matches none of them gets no layout
     * inflated, and onCreateView then returns null.
     */
    public static final int DIALOG_COMMON = 0X01;
    public static final int DIALOG_ZIGBEE_GATERWAY_LIST = 0X02;
    public static final int DIALOG_NO_DATA_TIPS = 0X03;
    public static final int DIALOG_WIFI_PWD_DEFINE = 0X04;
    public static final int DIALOG_CREATE_GROUP_FAILED = 0x05;
    public static final int DIALOG_DISMISS_GROUP_TIPS = 0x06;
    public static final int DIALOG_5G_WIFI_TIPS = 0x07;
    public static final int DIALOG_APP_FORCE_UPGRADE = 0x08;

    /**
     * Selects the layout branch in onCreateView; it stays 0 with the no-argument constructor, and
     * 0 matches no type code.
     */
    private int type;

    /**
     * Receives 0 or 1 from onClick, or the tapped row index for the gateway list; it may be null,
     * and onClick checks for that before each call.
     */
    private DialogCallBack dialogCallBack;

    /**
     * Secondary text: the body line for DIALOG_DISMISS_GROUP_TIPS and the version label for
     * DIALOG_APP_FORCE_UPGRADE.
     */
    private String content;

    /**
     * Payload whose expected class depends on type; the String and String[] casts in onCreateView
     * throw ClassCastException when the wrong kind is passed.
     */
    private T data;

    /**
     * Button labels read only by DIALOG_WIFI_PWD_DEFINE; a null label leaves that button with no
     * text.
     */
    private String leftBtnStr;
    private String rightBtnStr;

    /**
     * Used when the framework recreates the fragment; type, data and callback are then lost, so
     * onCreate closes the recreated dialog.
     */
    public CommonDialog(){

    }

    /**
     * Type only, with no callback, so clicks can still dismiss the dialog but never report
     * anything.
     */
    @SuppressLint("ValidFragment")
    public CommonDialog(int type){
        this.type = type;
    }

    @SuppressLint("ValidFragment")
    public CommonDialog(int type,T data,DialogCallBack dialogCallBack){
        this.type = type;
        this.data = data;
        this.dialogCallBack = dialogCallBack;
    }

    @SuppressLint("ValidFragment")
    public CommonDialog(int type, T data, String content, DialogCallBack dialogCallBack){
        this.type = type;
        this.data = data;
        this.content = content;
        this.dialogCallBack = dialogCallBack;
    }

    /**
     * Argument order puts the right label before the left one, the reverse of the field
     * declarations.
     */
    @SuppressLint("ValidFragment")
    public CommonDialog(int type,T data,String rightBtnStr,String leftBtnStr,DialogCallBack dialogCallBack){
        this.type = type;
        this.data = data;
        this.rightBtnStr = rightBtnStr;
        this.leftBtnStr = leftBtnStr;
        this.dialogCallBack = dialogCallBack;
    }

    /**
     * Carries no data, which suits DIALOG_COMMON and DIALOG_NO_DATA_TIPS, since their branches
     * read none.
     */
    @SuppressLint("ValidFragment")
    public CommonDialog(int type,DialogCallBack dialogCallBack){
        this.type = type;
        this.dialogCallBack = dialogCallBack;
    }

    /**
     * Single hook for every outcome; the meaning of the int depends on which view was tapped, as
     * mapped in onClick.
     */
    public interface DialogCallBack{
        void callback(int position);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Builds the view for the current type in one if-else chain. Each branch inflates with
     * attachToRoot false, because the dialog attaches the returned view itself, and sets whether a
     * back press or an outside tap may cancel.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestFeature has to run before the window's content is set, which is why it comes
        // before any inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = null;
        // Plain confirm/close pair: define reports 0 through onClick, and close only dismisses.
        if(type == DIALOG_COMMON){
            view = inflater.inflate(R.layout.dialog_common,container,false);
            setCancelable(true);
            TextView cancel = view.findViewById(R.id.tv_common_close);
            TextView define = view.findViewById(R.id.tv_common_define);
            cancel.setOnClickListener(this);
            define.setOnClickListener(this);
        }else if(type == DIALOG_WIFI_PWD_DEFINE){
            view = inflater.inflate(R.layout.dialog_common,container,false);
            setCancelable(true);
            TextView title = view.findViewById(R.id.tv_title);
            title.setText((String) data);
            TextView cancel = view.findViewById(R.id.tv_common_close);
            TextView define = view.findViewById(R.id.tv_common_define);
            define.setOnClickListener(this);
            cancel.setOnClickListener(this);
            define.setText(rightBtnStr);
            cancel.setText(leftBtnStr);
        }else if(type == DIALOG_ZIGBEE_GATERWAY_LIST){
            view = inflater.inflate(R.layout.dialog_zigbee_gateway_list,container,false);
            setCancelable(true);
            view.findViewById(R.id.tv_finish).setOnClickListener(this);
            ListView listView = view.findViewById(R.id.list);
            if(data != null){
                List<LarkDevice> gateways = (List<LarkDevice>) data;
                // Count and items come straight from the caller's list, and each item id is simply
                // its position.
                listView.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return gateways.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return gateways.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_zigbee_gateway_list_item,container);
                        ImageView iv_device = view.findViewById(R.id.iv_device);
                        TextView tv_gateway_name = view.findViewById(R.id.tv_gateway_name);
                        TextView tv_gateway_status = view.findViewById(R.id.tv_gateway_status);

                        // Appending "" turns a null product name into the text "null" instead of
                        // passing null to setText.
                        tv_gateway_name.setText(gateways.get(position).getProduct_name()+"");
                        // Glide shows ic_device until the icon at the given URL has loaded.
                        GlideApp.with(getContext())
                                .load(gateways.get(position).getIcon_url())
                                .placeholder(R.drawable.ic_device)
                                .into(iv_device);

                        return view;
                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Reports the row index, so tapping the third gateway sends 2, then closes
                        // the dialog. A non-null callback is required here, because this call has
                        // no null check.
                        dialogCallBack.callback(position);
                        CommonDialog.this.dismiss();
                    }
                });
            }
        }else if(type == DIALOG_NO_DATA_TIPS){
            // Not cancelable, so only cancel (which reports 0) or define (which reports 1) closes
            // it.
            view = inflater.inflate(R.layout.dialog_nodata_tips,container,false);
            setCancelable(false);
            TextView cancel = view.findViewById(R.id.tv_cancel);
            TextView define = view.findViewById(R.id.tv_define);
            cancel.setOnClickListener(this);
            define.setOnClickListener(this);
        }else if (type == DIALOG_CREATE_GROUP_FAILED){
            // Only the retry button gets a listener; it reports 0. A null payload shows as the
            // title "null" because of the ""+data concatenation.
            view = inflater.inflate(R.layout.dialog_common,container,false);
            setCancelable(true);
            TextView define = view.findViewById(R.id.tv_common_define);
            TextView title = view.findViewById(R.id.tv_title);
            define.setText(""+getString(R.string.retry));
            title.setText(""+data);
            define.setOnClickListener(this);
        }else if (type == DIALOG_DISMISS_GROUP_TIPS){
            view = inflater.inflate(R.layout.dialog_common,container,false);
            setCancelable(true);
            TextView define = view.findViewById(R.id.tv_common_define);
            TextView title = view.findViewById(R.id.tv_title);
            TextView tvContent = view.findViewById(R.id.tvContent);
            TextView cancel = view.findViewById(R.id.tv_common_close);
            // content fills a body line that only this branch makes visible.
            tvContent.setText(content);
            tvContent.setVisibility(View.VISIBLE);
            title.setText(""+data);
            cancel.setOnClickListener(this);
            define.setOnClickListener(this);
        }else if (type == DIALOG_5G_WIFI_TIPS){
            view = inflater.inflate(R.layout.dialog_5g_wifi_tips,container,false);
            setCancelable(true);
            TextView tv_next = view.findViewById(R.id.tv_next);
            TextView title = view.findViewById(R.id.tv_title);
            TextView tv_switch_wifi = view.findViewById(R.id.tv_switch_wifi);
            TextView cancel = view.findViewById(R.id.tv_common_close);
            // The <u> tags passed through Html.fromHtml underline the switch-Wi-Fi text; that link
            // only dismisses, while next reports 0.
            tv_switch_wifi.setText(Html.fromHtml("<u>"+getString(R.string.change_wifi_tips)+"</u>"));
            title.setText(""+data);
            tv_switch_wifi.setOnClickListener(this);
            cancel.setOnClickListener(this);
            tv_next.setOnClickListener(this);
        }else if (type == DIALOG_APP_FORCE_UPGRADE){
            // Not cancelable; the version line comes from content and the list of change lines
            // from data.
            view = inflater.inflate(R.layout.dialog_app_force_upgrade,container,false);
            setCancelable(false);
            ListView list_upgrade_version = view.findViewById(R.id.list_upgrade_version);
            TextView tv_upgrade = view.findViewById(R.id.tv_upgrade);
            TextView tv_version = view.findViewById(R.id.tv_version);
            // A null or empty content keeps whatever version text the layout defines.
            if(!TextUtils.isEmpty(content))
               tv_version.setText(content);

            tv_upgrade.setOnClickListener(this);

            String[] list = (String[]) data;
            // A null array is replaced by an empty one, so the adapter's count is 0 and no rows
            // show.
            list_upgrade_version.setAdapter(new ArrayAdapter<String>(getContext(),R.layout.layout_app_upgrade_content_item,list != null ? list : new String[0]){
                @Override
                public @NonNull
                View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    // A row is inflated only when the ListView offers none to recycle; a recycled
                    // row keeps its old text until it is overwritten below.
                    if(convertView == null){
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_app_upgrade_content_item,null);
                    }
                    TextView content = convertView.findViewById(R.id.tv_upgrade_content);
                    if(list != null && list.length > 0){
                        // Empty entries clear whatever text the reused row last held.
                        if(!TextUtils.isEmpty(list[position]))
                            content.setText(list[position]);
                        else
                            content.setText("");
                    }
                    return convertView;
                }
            });
        }
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Dispatches on view id. Define, cancel and next call dismiss() before notifying, so the
     * callback runs with the dismissal already requested. tv_common_define, tv_cancel and tv_next
     * send 0; tv_define and tv_upgrade send 1; close, finish and switch-Wi-Fi send nothing.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_common_define){
            dismiss();
            if(dialogCallBack != null)
                dialogCallBack.callback(0);
        }else if(v.getId() == R.id.tv_common_close){
            dismiss();
        }else if(v.getId() == R.id.tv_finish){
            dismiss();
        }else if(v.getId() == R.id.tv_cancel){
            dismiss();
            if(dialogCallBack != null)
                dialogCallBack.callback(0);
        }else if(v.getId() == R.id.tv_define){
            dismiss();
            if(dialogCallBack != null)
                dialogCallBack.callback(1);
        }else if(v.getId() == R.id.tv_next){
            dismiss();
            if(dialogCallBack != null)
                dialogCallBack.callback(0);

        }else if(v.getId() == R.id.tv_switch_wifi){
            dismiss();
        }else if(v.getId() == R.id.tv_upgrade){
            if(dialogCallBack != null)
                dialogCallBack.callback(1);
        }
    }
}
