/*
 * Data holders for shareable message content: a common title, summary and visibility flag, with
 * subclasses for rich content tagged by ContentType, plain links and styled cards. Fields are
 * public and assigned directly; only CardContent takes a value, its style, at construction.
 */
package unnamed;

import android.graphics.Bitmap;

public abstract class MessageContent {

    public String title;
    public String summary;

    /**
     * Content is visible unless a caller sets this to false.
     */
    public boolean visible = true;

    public static class RichContent extends  MessageContent {
        public enum ContentType {
            Unknown,
            Text,
            WebPage,
            ByteImage,
            OnlineImage,
            LocalImage,
            ZhiFuBao
        }

        /**
         * Starts as Unknown until a caller assigns a specific type.
         */
        public ContentType type = ContentType.Unknown;
        public String text;

        public Bitmap bitmap;
        public String imageUrl;
        public String localPath;
    }

    public static class LinkContent extends  MessageContent {
        public String url;
    }

    public static class CardContent extends  MessageContent {
        public CardContent(int style) {
            this.style = style;
        }

        public int style;
        public String text;
        public int count;
        public ContentAction action;

        public Bitmap bitmap;
        public String imageUrl;
    }
    
}
