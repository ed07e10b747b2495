/*
 * Lets the user pick a country and service region. The list is read from a bundled JSON asset on a
 * computation thread, limited to regions the OEM config supports, sorted by pinyin and split by
 * one-letter header rows. It is shown in a RecyclerView, and a search box filters it by name. A
 * tap on a country row goes through the Adapter to onItemClick, which stores the choice through
 * Controller, switches the region in LarkConfigManager and finishes with RESULT_OK. The Adapter
 * and the divider decoration both treat view type 1 as a header and 0 as a country row.
 */
package com.dravitra.larkapp.region;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.github.promeg.pinyinhelper.Pinyin;
import com.peltebex.larksdkcommon.config.LarkAppConfig;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseCountryActivity extends BaseActivity implements ItemClickHandler {
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.choose_country_et)
    public EditText mChooseCountryEditText;
    /**
     * Holds whichever list is on screen: the full list after loading, or a filtered copy while a
     * search is typed.
     */
    private Adapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Draws a 1dp grey line above country rows, but never above a header, never directly below
        // a header and never above the first row, so each letter group starts without a line.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private Paint mPaint = new Paint();
            // Filled in by getItemOffsets; it stays 0 until an offset has been computed, and
            // onDraw then draws a zero-height rectangle.
            private int mDividerHeight;

            {
                mPaint.setAntiAlias(true);
                mPaint.setColor(Color.parseColor("#f6f6f6"));
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // i counts the children currently laid out, so the topmost visible child never
                // gets a line, whatever its adapter position.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (i == 0) {
                        continue;
                    }

                    View view = parent.getChildAt(i);
                    int position = parent.getChildAdapterPosition(view);
                    if (parent.getAdapter().getItemViewType(position) == 1) {
                        continue;
                    }
                    if (parent.getAdapter().getItemViewType(position - 1) == 1) {
                        continue;
                    }

                    // The line fills exactly the gap that getItemOffsets reserved above this
                    // child.
                    int top = view.getTop() - mDividerHeight;
                    int bottom = view.getTop();
                    int left = view.getLeft() + SizeUtils.dp2px(15);
                    int right = view.getRight() + SizeUtils.dp2px(15);

                    c.drawRect(left, top, right, bottom, mPaint);
                }
            }

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // The first adapter row, headers and the row right after a header get no gap.
                // These checks must match those in onDraw, or a gap would appear without a line,
                // or a line would be drawn over the row above.
                if (position == 0) {
                    return;
                }

                if (parent.getAdapter().getItemViewType(position) == 1) {
                    return;
                }
                if (parent.getAdapter().getItemViewType(position - 1) == 1) {
                    return;
                }

                // Reserves 1dp above the row and records it, so onDraw draws a line of the same
                // height.
                outRect.top = SizeUtils.dp2px(1);
                mDividerHeight = outRect.top;
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new Adapter();
        mAdapter.setItemClickHandler(this);
        mRecyclerView.setAdapter(mAdapter);
        // Parsing runs on the computation scheduler and results arrive on the main thread, where
        // the adapter and views may be touched; the subscription is handed to addDisposable.
        addDisposable(Observable.fromCallable(new Callable<List<CountryBean>>() {
            @Override
            public List<CountryBean> call() throws Exception {
                return getCountryList(getApplication());
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CountryBean>>() {
                    @Override
                    public void accept(final List<CountryBean> countryBeans) throws Exception {
                        mAdapter.setData(countryBeans);
                        mAdapter.notifyDataSetChanged();

                        // Scrolls to the first entry marked as the saved country, if there is one.
                        for (int i = 0; i < countryBeans.size(); i++) {
                            CountryBean countryBean = countryBeans.get(i);

                            if (countryBean.checked) {
                                mRecyclerView.scrollToPosition(i);
                                break;
                            }
                        }
                        // The search listener is attached only after loading finishes, so text
                        // typed earlier has no effect until the next edit.
                        mChooseCountryEditText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                List<CountryBean> filteredBeans = new ArrayList<>();

                                // Always filters the full loaded list rather than the current one,
                                // so deleting characters brings rows back, and an empty query
                                // matches every row. Header rows are matched by their one-letter
                                // name too; for example, typing "a" keeps a header "A".
                                for (CountryBean countryBean : countryBeans) {
                                    if (countryBean.name.toLowerCase().contains(s.toString().toLowerCase())) {
                                        filteredBeans.add(countryBean);
                                    }
                                }
                                mAdapter.setData(filteredBeans);
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Load failures are only logged, and the list stays empty because
                        // getItemCount returns 0 while no data is set.
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * Builds the display list. Each JSON entry gets a region array from the OEM service locations,
     * entries without one are removed, the rest are sorted by pinyin, and a header row is inserted
     * before each new first letter. It throws if the asset cannot be opened or an entry lacks a
     * key read with getString.
     */
    public static List<CountryBean> getCountryList(Application application) throws Exception {
        String json = ConvertUtils.inputStream2String(application.getResources().getAssets().open("country/countries.json"), "utf-8");
        // Every service location listed in the OEM config; duplicates do no harm because the list
        // is only queried with contains.
        List<Integer> regionSupportServiceLocationInts = new ArrayList<>();

        for (LarkAppConfig.OemConfigBean oemConfigBean : LarkConfigManager.larkAppConfig.getOemConfig()) {
            regionSupportServiceLocationInts.add(oemConfigBean.getServiceLocation());
        }
        // This must be non-null, since equals is called on it for every entry below.
        String currentCode = Controller.currentCountrySelectedCode();
        List<CountryBean> countryBeans = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(json);

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            String serverType = jsonObject.getString("server_type");
            int[] regionTypes = null;

            // Each server type maps to two location codes, and whichever are configured are kept
            // in a fixed order. For "US" with 3 and 13 configured the array is {3, 13}, with only
            // 13 it is {13}, and with neither it stays null. The order matters because the index
            // chosen in the Adapter's dialog selects from this array.
            if ("SUNSEA".equals(serverType)) {
                if (regionSupportServiceLocationInts.contains(1) && regionSupportServiceLocationInts.contains(11)) {
                    regionTypes = new int[]{1, 11};
                } else if (regionSupportServiceLocationInts.contains(1)) {
                    regionTypes = new int[]{1};
                } else if (regionSupportServiceLocationInts.contains(11)) {
                    regionTypes = new int[]{11};
                }
            }

            if ("US".equals(serverType)) {
                if (regionSupportServiceLocationInts.contains(3) && regionSupportServiceLocationInts.contains(13)) {
                    regionTypes = new int[]{3, 13};
                } else if (regionSupportServiceLocationInts.contains(3)) {
                    regionTypes = new int[]{3};
                } else if (regionSupportServiceLocationInts.contains(13)) {
                    regionTypes = new int[]{13};
                }
            }

            if ("EUR".equals(serverType)) {
                if (regionSupportServiceLocationInts.contains(4) && regionSupportServiceLocationInts.contains(14)) {
                    regionTypes = new int[]{4, 14};
                } else if (regionSupportServiceLocationInts.contains(4)) {
                    regionTypes = new int[]{4};
                } else if (regionSupportServiceLocationInts.contains(14)) {
                    regionTypes = new int[]{14};
                }
            }

            String code = jsonObject.getString("country_code");
            String phoneCode = jsonObject.getString("phone_code");
            String nameEnglish = jsonObject.getString("english_name");
            String nameChinese = jsonObject.getString("chinese_name");
            // The name shown and searched follows the current language, and the constructor
            // derives name_pinyin, used for sorting and headers, from it.
            String name = Controller.currentIsChinese() ? nameChinese : nameEnglish;
            CountryBean countryBean = new CountryBean(code, phoneCode, name, regionTypes);

            // Marks the saved country so the activity can scroll to it and the adapter can
            // highlight it.
            if (currentCode.equals(countryBean.code)) {
                countryBean.checked = true;
            } else {
                countryBean.checked = false;
            }
            // Entries whose country_code is "94" or "106" are always left out, whatever their
            // region.
            if ("94".equals(countryBean.getCode()) ||
                    "106".equals(countryBean.getCode())) {
                continue;
            }
            countryBeans.add(countryBean);
        }

        // Countries without a supported region are dropped
        List<CountryBean> unsupportedBeans = new ArrayList<>();

        // Entries whose region array stayed null; no header rows exist yet at this point.
        for (CountryBean countryBean : countryBeans) {
            if (countryBean.regionType == null) {
                unsupportedBeans.add(countryBean);
            }
        }

        countryBeans.removeAll(unsupportedBeans);
        // String.compareTo orders by UTF-16 code unit, so uppercase sorts before lowercase and the
        // letter case of name_pinyin affects the order.
        Collections.sort(countryBeans, new Comparator<CountryBean>() {
            @Override
            public int compare(CountryBean o1, CountryBean o2) {
                return o1.name_pinyin.compareTo(o2.name_pinyin);
            }
        });
        List<CountryBean> result = new ArrayList<>();
        // 0 matches no real first letter, so the first country always gets a header.
        char lastChar = 0;

        for (int i = 0; i < countryBeans.size(); i++) {
            CountryBean countryBean = countryBeans.get(i);
            // This throws if name_pinyin is empty, so every listed name must be non-empty.
            char c = countryBean.name_pinyin.toCharArray()[0];

            // After sorting, equal first letters are adjacent, so each letter gets one header. For
            // example, pinyin first letters A, A, B produce header A, both A countries, header B,
            // then the B country.
            if (c != lastChar) {
                // Header rows carry the letter as their name, an empty code and phone code, and a
                // null region array; the Adapter never makes them clickable.
                CountryBean headBean = new CountryBean("", "", String.valueOf(c), null);
                headBean.setHead(true);
                result.add(headBean);
                lastChar = c;
            }
            result.add(countryBean);
        }
        return result;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_country;
    }

    @Override
    protected void initDefault() {

    }

    /**
     * index is 0 or 1 from the Adapter and picks the region code; for example, {3, 13} with index
     * 1 selects 13. The country and the index are stored before the region is reset and the
     * activity closes.
     */
    @Override
    public void onItemClick(CountryBean countryBean, int index) {
        Controller.saveCountrySelected(countryBean);
        Controller.saveCountrySelectedLocalIndex(index);
        LarkConfigManager.resetRegion(countryBean.regionType[index]);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Shows header and country rows from one flat list, and turns a tap into a country plus a
     * region index for the ItemClickHandler.
     */
    public static class Adapter extends RecyclerView.Adapter {
        private List<CountryBean> data;
        private ItemClickHandler mItemClickHandler;
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The tag is the adapter position written in onBindViewHolder, an index into the
                // list shown now, which may be a filtered copy.
                final int position = (int) v.getTag();
                CountryBean countryBean = data.get(position);

                // With two or more region codes the user chooses in a dialog. The negative
                // dev_region button (which == -2, DialogInterface.BUTTON_NEGATIVE) gives index 1,
                // and the positive mass_region button gives index 0. A single code is used
                // directly as index 0.
                if (countryBean.regionType.length >= 2) {
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            handleChecked(position, which == DialogInterface.BUTTON_NEGATIVE ? 1 : 0);
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                    builder.setNegativeButton(R.string.dev_region, onClickListener);
                    builder.setPositiveButton(R.string.mass_region, onClickListener);
                    builder.setMessage(R.string.Select_the_Use_Domain);
                    builder.show();
                } else {
                    handleChecked(position, 0);
                }
            }

            private void handleChecked(int position, int index) {
                // Only the tapped row in the current list stays checked. The list is redrawn
                // before the handler runs, because in ChooseCountryActivity the handler finishes
                // the activity.
                for (int i = 0; i < data.size(); i++) {
                    data.get(i).checked = i == position;
                }
                notifyDataSetChanged();

                if (mItemClickHandler != null) {
                    mItemClickHandler.onItemClick(data.get(position), index);
                }
            }
        };

        public void setData(List<CountryBean> data) {
            this.data = data;
        }

        public void setItemClickHandler(ItemClickHandler itemClickHandler) {
            mItemClickHandler = itemClickHandler;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 0 is a country row and anything else a header. Both use ViewHolderBody, and
            // onBindViewHolder casts itemView to TextView, so both layouts need a TextView root.
            if (viewType == 0) {
                return new ViewHolderBody(LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_country_item_bean_body, parent, false));
            } else {
                return new ViewHolderBody(LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_country_item_bean_head, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The saved or tapped country is shown with a "> " prefix in the default colour; all
            // other rows use dark grey.
            String text = data.get(position).name;

            ((TextView) holder.itemView).setText(data.get(position).checked ? "> " + text : text);
            if (data.get(position).checked) {
                ((TextView) holder.itemView).setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.color_default));
            } else {
                ((TextView) holder.itemView).setTextColor(Color.parseColor("#333333"));
            }
            // Only country rows get the position tag and click listener; header rows have their
            // listener cleared.
            if (getItemViewType(position) == 0) {
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(mOnClickListener);
            } else {
                holder.itemView.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            // Reports no rows until setData has been called with a list.
            return data == null ? 0 : data.size();
        }

        @Override
        public int getItemViewType(int position) {
            // 1 marks a header row; the divider decoration and onCreateViewHolder both depend on
            // these exact values.
            if (data.get(position).isHead) {
                return 1;
            } else {
                return 0;
            }
        }

        public static class ViewHolderBody extends RecyclerView.ViewHolder {

            public ViewHolderBody(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * One list row: a country, or a letter header when isHead is set.
     */
    public static class CountryBean {
        private String code;
        private boolean checked;
        /**
         * Service location codes for the country, one or two entries. The field is null for header
         * rows, and getCountryList drops country rows where it is null.
         */
        private int[] regionType;
        private String phone_code;
        private String name;
        private String name_pinyin;
        private boolean isHead;

        public CountryBean(String code, String phone_code, String name, int[] regionType) {
            this.code = code;
            this.phone_code = phone_code;
            this.name = name;
            this.regionType = regionType;
            // Computed only here, and setName does not refresh it, so the sort and header key
            // keeps following the original name.
            this.name_pinyin = Pinyin.toPinyin(name, "_");
        }

        public boolean isHead() {
            return isHead;
        }

        public void setHead(boolean head) {
            isHead = head;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public int[] getRegionType() {
            return regionType;
        }

        public void setRegionType(int[] regionType) {
            this.regionType = regionType;
        }

        public String getPhone_code() {
            return phone_code;
        }

        public void setPhone_code(String phone_code) {
            this.phone_code = phone_code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName_pinyin() {
            return name_pinyin;
        }

        public void setName_pinyin(String name_pinyin) {
            this.name_pinyin = name_pinyin;
        }
    }
}
