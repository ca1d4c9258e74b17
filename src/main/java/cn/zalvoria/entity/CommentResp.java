/*
 * One page of comments received by the expert, each with the author's name, creation time, text,
 * star rating and avatar.
 */
package cn.zalvoria.entity;

import java.util.List;

/**
 * 达人收到的评论（一页）
 */
public class CommentResp extends Resp {
    private List<Comment> comment;

    public List<Comment> getComment() {
        return comment;
    }

    /**
     * A non-static inner class, so each Comment is bound to its CommentResp.
     */
    public class Comment {
        private String name;
        private String create_time;
        private String content;
        /**
         * The rating is a string, so a numeric display has to parse it; for example "4" becomes
         * 4f.
         */
        private String star;
        private String avatar;

        public String getName() {
            return name;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getContent() {
            return content;
        }

        public String getStar() {
            return star;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
