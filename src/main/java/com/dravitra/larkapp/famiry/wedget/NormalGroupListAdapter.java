/*
 * Feeds groups to a CustomListView whose rows swipe to reveal a delete view. The adapter keeps its
 * own list. Binding stores the row position as a tag on the content and delete views, and both
 * views share one click listener that reads the tag back and calls either onClicked or onDeleted
 * on the Callback. setNewData and remove change the list and then redraw every row, so the tags
 * are reset to current positions on the next bind.
 */
package com.dravitra.larkapp.famiry.wedget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;
import com.dravitra.larkapp.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class NormalGroupListAdapter extends CustomListView.Adapter<NormalGroupListAdapter.ViewHolder> {

    private Callback mCallback;

    /**
     * This list belongs to the adapter: setNewData copies entries into it instead of keeping the
     * caller's list, while getData hands this same list out.
     */
    private List<BaseGroupBean> mData = new ArrayList<>();

    public NormalGroupListAdapter(Callback callback) {
        mCallback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, null, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BaseGroupBean baseGroupBean = mData.get(position);
        // The device count sets both the label text, such as "2 " plus N_Device, and whether the
        // label is visible.
        int deviceCount = baseGroupBean.getGroupResultBean().getGroup().getDevice_count();
        holder.tv_name.setText(baseGroupBean.getShowName());
        holder.tv_count.setText(String.format("%s %s", deviceCount, holder.itemView.getContext().getString(R.string.N_Device)));
        // The tag is the position at bind time, and the shared listener casts it back to int, so
        // it must be reset on every rebind to stay correct after a removal.
        holder.content.setTag(position);
        holder.delete.setTag(position);
        holder.content.setOnClickListener(onClickListener);
        holder.delete.setOnClickListener(onClickListener);
        holder.tv_count.setVisibility(deviceCount>0?View.VISIBLE:View.GONE);
    }


    static class ViewHolder extends CustomListView.ViewHolder {
        SwipeMenuLayout menuLayout;
        TextView tv_name;
        TextView tv_count;
        View content;
        View delete;

        public ViewHolder(View itemView) {
            super(itemView);
            menuLayout = itemView.findViewById(R.id.esml);
            tv_name = itemView.findViewById(R.id.tv);
            tv_count = itemView.findViewById(R.id.tv_count);
            delete = itemView.findViewById(R.id.delete);
            content = itemView.findViewById(R.id.content);
        }
    }


    /**
     * One listener serves every row, and a null Callback drops the tap. The two id checks are
     * independent, but a view has only one id, so at most one callback fires per tap.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCallback == null) {
                return;
            }
            if (v.getId() == R.id.content) {
                mCallback.onClicked((int)v.getTag());
            }
            if (v.getId() == R.id.delete) {
                mCallback.onDeleted((int)v.getTag());
            }
        }
    };

    /**
     * Null is treated as an empty list, and clearing first makes repeated calls replace the
     * contents rather than append.
     */
    public void setNewData(List<BaseGroupBean> data) {
        mData.clear();
        if(data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, so changes made through it appear only after a notify call.
     */
    public List<BaseGroupBean> getData() {
        return mData;
    }

    /**
     * Removes by index and redraws all rows, which re-tags the remaining rows with their shifted
     * positions; an index out of range throws from List.remove.
     */
    public void remove(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Positions are the tag values set at bind time and index into getData().
     */
    public interface Callback {
        void onClicked(int position);

        void onDeleted(int position);
    }
}
