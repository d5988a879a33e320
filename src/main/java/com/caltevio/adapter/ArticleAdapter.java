/*
 * Feeds article rows to a list view. A row is inflated only when none can be recycled, and every
 * field is then overwritten from the Article at that position.
 */
package com.caltevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevio.activity.R;
import com.caltevio.data.Article;
import com.privetor.util.ImageUtil;

import java.util.List;

/**
 * Rows of an article list: picture, title, and the post date with the view count. The list is
 * the caller's, so items it adds show after notifyDataSetChanged.
 */
public class ArticleAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<Article> articles;

    public ArticleAdapter(Context context, List<Article> articles) {
        this.inflater = LayoutInflater.from(context);
        this.articles = articles;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Article getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions; nothing stable is tied to an article.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_article, parent, false);
        }
        // The date and the view count share one text, two spaces apart: a post date D with 120
        // visits shows as "D  120".
        Article article = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_article_title)).setText(article.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_article_date)).setText(article.getPostDate() + "  " + article.getVisitTimes());
        // The picture is requested again on every bind, so a recycled row is pointed at the new
        // article's URL.
        ImageUtil.load(article.getPicUrl(), (ImageView) convertView.findViewById(R.id.iv_article_pic));
        return convertView;
    }
}
