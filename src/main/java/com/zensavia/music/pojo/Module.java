package com.zensavia.music.pojo;

import com.zensavia.music.Constants;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One section of a module list (explore, artist page, news related, search results). The header
 * fields come from the module's JSON object; the items of its "data" array are parsed by the
 * managers according to moduleId and added to list by hand, so list has no mapping. equals and
 * hashCode are not overridden: the module adapter keys rows by hashCode.
 */
@Getter
@Setter
public class Module<T> {

    @JsonMapping(tagPath = "moduleId")
    private String moduleId;

    @JsonMapping(tagPath = "titleTc")
    private String titleTc;

    @JsonMapping(tagPath = "titleSc")
    private String titleSc;

    @JsonMapping(tagPath = "titleEn")
    private String titleEn;

    /**
     * A module whose visible flag is missing or false is dropped by the managers, items included.
     */
    @JsonMapping(tagPath = "visible")
    private boolean visible;

    /**
     * 0 or less shows every item.
     */
    @JsonMapping(tagPath = "showLimit")
    private int showLimit;

    @JsonMapping(tagPath = "moreBtnTitle")
    private String moreBtnTitle;

    private boolean showMoreBtn;

    private Constants.ModuleTypes moduleType;

    /**
     * Starts empty, never null.
     */
    private List<T> list = new ArrayList<T>();

    /**
     * Null when no title was set, which hides the module header.
     */
    public String getTitle() {
        return ZensaviaUtils.getDisplayString(this, "title");
    }

    /**
     * Puts the same text into all three title fields, so it shows whatever the app's language.
     */
    public void setTitle(String title) {
        this.titleTc = title;
        this.titleSc = title;
        this.titleEn = title;
    }

    @Override
    public String toString() {
        return "Module{" +
                "moduleId='" + moduleId + '\'' +
                ", titleTc='" + titleTc + '\'' +
                ", titleSc='" + titleSc + '\'' +
                ", titleEn='" + titleEn + '\'' +
                ", visible=" + visible +
                ", showLimit=" + showLimit +
                ", moreBtnTitle='" + moreBtnTitle + '\'' +
                ", showMoreBtn=" + showMoreBtn +
                ", moduleType=" + moduleType +
                ", list=" + list +
                '}';
    }
}
