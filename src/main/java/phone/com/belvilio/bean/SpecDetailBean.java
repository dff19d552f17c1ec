/*
 * Holds one special product's detail for display and sharing. It has text fields, two image url
 * lists (normal and large) and the share url. Every field is set one by one through its setter and
 * read back through its getter. toString prints every field.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A special product's detail, filled by JsonManager.parserSpecDetailJson: title, desc (html),
 * images and images_l (large), category and the share url.
 */
public class SpecDetailBean implements Serializable {

    private String title;
    /**
     * Holds html, so it needs html rendering rather than plain text display.
     */
    private String desc;
    /**
     * The list is stored as given, not copied, so later changes to the caller's list show here.
     */
    private List<String> images;
    /**
     * Large versions of the images; nothing here checks that both lists have the same length.
     */
    private List<String> images_l;
    private String category;
    /**
     * Url used when sharing; null until set.
     */
    private String shareurl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<String> getImages_l() {
        return images_l;
    }

    public void setImages_l(List<String> images_l) {
        this.images_l = images_l;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    @Override
    public String toString() {
        return "SpecDetailBean{title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", images=" + images +
                ", images_l=" + images_l +
                ", category='" + category + '\'' +
                ", shareurl='" + shareurl + '\'' +
                '}';
    }
}
