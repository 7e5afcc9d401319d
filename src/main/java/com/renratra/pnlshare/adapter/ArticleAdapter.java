/*
 * Binds each ArticleBean in a list shared with the caller to a row that shows its name and an
 * image loaded with Glide, and opens DetailActivity with the article id when the row is tapped.
 * Row views are reused through a holder kept in the view tag, so the child lookups run once per
 * inflated row. The adapter reads the caller's list directly, so the caller changes that list and
 * then calls notifyDataSetChanged.
 */
package com.renratra.pnlshare.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renratra.pnlshare.DetailActivity;
import com.renratra.pnlshare.R;
import com.renratra.pnlshare.bean.ArticleBean;

import java.util.List;

public class ArticleAdapter extends BaseAdapter {

    private Context context;
    private List<ArticleBean> flist;

    public ArticleAdapter(Context context, List<ArticleBean> flist) {
        this.context = context;
        this.flist = flist;
    }

    @Override
    public int getCount() {
        return flist.size();
    }

    @Override
    public Object getItem(int position) {
        return flist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemViewCache itemViewCache;

        // A null convertView means no row is free for reuse, so one is inflated and its child
        // views are cached.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_main_item, null);

            itemViewCache = new ItemViewCache();
            itemViewCache.news = convertView.findViewById(R.id.news);
            itemViewCache.name = convertView.findViewById(R.id.name);
            itemViewCache.ly = convertView.findViewById(R.id.ly);

            convertView.setTag(itemViewCache);
        } else {
            itemViewCache = (ItemViewCache) convertView.getTag();
        }

        final ArticleBean article = flist.get(position);
        itemViewCache.name.setText(article.getName());

        // Requests the image at 100 by 80 pixels, appending the bean's picture path to a fixed
        // image host.
        Glide.with(context)
            .load("http://static.portal.example/" + article.getPicurl())
            .override(100, 80)
            .into(itemViewCache.news);

        // A new listener is set on each bind so that a reused row opens the article it shows now,
        // not the one it was first built for.
        itemViewCache.ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("ID", article.getId());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Holds a row's child views so rebinding skips the lookups.
     */
    private static class ItemViewCache {
        private ImageView news;
        private TextView name;
        private RelativeLayout ly;
    }

}
