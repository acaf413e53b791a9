/*
 * Lists the CountConfirmBean lines of a count dialog, one editable count per line, and writes each
 * edit straight back into that line's bean. The constructor seeds every new count from the
 * original, so whoever reads the beans afterwards gets a new_goods_num for every line, edited or
 * not.
 */
package com.dorlebex.wld.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlebex.wld.R;
import com.dorlebex.wld.bean.CountConfirmBean;

import java.util.List;

/**
 * CountDialog's rows: each goods line with its count to edit; what is typed becomes the line's
 * new count.
 */
public class CountDialogAdapter extends BaseAdapter {
    private Context mContext;
    private List<CountConfirmBean> data;

    public CountDialogAdapter(Context context, List<CountConfirmBean> data) {
        mContext = context;
        this.data = data;
        // Seeding here means an untouched row reports its server count rather than null.
        for (CountConfirmBean bean : data) {
            bean.setNew_goods_num(bean.getGoods_num());
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public CountConfirmBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // one view per row, so that each count field keeps its own watcher
        View view = View.inflate(mContext, R.layout.count_dialog_item, null);
        final CountConfirmBean bean = getItem(position);
        ((TextView) view.findViewById(R.id.name)).setText(bean.getGoods_name());
        EditText editNum = (EditText) view.findViewById(R.id.editNum);
        // The field is filled before the watcher is attached, so this setText writes nothing back.
        // Reading new_goods_num rather than goods_num keeps typed text when a row is rebuilt on
        // scroll.
        editNum.setText(bean.getNew_goods_num());
        editNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change is stored exactly as typed, so clearing the field leaves an empty
                // string in the bean.
                bean.setNew_goods_num(s.toString());
            }
        });
        return view;
    }
}
