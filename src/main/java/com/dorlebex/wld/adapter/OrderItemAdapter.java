/*
 * Supplies the goods rows of one order to a ListView, showing each GoodsBean's image, name,
 * quantity and price. Rows are reused through convertView, with a ViewHolder kept in the view's
 * tag so each layout is inflated and searched only once.
 */
package com.dorlebex.wld.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorlebex.wld.R;
import com.dorlebex.wld.bean.GoodsBean;

import java.util.List;

public class OrderItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<GoodsBean> data;

    public OrderItemAdapter(Context context, List<GoodsBean> goods) {
        mContext = context;
        data = goods;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getItem is never reached for it.
        return data == null ? 0 : data.size();
    }

    @Override
    public GoodsBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; ids are not used to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;

        // A new view is inflated only when the ListView has none to recycle, and its holder is
        // stored in the tag for reuse.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            // Inflating with a null parent uses no layout params from the ListView.
            convertView = View.inflate(mContext, R.layout.order_goods_item, null);
            mViewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
            mViewHolder.count = (TextView) convertView.findViewById(R.id.count);
            mViewHolder.price = (TextView) convertView.findViewById(R.id.price);
            convertView.setTag(mViewHolder);
        } else {
            // A recycled view already carries its holder, so no view lookups repeat here.
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        GoodsBean item = getItem(position);

        Glide.with(mContext)
                .load(item.getGoods_image())
                .placeholder(R.color.color_cccccc)
                .into(mViewHolder.image);
        mViewHolder.name.setText(item.getGoods_name());
        // Concatenating with "" turns the quantity into text, so setText never treats it as a
        // resource id.
        mViewHolder.count.setText(item.getGoods_num() + "");
        mViewHolder.price.setText(item.getGoods_price() + "");
        return convertView;
    }

    public class ViewHolder {
        private ImageView image;
        private TextView name;
        private TextView count;
        private TextView price;
    }
}
