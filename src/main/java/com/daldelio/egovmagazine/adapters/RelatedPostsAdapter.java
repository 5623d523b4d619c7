/*
 * Lists related posts in a RecyclerView, each row showing a title and the first image, while
 * keeping the full post list so a tap can open the matching post in DetailedPost. Binding fills
 * the row and points taps on the title and image to intent. intent finds the tapped post in the
 * full list and hands DetailedPost that index along with the full list. lastPosition is shared
 * across binds, so the slide-up animation runs only when a new lower row first appears.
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
import com.daldelio.egovmagazine.main.DetailedPost;
import com.daldelio.egovmagazine.models.PostParserModel;
import com.daldelio.egovmagazine.utils.Utilities;

import java.util.ArrayList;

public class RelatedPostsAdapter extends RecyclerView.Adapter<RelatedPostsAdapter.TestViewHolder> {
    private ArrayList<PostParserModel> relatedPostsArrayList = new ArrayList<>();
    /**
     * Full post list; intent searches it and forwards it, and it is never displayed.
     */
    private ArrayList<PostParserModel> postParserModelArrayList = new ArrayList<>();
    private Context mContext;
    private int lastPosition = -1;

    public RelatedPostsAdapter(Context context, ArrayList<PostParserModel> relatedPostsArrayList,
                               ArrayList<PostParserModel> postParserModelArrayList) {
        this.relatedPostsArrayList = relatedPostsArrayList;
        this.postParserModelArrayList = postParserModelArrayList;
        mContext = context;
        for (int i = 0; i < relatedPostsArrayList.size(); i++)
            Log.e("post title", relatedPostsArrayList.get(i).getTitle());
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
        // Each position is its own view type, so holders are not reused across positions.
        return position;
    }

    @Override
    public void onBindViewHolder(TestViewHolder holder, final int position) {
        setAnimation(holder.container, position);
        // Only the literal "null" in any letter case hides the title; an empty title stays visible
        // with no text.
        if (relatedPostsArrayList.get(position).getTitle().equalsIgnoreCase("null"))
            holder.mPostTitle.setVisibility(View.GONE);
        else {
            holder.mPostTitle.setVisibility(View.VISIBLE);
            holder.mPostTitle.setText(Html.fromHtml(relatedPostsArrayList.get(position).getTitle()));

        }


        // Rows without images load nothing into the image view.
        if (relatedPostsArrayList.get(position).getImageModelArrayList().size() > 0) {
            Utilities.displayImage(mContext, relatedPostsArrayList.get(position).getImageModelArrayList().get(0).getImageUrl(), holder.mPostImage);
        }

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
     * Matches by exact title, so "position" sent on is the index in the full list, not in the
     * related list. No match does nothing. The first match finishes the current activity and
     * starts another.
     */
    public void intent(int position) {
        for (int i = 0; i < postParserModelArrayList.size(); i++) {
            // Example: with related list [B] and full list [A, B, C] with distinct titles, tapping
            // row 0 matches at i = 1, so DetailedPost gets position 1.
            if (postParserModelArrayList.get(i).getTitle().equals(relatedPostsArrayList.get(position).getTitle())) {
                Log.e("matched", " with " + i);
                Intent to_detailed_post = new Intent(mContext, DetailedPost.class);
                to_detailed_post.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                to_detailed_post.putExtra("position", i);
                to_detailed_post.putExtra("post_title", postParserModelArrayList.get(i).getTitle());
                to_detailed_post.putExtra("post_date", postParserModelArrayList.get(i).getPostDate());
                to_detailed_post.putExtra("post_content", postParserModelArrayList.get(i).getPostContent());
                to_detailed_post.putExtra("post_url", postParserModelArrayList.get(i).getPostUrl());
                to_detailed_post.putExtra("object", postParserModelArrayList.get(i).getImageModelArrayList());
                to_detailed_post.putExtra("postParserModelArrayList", postParserModelArrayList);
                ((Activity) mContext).finish();
                // mContext must be an Activity for the cast above. finish is called before the new
                // activity starts, so going back does not return to the current one.
                mContext.startActivity(to_detailed_post);
                break;
            }
        }
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Example: with lastPosition 2, binding row 1 again plays nothing, while binding row 3
        // animates and sets lastPosition to 3.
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
                inflate(R.layout.related_posts_adapter, viewGroup, false);

        return new TestViewHolder(itemView);
    }

    public static class TestViewHolder extends RecyclerView.ViewHolder {
        public TextView mPostTitle;


        private LinearLayout container;
        public ImageView mPostImage;


        /**
         * Only the title and image views are looked up; they are the tap targets set in
         * onBindViewHolder.
         */
        public TestViewHolder(View v) {
            super(v);
            container = (LinearLayout) v.findViewById(R.id.container);

            mPostTitle = (TextView) v.findViewById(R.id.post_heading);
            mPostImage = (ImageView) v.findViewById(R.id.post_imageView);
        }

    }
}
