/*
 * Lists the devices that are members of the group being edited, one row per device with its
 * product name and a remove icon. The adapter keeps its own list. Binding stores the row position
 * as a tag on the remove icon, and a tap on it reports that position through UnSelectCallback, so
 * the host can move the device to the candidates. setNewData, addData and remove change the list
 * and then redraw every row.
 */
package com.dravitra.larkapp.famiry.wedget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aylanetworks.aylasdk.AylaDevice;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class OneKeyEditSelectedDeviceListAdapter extends CustomListView.Adapter<OneKeyEditSelectedDeviceListAdapter.ViewHolder> {

    private UnSelectCallback mCallback;

    /**
     * Owned by the adapter: setNewData copies the caller's entries into it, getData hands it out.
     */
    private List<AylaDevice> mData = new ArrayList<>();

    public OneKeyEditSelectedDeviceListAdapter(UnSelectCallback callback) {
        mCallback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_onekey_edit_selected_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv.setText(mData.get(position).getProductName());
        // The tag is reset on every rebind, so it stays right after a removal shifts the rows.
        holder.delete.setTag(position);
        holder.delete.setOnClickListener(onClickListener);
    }

    static class ViewHolder extends CustomListView.ViewHolder {
        TextView tv;
        View delete;

        public ViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
            delete = itemView.findViewById(R.id.delete);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCallback != null) {
                mCallback.onUnSelected((int) v.getTag());
            }
        }
    };

    /**
     * Null is treated as an empty list.
     */
    public void setNewData(List<AylaDevice> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public List<AylaDevice> getData() {
        return mData;
    }

    public void addData(AylaDevice device) {
        mData.add(device);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    /**
     * The position indexes getData().
     */
    public interface UnSelectCallback {
        void onUnSelected(int position);
    }
}
