/*
 * Shows BirthdayListModel entries in a RecyclerView, one birthday_list_adapter row each, with
 * name, designation, a date badge and a round image. Binding fills a row and attaches a tap
 * handler that calls intent, which starts BirthdayActivity with the entry's fields as extras.
 * lastPosition is shared across binds, so the slide-up animation plays only the first time the
 * list reaches a new lower row.
 */
package com.daldelio.egovmagazine.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelio.egovmagazine.R;
import com.daldelio.egovmagazine.main.BirthdayActivity;
import com.daldelio.egovmagazine.models.BirthdayListModel;
import com.daldelio.egovmagazine.utils.CircularImageView;
import com.daldelio.egovmagazine.utils.Utilities;

import java.util.ArrayList;

public class BirthdayListAdapter extends RecyclerView.Adapter<BirthdayListAdapter.TestViewHolder> {
    private ArrayList<BirthdayListModel> birthdayListModelArrayList = new ArrayList<>();
    private Context mContext;
    /**
     * Highest position animated so far; -1 means none, so row 0 animates on its first bind.
     */
    private int lastPosition = -1;

    public BirthdayListAdapter(Context context, ArrayList<BirthdayListModel> birthdayListModelArrayList) {
        this.birthdayListModelArrayList = birthdayListModelArrayList;
        mContext = context;
        for (int i = 0; i < birthdayListModelArrayList.size(); i++)
            Log.e("post title", birthdayListModelArrayList.get(i).getName());
    }

    @Override
    public int getItemCount() {
        return birthdayListModelArrayList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so RecyclerView never reuses a row's holder for
        // another position. onCreateViewHolder ignores the type and inflates the same layout.
        return position;
    }

    @Override
    public void onBindViewHolder(TestViewHolder holder, final int position) {
        setAnimation(holder.container, position);
        // A name equal to the text "null" in any letter case hides the name view; other names are
        // parsed as HTML.
        if (birthdayListModelArrayList.get(position).getName().equalsIgnoreCase("null"))
            holder.mName.setVisibility(View.GONE);
        else {
            holder.mName.setVisibility(View.VISIBLE);
            holder.mName.setText(Html.fromHtml(birthdayListModelArrayList.get(position).getName()));

        }
        // A null or empty image URL loads nothing and leaves the image view as it is.
        if (birthdayListModelArrayList.get(position).getImage() != null && !birthdayListModelArrayList.get(position).getImage().equals("")) {
            Utilities.displayImage(mContext, birthdayListModelArrayList.get(position).getImage(), holder.mBirthdayImage);
        }

        holder.mDesignation.setText(Html.fromHtml(birthdayListModelArrayList.get(position).getDesignation()));


        // Flag "0" gets the drawable badge and any other flag a grey one; the date text is the
        // same in both cases.
        if (birthdayListModelArrayList.get(position).getFlag().equals("0")) {
            holder.mBirthdayStatus.setBackgroundResource(R.drawable.dragger_background);

            holder.mBirthdayStatus.setText(Html.fromHtml(birthdayListModelArrayList.get(position).getDate()));
        } else {

            holder.mBirthdayStatus.setBackgroundColor(Color.parseColor("#b0b0b0"));
            holder.mBirthdayStatus.setText(Html.fromHtml(birthdayListModelArrayList.get(position).getDate()));
        }


        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent(position);
            }
        });
    }

    /**
     * Scans the whole list for the tapped entry and starts BirthdayActivity for it alone, passing
     * its index i, even when another entry has the same name.
     */
    public void intent(int position) {
        for (int i = 0; i < birthdayListModelArrayList.size(); i++) {
            // Compares object references, not names, so i equals position unless the same object
            // is stored at more than one index, in which case one BirthdayActivity starts per
            // index.
            if (birthdayListModelArrayList.get(i) == birthdayListModelArrayList.get(position)) {
                Log.e("matched", " with " + i);
                Intent to_birthday = new Intent(mContext, BirthdayActivity.class);
                // CLEAR_TOP clears the activities above an existing BirthdayActivity in the task
                // rather than adding another on top.
                to_birthday.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                to_birthday.putExtra("position", i);
                to_birthday.putExtra("name", birthdayListModelArrayList.get(i).getName());
                to_birthday.putExtra("designation", birthdayListModelArrayList.get(i).getDesignation());
                to_birthday.putExtra("description", birthdayListModelArrayList.get(i).getDescription());
                to_birthday.putExtra("image", birthdayListModelArrayList.get(i).getImage());
                to_birthday.putExtra("link", birthdayListModelArrayList.get(i).getLink());
                to_birthday.putExtra("date", birthdayListModelArrayList.get(i).getDate());
                to_birthday.putExtra("flag", birthdayListModelArrayList.get(i).getFlag());
                mContext.startActivity(to_birthday);
            }
        }
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Example: after rows 0 to 5 have bound, lastPosition is 5. Scrolling back to row 3 plays
        // nothing, while row 6 animates and moves lastPosition to 6.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.bottom_up);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public TestViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.birthday_list_adapter, viewGroup, false);

        return new TestViewHolder(itemView);
    }

    public static class TestViewHolder extends RecyclerView.ViewHolder {
        public TextView mName;
        public TextView mDesignation;

        public TextView mBirthdayStatus;
        private LinearLayout container;

        public CircularImageView mBirthdayImage;


        /**
         * Looks up the row's views once, so binding doesn't search the layout again.
         */
        public TestViewHolder(View v) {
            super(v);
            container = (LinearLayout) v.findViewById(R.id.container);

            mName = (TextView) v.findViewById(R.id.name);
            mDesignation = (TextView) v.findViewById(R.id.designation);
            mBirthdayStatus = (TextView) v.findViewById(R.id.textView_status);
            mBirthdayImage = (CircularImageView) v.findViewById(R.id.birthday_imageView);

        }

    }
}
