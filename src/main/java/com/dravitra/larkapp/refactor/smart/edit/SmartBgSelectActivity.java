/*
 * Shows a two-column grid of fourteen background drawables and marks the one whose ID arrived in
 * the "resourceID" extra. Tapping a cell moves the mark, and save returns the marked ID to the
 * caller with RESULT_OK. The selection lives only in currentResourceID, which the adapter reads
 * every time it binds a cell.
 */
package com.dravitra.larkapp.refactor.smart.edit;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;

import java.util.Arrays;

public class SmartBgSelectActivity extends BaseActivity {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Drawable ID currently marked in the grid. Item clicks write it, convert reads it, and onSave
     * sends it back.
     */
    private int currentResourceID;

    public SmartBgSelectActivity() {
    }

    protected void initDefault() {
        // Falls back to smart_01 when the caller sent no extra, so one cell is always marked on
        // open.
        this.currentResourceID = this.getIntent().getIntExtra("resourceID", R.drawable.smart_01);
        this.mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        final BaseQuickAdapter baseQuickAdapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.item_smart_bg_select, Arrays.asList(R.drawable.smart_01, R.drawable.smart_02, R.drawable.smart_03, R.drawable.smart_04, R.drawable.smart_05, R.drawable.smart_06, R.drawable.smart_07, R.drawable.smart_08, R.drawable.smart_09, R.drawable.smart_10, R.drawable.smart_11, R.drawable.smart_12, R.drawable.smart_13, R.drawable.smart_14)) {
            protected void convert(BaseViewHolder helper, Integer item) {
                helper.setImageResource(R.id.smart_bg, item);
                // The item is unboxed for this comparison, so values are compared; an ID outside
                // the list marks no cell.
                helper.setVisible(R.id.smart_selected_tag, item == currentResourceID);
            }
        };
        baseQuickAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                currentResourceID = (Integer)adapter.getItem(position);
                // A full refresh is needed because two cells change, the old mark and the new one;
                // refreshing only the tapped position would leave the old tag visible.
                baseQuickAdapter.notifyDataSetChanged();
            }
        });
        baseQuickAdapter.bindToRecyclerView(this.mRecyclerView);
    }

    @OnClick(R.id.tv_right)
    void onSave() {
        Intent intent = new Intent();
        intent.putExtra("resourceID", this.currentResourceID);
        // The ID goes back under the same "resourceID" key the caller reads.
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    protected int getLayoutId() {
        return R.layout.activity_smart_bg_select;
    }
}
