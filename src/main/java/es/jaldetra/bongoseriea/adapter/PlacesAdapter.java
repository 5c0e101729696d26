/*
 * RecyclerView adapter for a list of places. Each row shows a category icon and two lines of text,
 * using the user's custom name with the full text in place of the primary and secondary text when
 * one is set. Taps on three areas of a row go to a single ClickListener with an operation code.
 * The place is looked up by the row's current adapter position.
 */
package es.jaldetra.bongoseriea.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import es.jaldetra.bongoseriea.R;
import es.jaldetra.bongoseriea.bean.PlacesModel;

import java.util.List;

public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so any change to this list must be followed by a notify call
     * on the adapter; null is allowed and shows no rows.
     */
    private List<PlacesModel> mPlacesList;
    private Context mContext;

    /**
     * Looks up the row's views once when the holder is created, so binding only sets values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View placesView;
        ImageView categoryImage;
        TextView placesDistance;
        TextView placesName;
        TextView placesTitle;
        ImageView navigateImage;

        LinearLayout layoutCategory;
        RelativeLayout layoutPlaceText;
        RelativeLayout layoutNavigate;

        public ViewHolder(View view) {
            super(view);
            placesView = view;
            categoryImage = view.findViewById(R.id.image_category);
            placesDistance = view.findViewById(R.id.text_distance);
            placesName = view.findViewById(R.id.text_placename);
            placesTitle = view.findViewById(R.id.text_placetitle);
            navigateImage = view.findViewById(R.id.image_navigate);

            layoutCategory = view.findViewById(R.id.layout_category);
            layoutPlaceText = view.findViewById(R.id.layout_placetext);
            layoutNavigate = view.findViewById(R.id.layout_navigate);
        }
    }

    //添加点击事件处理，自定义匿名类接口
    private ClickListener onClickListener;

    /**
     * `operation` says which area was tapped: 0 the category icon, 1 the place text, 2 the navigate
     * button.
     */
    public interface ClickListener{
        void click(PlacesModel place, int operation);
    }

    //通过setOnclick方法传入点击监听
    public void setClickListener(ClickListener clickListener){
        // Must be called before the first tap, because the row click handlers call the listener
        // directly.
        this.onClickListener = clickListener;
    }

    public PlacesAdapter(Context context,List<PlacesModel> placesList) {
        mPlacesList = placesList;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_placelist, parent, false);
        final ViewHolder vh = new ViewHolder(view);
        // Handlers are attached once per holder, not on every bind, and read the position at tap
        // time so they stay correct after items move; a row with no current adapter position, for
        // example one being removed, ignores the tap.
        vh.layoutCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = vh.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                PlacesModel places = mPlacesList.get(position);
                onClickListener.click(places,0);
            }
        });
        vh.layoutPlaceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = vh.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                PlacesModel places = mPlacesList.get(position);
                onClickListener.click(places,1);
            }
        });
        vh.layoutNavigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = vh.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                PlacesModel places = mPlacesList.get(position);
                onClickListener.click(places,2);
            }
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if(mPlacesList == null) return;
        PlacesModel place = mPlacesList.get(position);
        holder.categoryImage.setImageResource(place.getImageCategoryId());

        // A non-empty custom name wins: a place saved as Home shows Home above its full text,
        // while one without a name shows its primary text above its secondary text.
        if(place.getCustomName()!=null && place.getCustomName().length()>0) {
            holder.placesName.setText(place.getCustomName());
            holder.placesTitle.setText(place.getFullText());
        } else {
            holder.placesName.setText(place.getPrimaryText());
            holder.placesTitle.setText(place.getSecondaryText());
        }
        // The distance is blanked on every bind so a recycled row never keeps an old value.
        holder.placesDistance.setText("");
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, matching the guard in onBindViewHolder.
        if(mPlacesList == null) return 0;
        return mPlacesList.size();
    }
}
