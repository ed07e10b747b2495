/*
 * Shows a vertical list of step labels with a status marker for each. Callers pass 1-based step
 * numbers, which become the 0-based mIndex. Rows before mIndex show as finished, and the row at
 * mIndex shows a spinner while preparing or a success or error icon. Later rows show as not
 * reached. setData must come before setSelectItem or setPrepareItem, since the adapter is null
 * until then.
 */
package com.dravitra.larkapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitra.larkapp.R;

import java.util.List;

public class LoadingTextView extends FrameLayout {


    private RecyclerView rv_loading_text;
    /**
     * Position of the current step; any negative value means no step is reached. Before any setter
     * runs, it is 0 with both flags false, so the first row binds as a failed current step.
     */
    private int mIndex = 0;
    private boolean indexSuccess = false;
    private boolean isPrepareStep = false;
    /**
     * Replaced on every setData; the setters below notify whichever adapter is current.
     */
    LoadingTextAdapter loadingTextAdapter;

    public LoadingTextView(@NonNull Context context) {
        this(context, null);
    }

    public LoadingTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        inflate(context, R.layout.view_loading_text, this);
        rv_loading_text = findViewById(R.id.rv_loading_text);
        rv_loading_text.setLayoutManager(new LinearLayoutManager(context));
    }


    public void setData(List<String> data) {
        loadingTextAdapter = new LoadingTextAdapter(data);
        rv_loading_text.setAdapter(loadingTextAdapter);
    }

    public void setSelectItem(int item, boolean isSuccess) {
        // For example, setSelectItem(3, true) gives mIndex 2: rows 0 and 1 show as finished, row 2
        // shows the success icon, and later rows are unselected. Passing 0 gives -1, so every row
        // shows as unselected.
        mIndex = item - 1;
        indexSuccess = isSuccess;
        isPrepareStep = false;
        // Rebinds every visible row, since one change of mIndex can change several rows.
        loadingTextAdapter.notifyDataSetChanged();
    }

    public void setPrepareItem(int item) {
        mIndex = item - 1;
        // indexSuccess is left unchanged here; it is only read once a select call clears the
        // prepare flag.
        isPrepareStep = true;
        loadingTextAdapter.notifyDataSetChanged();
    }


    private class LoadingTextAdapter extends RecyclerView.Adapter<LoadingTextAdapter.ViewHolder> {

        private List<String> mData;

        public LoadingTextAdapter(List<String> data) {
            mData = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_text, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.tv_content.setText(mData.get(position));
            // Holders are reused, so spinner and icon visibility are reset before each bind
            // decides them again.
            holder.flProgressLoading.setVisibility(INVISIBLE);
            holder.iv_step_status.setVisibility(View.VISIBLE);
            // Rows at or before the current step get the darker text color.
            if (mIndex >= 0 && mIndex >= position) {
                holder.tv_content.setTextColor(getContext().getResources().getColor(R.color.color_333333));
                if (mIndex == position) {
                    if (isPrepareStep) {
                        // While preparing, the spinner takes the icon's place on the current row.
                        holder.flProgressLoading.setVisibility(VISIBLE);
                        holder.iv_step_status.setVisibility(View.INVISIBLE);
                    } else {
                        holder.flProgressLoading.setVisibility(INVISIBLE);
                        holder.iv_step_status.setImageResource(indexSuccess
                                ? R.drawable.ic_config_oval_selected : R.drawable.ic_config_oval_error);
                    }
                } else {
                    // Rows before the current step always count as succeeded.
                    holder.iv_step_status.setImageResource(R.drawable.ic_config_oval_selected);
                }


            } else {
                holder.tv_content.setTextColor(getContext().getResources().getColor(R.color.color_666666));
                holder.iv_step_status.setImageResource(R.drawable.ic_config_oval_unselected);
            }
        }

        @Override
        public int getItemCount() {
            // A null list yields no rows instead of failing.
            return mData == null ? 0 : mData.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_content;
            ImageView iv_step_status;
            FrameLayout flProgressLoading;

            /**
             * The three child views are looked up once per holder, not on every bind.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                tv_content = itemView.findViewById(R.id.tv_content);
                iv_step_status = itemView.findViewById(R.id.iv_step_status);
                flProgressLoading = itemView.findViewById(R.id.fl_progressBar);
            }
        }
    }
}
