/*
 * Data holders for sharing content: text and link entries share label, link, icon, size and order
 * fields plus a type code, 0 for text and 1 for links, while image items carry a thumbnail, URL
 * and caption.
 */
package unnamed;

import android.graphics.Bitmap;

public class ShareModel {
    public static class BaseItem{
        public String title;
        public String text;
    }
    public static abstract class ShareEntry extends BaseItem{
        public String label;
        public String link;
        public Bitmap icon;
        public int type;
        public int width;
        public int order;

        public ShareExtra extra;

        public int getType(){
            return type;
        }
    }
    public static class TextItem extends ShareEntry{
        public TextItem() {
            super();
            // Type code 0 marks a text entry, as read back through getType.
            super.type = 0;
        }
    }

    public static class LinkItem extends ShareEntry{
        public LinkItem() {
            super();
            // Type code 1 marks a link entry.
            super.type = 1;
        }
    }

    public static class ImageItem extends BaseItem{
        public Bitmap thumbnail;
        public String url;
        public String caption;

        public ImageItem() {
            MessageContent.RichContent.ContentType defaultType = MessageContent.RichContent.ContentType.Unknown;
        }
    }

    public ShareModel.TextItem textItem;
    /**
     * Holds a LinkItem, so its type code is 1.
     */
    public ShareModel.LinkItem imageItem;
    public String shareUrl;
    public ShareSource source;

    public ShareModel.ImageItem current;

    public boolean loading = false;
}
