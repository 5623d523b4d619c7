/*
 * Shows PostParserModel posts as cards in a RecyclerView. Each row holds both a post layout and an
 * ad layout, and the model's flag chooses which one is visible. Taps on a post's title, date, text
 * or image call intent, which opens DetailedPost with that post's fields, its image list and the
 * whole post list. A tap on the ad image opens the post URL in a browser instead. lastPosition is
 * shared across binds, so the slide-up animation plays only as new lower rows appear.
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
import com.daldelio.egovmagazine.main.DetailedPost;
import com.daldelio.egovmagazine.models.PostParserModel;
import com.daldelio.egovmagazine.utils.Utilities;

import java.util.ArrayList;

public class CardPostsAdapter extends RecyclerView.Adapter<CardPostsAdapter.TestViewHolder> {
    private ArrayList<PostParserModel> postParserModelArrayList = new ArrayList<>();
    private Context mContext;
    /**
     * Highest position animated so far; it starts at -1 so the first row animates.
     */
    private int lastPosition = -1;

    public CardPostsAdapter(Context context, ArrayList<PostParserModel> postParserModelArrayList) {
        this.postParserModelArrayList = postParserModelArrayList;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return postParserModelArrayList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position keeps RecyclerView from recycling a row's holder into any
        // other position. The type is not read in onCreateViewHolder.
        return position;
    }

    @Override
    public void onBindViewHolder(TestViewHolder holder, final int position) {
        setAnimation(holder.container, position);

        // Hides the title when it is empty or the literal text "null" in any letter case.
        if (postParserModelArrayList.get(position).getTitle().equalsIgnoreCase("null")|| postParserModelArrayList.get(position).getTitle().equals(""))
            holder.mPostTitle.setVisibility(View.GONE);
        else {
            holder.mPostTitle.setVisibility(View.VISIBLE);
            holder.mPostTitle.setText(Html.fromHtml(postParserModelArrayList.get(position).getTitle()));
        }

        holder.mPostDate.setText(postParserModelArrayList.get(position).getPostDate());
        // Removes each image tag alone, so "a<img src='x'/>b<img src='y'/>c" becomes "abc".
        holder.mPostContent.setText(Html.fromHtml(postParserModelArrayList.get(position).getPostContent().replaceAll("<img[^>]*>", "")));
        // Only the post's first image is shown. It is loaded into the post image even for ad rows,
        // whose post layout is hidden.
        if (postParserModelArrayList.get(position).getImageModelArrayList().size() > 0) {

            Utilities.displayImage(mContext, postParserModelArrayList.get(position).getImageModelArrayList().get(0).getImageUrl(), holder.mPostImage);


        }

        // An ad row without images keeps its empty ad slot.
        if (postParserModelArrayList.get(position).getFlag().equals("1")) {
            // Flag "1" marks an ad row: the post layout is hidden and the ad layout shown. Any
            // other flag shows the post layout.
            holder.mLLMain.setVisibility(View.GONE);
            holder.mLLAd.setVisibility(View.VISIBLE);
            if (postParserModelArrayList.get(position).getImageModelArrayList().size() > 0)
                Utilities.displayImage(mContext, postParserModelArrayList.get(position).getImageModelArrayList().get(0).getImageUrl(), holder.mAdImage);

        } else {
            holder.mLLMain.setVisibility(View.VISIBLE);
            holder.mLLAd.setVisibility(View.GONE);

        }


        // The listener is set on every row, but the ad image is visible only in ad rows. An empty
        // post URL falls back to the fixed site address.
        holder.mAdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!postParserModelArrayList.get(position).getPostUrl().equals("")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(postParserModelArrayList.get(position).getPostUrl()));
                    mContext.startActivity(browserIntent);
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://magazine.example/"));
                    mContext.startActivity(browserIntent);
                }
            }
        });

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

    public void intent(int position) {
        Intent to_detailed_post = new Intent(mContext, DetailedPost.class);
        // NEW_TASK lets startActivity run from mContext even when it is not an Activity.
        to_detailed_post.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // position is the index in this adapter's list, which is also passed whole, so
        // DetailedPost can find the post in it.
        to_detailed_post.putExtra("position", position);
        to_detailed_post.putExtra("post_title", postParserModelArrayList.get(position).getTitle());
        to_detailed_post.putExtra("post_date", postParserModelArrayList.get(position).getPostDate());
        to_detailed_post.putExtra("post_content", postParserModelArrayList.get(position).getPostContent());
        to_detailed_post.putExtra("post_url", postParserModelArrayList.get(position).getPostUrl());
        // The lists go in as Serializable extras, so their elements must serialize when the intent
        // is sent.
        to_detailed_post.putExtra("object", postParserModelArrayList.get(position).getImageModelArrayList());
        to_detailed_post.putExtra("postParserModelArrayList", postParserModelArrayList);
        mContext.startActivity(to_detailed_post);
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Example: after rows 0 to 4 have bound, lastPosition is 4. Rebinding row 2 on scrolling
        // up does not animate, but row 5 does.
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
                inflate(R.layout.test_adapter, viewGroup, false);

        return new TestViewHolder(itemView);
    }

    public static class TestViewHolder extends RecyclerView.ViewHolder {
        public TextView mPostTitle;
        public TextView mPostDate;
        public TextView mPostContent;
        public ImageView mPostImage;
        public ImageView mAdImage;

        public LinearLayout mLLMain;
        public LinearLayout mLLAd;
        private LinearLayout container;

        /**
         * Each row finds both layouts, so onBindViewHolder can switch an item between post and ad.
         */
        public TestViewHolder(View v) {
            super(v);
            container = (LinearLayout) v.findViewById(R.id.container);

            mLLMain = (LinearLayout) v.findViewById(R.id.ll_main);
            mLLAd = (LinearLayout) v.findViewById(R.id.ll_ad);

            mPostTitle = (TextView) v.findViewById(R.id.post_heading);
            mPostDate = (TextView) v.findViewById(R.id.posted_date);
            mPostContent = (TextView) v.findViewById(R.id.short_description);
            mPostImage = (ImageView) v.findViewById(R.id.post_imageView);
            mAdImage = (ImageView) v.findViewById(R.id.imageView_ad);

        }

    }
}
