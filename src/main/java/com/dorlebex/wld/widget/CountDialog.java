/*
 * Dialog that lists CountConfirmBean items through CountDialogAdapter and gives the same list back
 * to the caller's listener when confirm is tapped, while close only dismisses. The layout is set
 * in the constructor before any view lookup.
 */
package com.dorlebex.wld.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.dorlebex.wld.R;
import com.dorlebex.wld.adapter.CountDialogAdapter;
import com.dorlebex.wld.bean.CountConfirmBean;

import java.util.List;

/**
 * Description:账号弹出框
 */
public class CountDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private List<CountConfirmBean> data;
    private CountDialogConfirmListener listener;
    private ListView listView;

    /**
     * Confirming does not dismiss the dialog, so the callback receives the dialog itself and the
     * caller decides when to close it.
     */
    public interface CountDialogConfirmListener {
        void onConfirm(CountDialog dialog, List<CountConfirmBean> data);
    }

    public CountDialog(Context context, List<CountConfirmBean> data, CountDialogConfirmListener listener) {
        super(context, R.style.MyDialogStyle);
        this.mContext = context;
        this.data = data;
        this.listener = listener;
        // The layout must be set before initView, because findViewById finds nothing before that.
        setContentView(R.layout.dialog_count);
        initView();
    }

    private void initView() {
        findViewById(R.id.closeBtn).setOnClickListener(this);
        findViewById(R.id.confirmBtn).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new CountDialogAdapter(mContext, data));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmBtn:
                listener.onConfirm(this, data);
                break;
            case R.id.closeBtn:
                dismiss();
                break;
        }
    }
}
