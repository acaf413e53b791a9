/*
 * Backs a cart-style RecyclerView of GoodsListBean rows, each with a checkbox, image, title, price
 * and an editable count. Binding copies the bean's checked flag and count into the row, so a
 * recycled row always shows its own item's state. Taps on the checkbox and on the minus and plus
 * buttons go to one onClick, which forwards the row position, plus the count field and checkbox
 * for the buttons, to CheckInterface or ModifyCountInterface. Both listeners must be set through
 * their setters before any row can be tapped, because onClick calls them without checking for
 * null.
 */
package com.dorlebex.wld.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorlebex.wld.R;
import com.dorlebex.wld.bean.GoodsListBean;

import java.util.List;

//商品adapter
public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.ViewHolder> {
    private Context mContext;
    private List<GoodsListBean> data;

    /**
     * Not set by the constructor; only the two setters fill these.
     */
    private CheckInterface mCheckInterfaceListener;
    private ModifyCountInterface mModifyCountInterfaceListener;

    public GoodsAdapter(Context context, List<GoodsListBean> dataList) {
        mContext = context;
        data = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.goods_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    //对RecyclerView子项数据进行赋值，会在每个子项被滚动到屏幕内时执行
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //获取当前item项的实体类
        GoodsListBean currentGoods = data.get(position);

        // Loads the image first so the placeholder shows while the text fields are filled.
        Glide.with(mContext)
                .load(currentGoods.getGoods_img())
                .placeholder(R.color.color_cccccc)
                .into(holder.image);
        holder.name.setText(currentGoods.getGoods_title());
        holder.des.setText(currentGoods.getGoods_title());
        // Concatenating with "" turns the price into text for setText.
        holder.price.setText("" + currentGoods.getGoods_price());
        // The checkbox follows the bean on every bind, so a recycled row does not keep the
        // previous item's tick.
        holder.check.setChecked(currentGoods.isChecked());
        // The count is written as text; the listener updating it must also update the bean, or the
        // next bind shows the old value.
        holder.editNum.setText(currentGoods.getGoods_count() + "");
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return data == null ? 0 : data.size();
    }

    public void setCheckInterfaceListener(CheckInterface mCheckInterfaceListener) {
        this.mCheckInterfaceListener = mCheckInterfaceListener;
    }

    public void setModifyCountInterfaceListener(ModifyCountInterface mModifyCountInterfaceListener) {
        this.mModifyCountInterfaceListener = mModifyCountInterfaceListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final CheckBox check;
        private final ImageView image;
        private final TextView name;
        private final TextView des;
        private final TextView price;
        private final EditText editNum;

        public ViewHolder(View itemView) {
            super(itemView);
            check = (CheckBox) itemView.findViewById(R.id.check);
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            des = (TextView) itemView.findViewById(R.id.des);
            price = (TextView) itemView.findViewById(R.id.price);
            editNum = (EditText) itemView.findViewById(R.id.editNum);

            //设置点击事件
            View cutBtn = itemView.findViewById(R.id.cutBtn);
            // Minus, plus and the checkbox share this holder as click handler and are told apart
            // by view id in onClick.
            cutBtn.setOnClickListener(this);
            View addBtn = itemView.findViewById(R.id.addBtn);
            addBtn.setOnClickListener(this);
            check.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.check:
                    // A CheckBox has already toggled when its click handler runs, so isChecked
                    // gives the new state.
                    mCheckInterfaceListener.checkGroup(getPosition(), check.isChecked());
                    break;
                case R.id.cutBtn:
                    // The count field and checkbox are passed so the listener can write the new
                    // count and check state straight into this row.
                    mModifyCountInterfaceListener.doDecrease(getPosition(), editNum, check);
                    break;
                case R.id.addBtn:
                    mModifyCountInterfaceListener.doIncrease(getPosition(), editNum, check);
                    break;
            }
        }
    }


    /**
     * 复选框接口
     */
    public interface CheckInterface {
        /**
         * @param position  组元素的位置
         * @param isChecked 组元素的选中与否
         */
        public void checkGroup(int position, boolean isChecked);
    }

    /**
     * 改变数量的接口
     */
    public interface ModifyCountInterface {

        /**
         * Receives the row's views, so the handler can update them without rebinding the row.
         */
        public void doIncrease(int position, EditText showCountView, CheckBox check);

        public void doDecrease(int position, EditText showCountView, CheckBox check);
    }
}
