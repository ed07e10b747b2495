/*
 * Shows one group's list of device cards and device-group cards in a RecyclerView. updateData
 * stores the list, and initDefault builds the adapter from whatever list is stored at that point.
 * A tap on an item's child view toggles Switch_Control, either for one online device or for a
 * whole group. The local state is flipped and an EventBus change event is posted as soon as the
 * request is subscribed, before any reply. A tap on the item itself opens the gateway status
 * screen, a manage dialog for an empty group, or the pid's local HTML detail page, downloading
 * that page first if it is missing. Every subscription is handed to addDisposable.
 */
package com.dravitra.larkapp.famiry;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.android.tu.loadingdialog.LoadingDailog;
import com.aylanetworks.aylasdk.AylaDatapoint;
import com.aylanetworks.aylasdk.AylaDevice;
import com.blankj.utilcode.util.FileUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.peltebex.larkcore.product.LarkProductManager;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.AppUtils;
import com.dravitra.larkapp.common.Events;
import com.dravitra.larkapp.common.ToastUtils;
import com.dravitra.larkapp.common.Utils;
import com.dravitra.larkapp.device.beans.AbstractCardItemBean;
import com.dravitra.larkapp.device.beans.DeviceGroupCardItemBean;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.device.beans.NormalDeviceCardItemBean;
import com.dravitra.larkapp.famiry.wedget.GroupDeviceAdapter;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.MyApplication;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.device.DeviceRelevantH5PageActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.ZigbeeGatewayStatusActivity;
import com.dravitra.larkapp.refactor.group.device_group.CreateGroupChooseDeviceActivity;
import com.dravitra.larkapp.refactor.widget.BaseFragment;
import com.dravitra.larkapp.widget.DevicesGroupManageDialog;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class GroupListItemFragment extends BaseFragment {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Null until initDefault runs; updateData and notifyRefresh check for that before touching it.
     */
    private GroupDeviceAdapter mAdapter;
    /**
     * Set only through updateData.
     */
    private String groupName;

    /**
     * Set from outside through setKey; in the code shown it is only written to the refresh log.
     */
    private int key;

    /**
     * The list handed to the adapter in initDefault; updateData replaces it.
     */
    private List<AbstractCardItemBean> data;
    /**
     * Set and read from outside through setIndex and getIndex; the code shown does not use it.
     */
    private int index;

    @Override
    protected View generateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_list, container, false);
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        // This relies on mAdapter having been created in initDefault.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter.bindToRecyclerView(mRecyclerView);
        // setEmptyView with a layout id inflates the view against the bound RecyclerView, so
        // bindToRecyclerView has to come first.
        mAdapter.setEmptyView(R.layout.family_list_empty);
    }

    @Override
    protected void initDefault() {
        Log.d(TAG, "initDefault: " + this.hashCode() + " " + groupName);
        // Uses the list stored by updateData so far; lists supplied later reach the adapter
        // through setNewData.
        mAdapter = new GroupDeviceAdapter(data);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Any exception while handling the tap, including from the device lookup or the
                // casts, ends in a generic error message.
                try {
                    AbstractCardItemBean itemBean = (AbstractCardItemBean) adapter.getItem(position);
                    if (itemBean instanceof NormalDeviceCardItemBean) {
                        LarkDevice bean = ((NormalDeviceCardItemBean) itemBean).getLarkDevice();
                        // Only a device that the manager reports as Online is toggled; any other
                        // status shows the offline toast.
                        if (LarkDeviceManager.getDevice(bean.getDsn()).getConnectionStatus() == AylaDevice.ConnectionStatus.Online) {
                            // Sends the inverse of the current local state: on sends 0 and off
                            // sends 1.
                            Disposable disposable = LarkDeviceManager.updateProperty(bean.getDsn(), "Switch_Control",
                                    bean.isSwitch_state() ? 0 : 1)
                                    .doOnSubscribe(new Consumer<Disposable>() {
                                        @Override
                                        public void accept(Disposable disposable) throws Exception {
                                            // The flip happens at subscribe time, before the
                                            // server answers. setSwitch_state also moves the
                                            // stored Switch_Control time forward, so a refresh
                                            // that still carries the old value does not undo the
                                            // flip.
                                            bean.setSwitch_state(!bean.isSwitch_state());
                                            // Posts a change event with a null payload so that
                                            // listeners can redraw with the new local state.
                                            EventBus.getDefault().post(new Events.deviceChanged(null));
                                        }
                                    })
                                    .doFinally(new Action() {
                                        @Override
                                        public void run() throws Exception {
                                            dismissLoading();
                                        }
                                    })
                                    .subscribe(new Consumer<AylaDatapoint>() {
                                                   // The returned datapoint is ignored, because the
                                                   // local state was already changed in doOnSubscribe.
                                                   @Override
                                                   public void accept(AylaDatapoint datapoint) throws Exception {
                                                   }
                                               }
                                            , new ErrorConsumer(GroupListItemFragment.this));
                            addDisposable(disposable);
                        } else {
                            showToast(getString(R.string.device_offline_and_inoperable));
                        }
                    } else if (itemBean instanceof DeviceGroupCardItemBean) {
                        // The group toggle runs only when every link down to the device list is
                        // present; otherwise the tap does nothing.
                        if (((DeviceGroupCardItemBean) itemBean).getDeviceGroupBean() != null
                                && ((DeviceGroupCardItemBean) itemBean).getDeviceGroupBean().getGroupResultBean() != null
                                && ((DeviceGroupCardItemBean) itemBean).getDeviceGroupBean().getGroupResultBean().getGroup() != null
                                && ((DeviceGroupCardItemBean) itemBean).getDeviceGroupBean().getGroupResultBean().getGroup().getDevices() != null) {
                            // oldState is read once, so the value sent and the local flip come
                            // from the same snapshot. Example: oldState true sends "0" and stores
                            // false.
                            boolean oldState = ((DeviceGroupCardItemBean) itemBean).getDeviceGroupBean().isSwitchState();
                            // A group's update is sent by the group key, with "0" or "1" as a
                            // string, while a single device gets an int.
                            Disposable disposable = LarkGroupManager.batchDatapointsUpdateSimple(((DeviceGroupCardItemBean) itemBean).getDeviceGroupBean().getGroupResultBean().getGroup().getKey(), "Switch_Control", oldState ? "0" : "1")
                                    .doOnSubscribe(new Consumer<Disposable>() {
                                        @Override
                                        public void accept(Disposable disposable) throws Exception {
                                            ((DeviceGroupCardItemBean) itemBean).getDeviceGroupBean().setSwitchState(!oldState);
                                            EventBus.getDefault().post(new Events.deviceChanged(null));
                                        }
                                    })
                                    .subscribe(new Consumer<Object>() {
                                        @Override
                                        public void accept(Object object) throws Exception {
                                        }
                                    }, new DefaultErrorConsumer() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            super.accept(throwable);
                                        }
                                    });
                            addDisposable(disposable);
                        }
                    }
                } catch (Exception e) {
                    // This catches exceptions thrown while the request is being built and
                    // subscribed; a failure of the request itself goes to DefaultErrorConsumer.
                    showError(getString(R.string.unknown_error));
                }
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                try {
                    // A gateway opens its status screen, any other device opens its pid's H5 page,
                    // and a group opens either the manage dialog or the group page.
                    AbstractCardItemBean itemBean = (AbstractCardItemBean) adapter.getItem(position);
                    if (itemBean instanceof NormalDeviceCardItemBean) {
                        LarkDevice item = ((NormalDeviceCardItemBean) itemBean).getLarkDevice();
                        if (item.isAylaDeviceGateway()) {
                            Intent intent = new Intent();
                            intent.setClass(getContext(), ZigbeeGatewayStatusActivity.class);
                            // zigbeestatus is 1 when the device is Online and 0 for any other
                            // status.
                            if (LarkDeviceManager.getDevice(item.getDsn()).getConnectionStatus() == AylaDevice.ConnectionStatus.Online) {
                                intent.putExtra("zigbeestatus", 1);
                            } else {
                                intent.putExtra("zigbeestatus", 0);
                            }
                            intent.putExtra("dsn", item.getDsn());
                            startActivity(intent);
                        } else {
                            // mode "1" marks a single-device page; the group branch below uses
                            // mode "2".
                            Map<String, String> params = new HashMap();
                            params.put("dsn", item.getDsn());
                            params.put("mode", "1");
                            handleJumpLogic(item.getPid(), params);
                        }
                    } else if (itemBean instanceof DeviceGroupCardItemBean) {
                        // Unlike the child-click path, nothing here checks the chain for null; any
                        // exception goes to the outer catch, which only prints the stack trace.
                        int groupId = ((DeviceGroupCardItemBean) itemBean).getDeviceGroupBean().getGroupResultBean().getGroup().getKey();
                        String showName = ((DeviceGroupCardItemBean) itemBean).getDeviceGroupBean().getShowName();
                        // A group with zero devices gets the manage dialog instead of a page.
                        if (((DeviceGroupCardItemBean) itemBean).getDeviceGroupBean().getGroupResultBean().getGroup().getDevices().size() == 0) {
                            DevicesGroupManageDialog dialog = new DevicesGroupManageDialog(new DevicesGroupManageDialog.GroupNoDeviceManageListener() {
                                @Override
                                public void onCancelCallback() {
                                }

                                @Override
                                public void manageGroup() {
                                    CreateGroupChooseDeviceActivity.start(getActivity(), ((DeviceGroupCardItemBean) itemBean).getDeviceGroupBean().getPid(), groupId + "", null, true);
                                }

                                @Override
                                public void disbandGroup() {
                                    // Loading is shown at subscribe time. On success the app posts
                                    // the plain string "REQUESTED_LOAD_DATA" on EventBus and
                                    // returns to MainActivity. On failure a toast is shown. Both
                                    // outcomes dismiss the loading.
                                    Disposable disposable = LarkGroupManager.deleteGroup(groupId)
                                            .doOnSubscribe(new Consumer<Disposable>() {
                                                @Override
                                                public void accept(Disposable disposable) throws Exception {
                                                    showLoading(null);
                                                }
                                            })
                                            .subscribe(new Consumer<String>() {
                                                @Override
                                                public void accept(String s) throws Exception {
                                                    dismissLoading();
                                                    showToast(R.string.dismiss_group_succeed);
                                                    // The event is a String, so only EventBus
                                                    // subscribers that take a String receive it.
                                                    EventBus.getDefault().post("REQUESTED_LOAD_DATA");
                                                    startActivity(new Intent(getContext(), MainActivity.class));
                                                }
                                            }, new DefaultErrorConsumer() {
                                                @Override
                                                public void accept(Throwable throwable) throws Exception {
                                                    super.accept(throwable);
                                                    showToast(R.string.dismiss_group_failed);
                                                    dismissLoading();
                                                }
                                            });
                                    addDisposable(disposable);
                                }
                            });
                            // The dialog is shown through the host activity's fragment manager
                            // under a fixed tag.
                            dialog.show(getActivity().getSupportFragmentManager(), "DevicesGroupManageDialog");
                        } else {
                            Map<String, String> params = new HashMap();
                            params.put("groupId", String.valueOf(groupId));
                            // The group name is URL-encoded because it goes into the page's query
                            // string.
                            params.put("groupName", Utils.urlEncode(showName));
                            // groupSwitch passes the group's current local on/off state to the
                            // page as "1" or "0".
                            params.put("groupSwitch", ((DeviceGroupCardItemBean) itemBean).getDeviceGroupBean().isSwitchState() ? "1" : "0");
                            params.put("mode", "2");
                            handleJumpLogic(((DeviceGroupCardItemBean) itemBean).getDeviceGroupBean().getPid(), params);
                        }
                    }

                } catch (Exception e) {
                    // Failures on this path are only printed, with no message to the user.
                    e.printStackTrace();
                }
            }

            // Builds "file:<root>/<pid>/detail.html?k=v&...&version=<app version>". Entries follow
            // HashMap iteration order, so their order is not fixed.
            private void handleJumpLogic(String pid, Map<String, String> urlParams) throws Exception {
                LoadingDailog loadingDailog = new LoadingDailog.Builder(getContext())
                        .setMessage("0%")
                        .setCancelable(false)
                        .setCancelOutside(false).create();
                // The page is looked for under MyApplication.sPidResourcesRootDir, in a folder
                // named after the pid.
                File htmlFile = new File(MyApplication.sPidResourcesRootDir, pid + File.separator + "detail.html");
                StringBuilder targetUrlBuilder = new StringBuilder("file:").append(htmlFile.getAbsolutePath());
                StringBuilder params = new StringBuilder();
                for (String key : urlParams.keySet()) {
                    params.append(key);
                    params.append("=");
                    params.append(urlParams.get(key));
                    params.append("&");
                }

                String version = AppUtils.getAppVersionName(getContext());
                if (!TextUtils.isEmpty(version)) {
                    // The version is added only when the app version name is not empty.
                    params.append("version").append("=").append(version).append("&");
                }
                // Removes the trailing "&": "dsn=X&mode=1&" becomes "dsn=X&mode=1". Both callers
                // pass at least two entries, so the query is always attached.
                if (urlParams.size() > 0) {
                    params.deleteCharAt(params.length() - 1);
                    targetUrlBuilder.append("?").append(params);
                }

                // The resources are downloaded only when detail.html is missing. After a
                // successful download the same file URL is opened; a failed download shows a toast
                // and opens nothing.
                if (!FileUtils.isFileExists(htmlFile)) {
                    Disposable disposable = LarkProductManager.getHTML5WithPID(getContext(), pid, "0")
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(Disposable disposable) throws Exception {
                                    loadingDailog.show();
                                }
                            })
                            .doFinally(new Action() {
                                @Override
                                public void run() throws Exception {
                                    loadingDailog.dismiss();
                                }
                            })
                            .doOnComplete(new Action() {
                                @Override
                                public void run() throws Exception {
                                    String targetUrl = targetUrlBuilder.toString();
                                    jump2WebView(targetUrl);
                                }
                            })
                            .subscribe(new Consumer<Double>() {
                                @Override
                                public void accept(Double aDouble) throws Exception {
                                    // Reuses the text view in the loading dialog's layout to show
                                    // the percentage.
                                    TextView tipTextView = loadingDailog.findViewById(R.id.tipTextView);
                                    // Each progress value is scaled and truncated: 0.374 becomes
                                    // 37 and shows as "37%", and 0.999 shows as "99%".
                                    String format = String.format("%d%%", new Double(aDouble * 100).intValue());
                                    tipTextView.setText(format);
                                }
                            }, new DefaultErrorConsumer() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    super.accept(throwable);
                                    ToastUtils.showToast(getContext(), R.string.pid_resource_load_error);
                                }
                            });
                    addDisposable(disposable);
                } else {
                    jump2WebView(targetUrlBuilder.toString());
                }
            }

            // Follows the same flow as handleJumpLogic, but with a horizontal ProgressDialog
            // capped at 100 and no version parameter in the URL.
            private void handleJumpLogic_2(String pid, Map<String, String> urlParams) throws Exception {
                ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage(getString(R.string.pid_resource_loading));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);

                File htmlFile = new File(MyApplication.sPidResourcesRootDir, pid + File.separator + "detail.html");
                StringBuilder targetUrlBuilder = new StringBuilder("file:").append(htmlFile.getAbsolutePath());
                StringBuilder params = new StringBuilder();
                for (String key : urlParams.keySet()) {
                    params.append(key);
                    params.append("=");
                    params.append(urlParams.get(key));
                    params.append("&");
                }

                if (urlParams.size() > 0) {
                    params.deleteCharAt(params.length() - 1);
                    targetUrlBuilder.append("?").append(params);
                }

                if (!FileUtils.isFileExists(htmlFile)) {
                    Disposable disposable = LarkProductManager.getHTML5WithPID(getContext(), pid, "0")
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(Disposable disposable) throws Exception {
                                    progressDialog.show();
                                }
                            })
                            .doFinally(new Action() {
                                @Override
                                public void run() throws Exception {
                                    progressDialog.dismiss();
                                }
                            })
                            .doOnComplete(new Action() {
                                @Override
                                public void run() throws Exception {
                                    String targetUrl = targetUrlBuilder.toString();
                                    jump2WebView(targetUrl);
                                }
                            })
                            .subscribe(new Consumer<Double>() {
                                @Override
                                public void accept(Double aDouble) throws Exception {
                                    // A progress value of 0.5 sets the bar to 50 of 100.
                                    progressDialog.setProgress(new Double(aDouble * 100).intValue());
                                }
                            }, new DefaultErrorConsumer() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    super.accept(throwable);
                                    ToastUtils.showToast(getContext(), R.string.pid_resource_load_error);
                                }
                            });
                    addDisposable(disposable);
                } else {
                    jump2WebView(targetUrlBuilder.toString());
                }
            }

            private void jump2WebView(@NonNull String url) {
                Log.d(TAG, "jump2WebView: " + url);
                // A group page's URL holds no DSN: it gets no match key, so device list changes
                // do not close it.
                startActivity(DeviceRelevantH5PageActivity.buildIntent(url.contains("dsn=") ? url : null, getContext(), url));
            }
        });

    }

    /**
     * May run before initDefault, in which case only the stored list changes and initDefault later
     * builds the adapter from it. After that, setNewData swaps the adapter's list.
     */
    public void updateData(String groupName, List<AbstractCardItemBean> newData) {
        Log.d(TAG, "updateData: " + groupName + " " + newData);
        this.groupName = groupName;
        this.data = newData;
        if (mAdapter != null) {
            mAdapter.setNewData(newData);
        }
    }

    public String getGroupName() {
        return groupName;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Redraws every row from the current list without replacing it, which picks up changes made to
     * the items in place; before initDefault it only logs.
     */
    public void notifyRefresh() {
        Log.d(TAG, "notifyRefresh: " + this.hashCode() + " " + key + " " + mAdapter + " " + data);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
