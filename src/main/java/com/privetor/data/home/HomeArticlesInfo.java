/*
 * Holds the encyclopedia block of the home page and its article rows. hasData is the guard to
 * check before showing the block. A block with a title and subtitle but no articles still counts
 * as empty.
 */
package com.privetor.data.home;

import java.util.List;

/**
 * The encyclopedia section of the home page: title, subtitle and its articles.
 */
public class HomeArticlesInfo {
    public String title;
    public String sub_title;
    public List<ArticleListBean> article_list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public List<ArticleListBean> getArticle_list() {
        return article_list;
    }

    public void setArticle_list(List<ArticleListBean> article_list) {
        this.article_list = article_list;
    }

    /** Whether there is an article to show. */
    public boolean hasData() {
        // The null test must come first: && stops before isEmpty, so a null list returns false
        // instead of throwing.
        return article_list != null && !article_list.isEmpty();
    }

    public static class ArticleListBean {
        public String uuid;
        public String title;
        /**
         * Address of the cover picture.
         */
        public String cover_image;
        /**
         * Kept as text, so parse it before any arithmetic.
         */
        public String visit_count;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCover_image() {
            return cover_image;
        }

        public void setCover_image(String cover_image) {
            this.cover_image = cover_image;
        }

        public String getVisit_count() {
            return visit_count;
        }

        public void setVisit_count(String visit_count) {
            this.visit_count = visit_count;
        }
    }
}
