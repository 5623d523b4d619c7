/*
 * Shows related stories as rows of title and first image, and opens the detail screen for a tapped
 * story. The row count and row contents come from the related list, while the data sent to
 * DetailedTopStories comes from the full list passed beside it. A tap on the title or the image
 * calls intent, which finds the matching story in the full list by title, sends its index there,
 * and closes the current activity. Rows animate in only the first time a higher position is bound,
 * tracked through lastPosition.
 */
package com.daldelio.egovmagazine.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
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

public class RelatedTopStoriesAdapter extends RecyclerView.Adapter<RelatedTopStoriesAdapter.TestViewHolder> {

    /**
     * Drives getItemCount and every bound row; kept by reference, so changes the caller makes to
     * this list show up after the next bind.
     */
    private ArrayList<TopStoriesParserModel> relatedPostsArrayList = new ArrayList<>();
    /**
     * The full list that intent searches; the index found here, not the row position, is what the
     * detail screen receives as "position".
     */
    private ArrayList<TopStoriesParserModel> TopStoriesParserModelArrayList = new ArrayList<>();
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;
    /**
     * Must be an Activity, because intent casts it in order to finish it.
     */
    private Context mContext;

    public RelatedTopStoriesAdapter(Context context,ArrayList<TopStoriesParserModel> relatedPostsArrayList,ArrayList<TopStoriesParserModel> TopStoriesParserModelArrayList) {
        this.relatedPostsArrayList = relatedPostsArrayList;
        this.TopStoriesParserModelArrayList = TopStoriesParserModelArrayList;
        mContext = context;
        for (int i=0;i<relatedPostsArrayList.size();i++)
        {
            Log.e("post title",relatedPostsArrayList.get(i).getTitle());
        }

    }

    @Override
    public int getItemCount() {
        return relatedPostsArrayList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(TestViewHolder holder, final int position) {
        setAnimation(holder.container, position);

        // Only a title whose text is "null", in any letter case, hides the title; an empty string
        // still shows as a blank view, and a null reference would throw here.
        if(relatedPostsArrayList.get(position).getTitle().equalsIgnoreCase("null"))
        {
            holder.mPostTitle.setVisibility(View.GONE);
        }

        else{
            holder.mPostTitle.setVisibility(View.VISIBLE);
            holder.mPostTitle.setText(Html.fromHtml(relatedPostsArrayList.get(position).getTitle()));
        }

        // Only the first image is loaded; with no images no load is made and the view keeps what
        // it already shows.
        if(relatedPostsArrayList.get(position).getImageModelArrayList().size() > 0){Utilities.displayImage(mContext,relatedPostsArrayList.get(position).getImageModelArrayList().get(0).getImageUrl(),holder.mPostImage);

        }

        // Title and image open the same story; position is captured when bound, so it reflects the
        // row as it was at that moment.
        holder.mPostTitle.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Finds the story by exact, case-sensitive title match in the full list. With no match the tap
     * does nothing. The first matching entry is launched.
     */
    public void intent(int position)
    {
        for (int i=0;i<TopStoriesParserModelArrayList.size();i++)
        {
           if(TopStoriesParserModelArrayList.get(i).getTitle().equals(relatedPostsArrayList.get(position).getTitle()))
           {
               Log.e("matched"," with "+i);


                // With an exact title match, for example the related row "A" matching index 4 of
                // the full list, the detail screen gets position 4 and the fields of entry 4.
                Intent to_detailed_post = new Intent(mContext, DetailedTopStories.class);
               to_detailed_post.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               to_detailed_post.putExtra("position", i);
               to_detailed_post.putExtra("post_title", TopStoriesParserModelArrayList.get(i).getTitle());
               to_detailed_post.putExtra("post_date", TopStoriesParserModelArrayList.get(i).getPostDate());
               to_detailed_post.putExtra("post_content", TopStoriesParserModelArrayList.get(i).getPostContent());
               to_detailed_post.putExtra("post_url", TopStoriesParserModelArrayList.get(i).getPostUrl());
               to_detailed_post.putExtra("object",TopStoriesParserModelArrayList.get(i).getImageModelArrayList());
               to_detailed_post.putExtra("TopStoriesParserModelArrayList", TopStoriesParserModelArrayList);
               ((Activity) mContext).finish();
               mContext.startActivity(to_detailed_post);
               break;

           }

        }

    }

    /**
     * Binding 0, 1 and 2 animates each row; scrolling back so that 1 is bound again does not
     * animate it, since 1 is not greater than 2.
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
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.related_posts_adapter, viewGroup, false);

        return new TestViewHolder(itemView);
    }

    public static class TestViewHolder extends RecyclerView.ViewHolder {

        public TextView mPostTitle;
        public ImageView mPostImage;
        private LinearLayout container;

        public TestViewHolder(View v) {
            super(v);
            container = (LinearLayout) v.findViewById(R.id.container);
            mPostTitle = (TextView) v.findViewById(R.id.post_heading);
            mPostImage= (ImageView) v.findViewById(R.id.post_imageView);
        }

    }
}
