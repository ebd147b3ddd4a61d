/*
 * Shows each DrinkItem of a DrinkToday as a RecyclerView row with its time, a running glass
 * number, the volume and q. The adapter keeps the DrinkToday reference and reads its list on every
 * bind and count, so entries added through addDrink appear once the adapter is notified of the
 * change.
 */
package com.nortadex.bluewater3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;

public class DrinkTodayAdapter extends RecyclerView.Adapter<DrinkTodayAdapter.DrinkViewHolder> {

    private Context mContext;
    private DrinkToday drinkToday;

    public DrinkTodayAdapter(Context context, DrinkToday _drinkToday) {
        mContext = context;
        drinkToday = _drinkToday;
    }

    class DrinkViewHolder extends RecyclerView.ViewHolder {
        public final ImageView listIcon;
        public final TextView drinkTime;
        public final TextView drinkGlass;
        public final TextView drinkVolume;
        public final TextView drinkH2;

        /**
         * Views are looked up once per holder and reused on every rebind.
         */
        public DrinkViewHolder(@NonNull View itemView) {
            super(itemView);
            listIcon = itemView.findViewById(R.id.drink_list_icon);
            drinkTime = itemView.findViewById(R.id.drink_time);
            drinkGlass = itemView.findViewById(R.id.drink_n_glass);
            drinkVolume = itemView.findViewById(R.id.drink_volumn);
            drinkH2 = itemView.findViewById(R.id.drink_h2);
        }
    }

    @NonNull
    @Override
    public DrinkTodayAdapter.DrinkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drink_item, parent, false);
        return new DrinkTodayAdapter.DrinkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DrinkTodayAdapter.DrinkViewHolder holder, int position) {
        DrinkItem drinkItem = drinkToday.getDrinkList().get(position);
        // The stored millisecond timestamp is formatted with the shared Constants.timeFormat.
        holder.drinkTime.setText(Constants.timeFormat.format(new Date(drinkItem.timeMs)));
        // The glass number is the row position plus one, so the first entry reads 1; each resource
        // string serves as a format pattern that takes one value.
        holder.drinkGlass.setText(String.format(mContext.getString(R.string.drink_today_n_glass), position+1));
        holder.drinkVolume.setText(String.format(mContext.getString(R.string.drink_today_volume), drinkItem.ml));
        holder.drinkH2.setText(String.format(mContext.getString(R.string.drink_today_h2), drinkItem.q));
    }

    @Override
    public int getItemCount() {
        // The count comes from the same live list that onBindViewHolder indexes, so bound
        // positions stay in range while the two agree.
        return drinkToday.getDrinkList().size();
    }

}
