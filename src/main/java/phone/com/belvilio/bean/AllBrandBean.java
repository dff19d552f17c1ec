/*
 * Holds four int tags and four text properties for one brand entry, such as its name, tag name,
 * tag title and logo.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

public class AllBrandBean implements Serializable {

    /**
     * Tag1 starts at 2 and Tag2 at 1, while Tag3 and Tag4 start at -1. These fields are public, so
     * direct writes and the setters change the same values.
     */
    public int Tag1 = 2;// 排序类
    public int Tag2 = 1;// 1-pc热门，2-pc常用，3-二手市场，4-商品大全
    public int Tag3 = -1;// 排序类second
    public int Tag4 = -1;// 排序类，商品大全third

    public int getTag1() {
        return Tag1;
    }

    public void setTag1(int tag1) {
        Tag1 = tag1;
    }

    public int getTag2() {
        return Tag2;
    }

    public void setTag2(int tag2) {
        Tag2 = tag2;
    }

    public int getTag3() {
        return Tag3;
    }

    public void setTag3(int tag3) {
        Tag3 = tag3;
    }

    public int getTag4() {
        return Tag4;
    }

    public void setTag4(int tag4) {
        Tag4 = tag4;
    }

    /**
     * Unlike the Tag fields, these four are private and can only be reached through their
     * accessors, and each is null until set.
     */
    private String name;
    private String TagName;
    private String TagTitle;
    private String logo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTagName() {
        return TagName;
    }

    public void setTagName(String tagName) {
        TagName = tagName;
    }

    public String getTagTitle() {
        return TagTitle;
    }

    public void setTagTitle(String tagTitle) {
        TagTitle = tagTitle;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
