/*
 * Binds the main story list into rows that show either a story, with title, date, text summary and
 * first image, or an ad image when the entry's flag is "1". A tap on any of the four story views
 * calls intent, which opens DetailedTopStories with the row index and the whole list. A tap on the
 * ad image opens a browser at the entry's post URL, or at a fixed site address when that URL is
 * empty. Rows animate once as higher positions are first bound, tracked through lastPosition.
 */
package com.daldelio.egovmagazine.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelio.egovmagazine.R;
import com.daldelio.egovmagazine.main.DetailedTopStories;
import com.daldelio.egovmagazine.models.TopStoriesParserModel;
import com.daldelio.egovmagazine.utils.Utilities;

import java.util.ArrayList;

public class TopStoriesAdapter extends RecyclerView.Adapter<TopStoriesAdapter.TestViewHolder> {

    /**
     * Held by reference; both the row count and intent read it directly, so it must not shrink
     * between a bind and a tap.
     */
    private ArrayList<TopStoriesParserModel> TopStoriesParserModelArrayList = new ArrayList<>();
    /**
     * Highest position animated so far; -1 so that row 0 also animates.
     */
    private int lastPosition = -1;
    /**
     * Used to start activities; intent adds FLAG_ACTIVITY_NEW_TASK so that a non-Activity context
     * can launch the detail screen too.
     */
    private Context mContext;

    public TopStoriesAdapter(Context context,ArrayList<TopStoriesParserModel> TopStoriesParserModelArrayList) {
        this.TopStoriesParserModelArrayList = TopStoriesParserModelArrayList;
        mContext = context;

    }

    @Override
    public int getItemCount() {
        return TopStoriesParserModelArrayList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are not shared between rows.
        return position;
    }

    @Override
    public void onBindViewHolder(TestViewHolder holder, final int position) {
        setAnimation(holder.container, position);

        // Hides the title when it is empty or reads "null" in any case; the title must be non-null
        // for these checks to run.
        if(TopStoriesParserModelArrayList.get(position).getTitle().equalsIgnoreCase("null")||TopStoriesParserModelArrayList.get(position).getTitle().equals(""))
        {
            holder.mPostTitle.setVisibility(View.GONE);
        }

        else{
            holder.mPostTitle.setVisibility(View.VISIBLE);
            holder.mPostTitle.setText(Html.fromHtml(TopStoriesParserModelArrayList.get(position).getTitle()));
        }
        // The date is shown as stored, with no parsing or formatting.
        holder.mPostDate.setText(TopStoriesParserModelArrayList.get(position).getPostDate());
        // Removes image tags before HTML rendering so the summary shows text only. Each tag goes
        // alone: "<img a/>x<img b/>y" becomes "xy".
        holder.mPostContent.setText(Html.fromHtml(TopStoriesParserModelArrayList.get(position).
                getPostContent().replaceAll("<img[^>]*>", "")));
        // The first image serves as the story picture and, for ad entries, also as the ad picture
        // below.
        if(TopStoriesParserModelArrayList.get(position).getImageModelArrayList().size() > 0){Utilities.displayImage(mContext,TopStoriesParserModelArrayList.get(position).getImageModelArrayList().get(0).getImageUrl(),holder.mPostImage);

        }

        // An ad entry without images keeps its empty ad slot.
        if(TopStoriesParserModelArrayList.get(position).getFlag().equals("1"))
        {
            // Only a flag of exactly "1" swaps in the ad layout; any other value, such as "0" or
            // "", shows the story layout, and a null flag would throw.
            holder.mLLMain.setVisibility(View.GONE);
            holder.mLLAd.setVisibility(View.VISIBLE);

            if(TopStoriesParserModelArrayList.get(position).getImageModelArrayList().size() > 0)
                Utilities.displayImage(mContext, TopStoriesParserModelArrayList.get(position).getImageModelArrayList().get(0).getImageUrl(), holder.mAdImage);

        }
        else{

            // Both visibilities are set on every bind so that neither layout is left as it was
            // from an earlier bind.
            holder.mLLMain.setVisibility(View.VISIBLE);
            holder.mLLAd.setVisibility(View.GONE);
        }

        // Attached on every row, even when the ad layout is hidden and cannot be tapped.
        holder.mAdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A non-empty post URL is opened as given; the URL must be non-null for the check.
                if(!TopStoriesParserModelArrayList.get(position).getPostUrl().equals("")){
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(TopStoriesParserModelArrayList.get(position).getPostUrl()));
                    mContext.startActivity(browserIntent);
                }
                else
                {

                        // An empty post URL falls back to the fixed site address.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://magazine.example/"));
                        mContext.startActivity(browserIntent);
                }


            }
        });



        // Title, date, summary and image all lead to the same detail launch for this row.
        holder.mPostTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent(position);
            }
        });
        holder.mPostDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent(position);
            }
        });
        holder.mPostContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent(position);
            }
        });
        holder.mPostImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent(position);
            }
        });

    }

    public void intent(int position)
    {
        // Unlike the related-stories adapter, this one passes the row position directly and does
        // not finish the current screen, so the user can return to the list.
        Intent to_detailed_post = new Intent(mContext, DetailedTopStories.class);
        to_detailed_post.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        to_detailed_post.putExtra("position", position);
        to_detailed_post.putExtra("post_title", TopStoriesParserModelArrayList.get(position).getTitle());
        to_detailed_post.putExtra("post_date", TopStoriesParserModelArrayList.get(position).getPostDate());
        to_detailed_post.putExtra("post_content", TopStoriesParserModelArrayList.get(position).getPostContent());
        to_detailed_post.putExtra("post_url", TopStoriesParserModelArrayList.get(position).getPostUrl());
        to_detailed_post.putExtra("object",TopStoriesParserModelArrayList.get(position).getImageModelArrayList());
        // The whole list goes through the Serializable overload of putExtra, so its models must be
        // serializable for the launch to succeed.
        to_detailed_post.putExtra("TopStoriesParserModelArrayList", TopStoriesParserModelArrayList);
        mContext.startActivity(to_detailed_post);

    }

    /**
     * Binding 0, 1 and 2 animates each row; binding 1 again later does nothing, since 1 is not
     * greater than 2.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.bottom_up);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public TestViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.test_adapter, viewGroup, false);

        return new TestViewHolder(itemView);
    }

    /**
     * One layout holds both the story part and the ad part; onBindViewHolder shows one and hides
     * the other for each entry.
     */
    public static class TestViewHolder extends RecyclerView.ViewHolder {

        public TextView mPostTitle;
        public TextView mPostDate;
        public TextView mPostContent;
        public ImageView mPostImage;
        private LinearLayout container;

        public LinearLayout mLLMain;
        public LinearLayout mLLAd;
        public ImageView mAdImage;

        public TestViewHolder(View v) {
            super(v);
            container = (LinearLayout) v.findViewById(R.id.container);

            mLLMain = (LinearLayout) v.findViewById(R.id.ll_main);
            mLLAd = (LinearLayout) v.findViewById(R.id.ll_ad);

            mPostTitle = (TextView) v.findViewById(R.id.post_heading);
            mPostDate = (TextView) v.findViewById(R.id.posted_date);
            mPostContent = (TextView) v.findViewById(R.id.short_description);
            mPostImage= (ImageView) v.findViewById(R.id.post_imageView);
            mAdImage = (ImageView) v.findViewById(R.id.imageView_ad);
        }

    }
}
