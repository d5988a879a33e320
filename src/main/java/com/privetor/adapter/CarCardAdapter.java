/*
 * Feeds a RecyclerView with car cards built from CarInfo: image, title, price, a mileage line and
 * a percentage badge whose colour depends on its value. Tapping a card opens its detail screen by
 * car id. Cars are appended in batches through addCars and removed all at once with clear, and
 * both notify the view. The first image that loads at a measurable width fixes a shared 16:9
 * height, which every later card then uses as its maximum image height.
 */
package com.privetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.R;
import com.privetor.data.CarInfo;
import com.privetor.util.ImageUtil;
import com.ralrevel.toc.module.car_deatil.CarDetailActivity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class CarCardAdapter extends RecyclerView.Adapter<CarCardAdapter.ViewHolder> implements CarListProvider {
    private Context context;
    private ArrayList<CarInfo> cars = new ArrayList<>();
    /**
     * MessageFormat placeholders: {0} receives the register date and {1} the mileage, with the
     * unit text after them.
     */
    private static final String MILEAGE_FORMAT = "{0}—{1}万公里";

    /**
     * Static, so the height is computed once and shared by every adapter instance in the process;
     * 0 means it has not been measured yet.
     */
    private static int cachedImageHeight;

    public CarCardAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void addCars(List<CarInfo> cars) {
        this.cars.addAll(cars);
        int size = cars.size();
        // Runs after addAll, so getItemCount already includes the new cars. Example: 10 cars plus
        // 5 new ones notifies a range starting at 10 with a count of 5.
        notifyItemRangeInserted(getItemCount() - size, size);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CarInfo info = cars.get(position);
        ImageUtil.loadWithCallback(info.getPicURL(), holder.carImage, new ImageUtil.ImageCallback() {
            @Override
            public void onSuccess() {
                if (cachedImageHeight == 0) {
                    int width = holder.carImage.getWidth();
                    // A view that has not been laid out has a width of 0. The cache then stays
                    // unset and this card gets no max height; the next successful load tries
                    // again.
                    if (width == 0) return;
                    // Example: a width of 720 px gives 720 / 16 * 9 = 405 px.
                    cachedImageHeight = Math.round(width / 16f * 9);
                }
                holder.carImage.setMaxHeight(cachedImageHeight);
            }

            @Override
            public void onFailure() {

            }
        });
        holder.modelText.setText(info.getTitle());
        holder.priceText.setText(info.getCarPrice() + "万");
        holder.mileageText.setText(MessageFormat.format(MILEAGE_FORMAT, info.getRegisterDate(), info.getMiles()));
        String vpr = info.getVpr();
        holder.vprText.setText(vpr + "%");
        // Values below 60 get the text3 background; 60 and above get blue.
        if (Float.valueOf(vpr) < 60) {
            holder.vprLayout.setBackgroundColor(context.getResources().getColor(R.color.text3));
        } else {
            holder.vprLayout.setBackgroundColor(context.getResources().getColor(R.color.blue));
        }
        // info is captured per bind, so the click opens the car that was bound to this holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CarDetailActivity.class);
                intent.putExtra("id", info.getCarID());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root layout params declared in the XML are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.search_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void clear() {
        cars.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.cars.size();
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    @Override
    public List<CarInfo> getCars() {
        return cars;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView carImage;
        TextView modelText, priceText, vprText, mileageText;
        LinearLayout vprLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            carImage = (ImageView) itemView.findViewById(com.caltevio.activity.R.id.iv_car);
            modelText = (TextView) itemView.findViewById(com.caltevio.activity.R.id.tv_car_model);
            priceText = (TextView) itemView.findViewById(R.id.tv_car_price);
            vprText = (TextView) itemView.findViewById(R.id.tv_car_vpr);
            mileageText = (TextView) itemView.findViewById(com.caltevio.activity.R.id.tv_more);
            vprLayout = (LinearLayout) itemView.findViewById(R.id.ll_vpr);
        }
    }
}
