/*
 * Serializable holder for a deal article, carrying id, title, share url and image url through
 * plain getters and setters; toString prints all four fields.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

/**
 * A deal article as given in article_detail: its id, title, share url and image url.
 */
public class Article implements Serializable {

    /**
     * Kept as a string, while comment ids elsewhere are longs.
     */
    private String id;
    private String title;
    private String url;
    /**
     * Image address as given, not a loaded picture.
     */
    private String image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public String toString() {
        return "Article{id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", image='" + image + '\'' +
                '}';
    }
}
