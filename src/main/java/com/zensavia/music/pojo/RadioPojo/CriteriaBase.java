/*
 * Holds one criteria entry: id, parent id, key and value, an image link, and a name in three
 * variants (nameTc, nameSc, nameEn). JsonMapping annotations pair each field with a JSON key of
 * the same name. getName passes the whole object with the prefix name to
 * ZensaviaUtils.getDisplayString to get one display string. CriteriaWithChildren builds on it to
 * add a child list.
 */
package com.zensavia.music.pojo.RadioPojo;

import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.utils.json.parser.JsonMapping;

/**
 * Unlike UserInfo and RadioInfo, this class is not Serializable, and CriteriaWithChildren does not
 * add it either.
 */
public class CriteriaBase {
    @JsonMapping(tagPath = "id")
    private String id;

    @JsonMapping(tagPath = "criteriaValue")
    private String criteriaValue;

    /**
     * Held as a String like id; nothing here links it to another entry or checks that one exists.
     */
    @JsonMapping(tagPath = "parentId")
    private String parentId;

    @JsonMapping(tagPath = "nameTc")
    private String nameTc;

    @JsonMapping(tagPath = "imageUrl")
    private String imageUrl;

    @JsonMapping(tagPath = "nameEn")
    private String nameEn;

    @JsonMapping(tagPath = "nameSc")
    private String nameSc;

    @JsonMapping(tagPath = "criteriaKey")
    private String criteriaKey;

    /**
     * Setters and getters store and return values as given, with no null or empty check.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setCriteriaValue(String criteriaValue) {
        this.criteriaValue = criteriaValue;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setNameTc(String nameTc) {
        this.nameTc = nameTc;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setNameSc(String nameSc) {
        this.nameSc = nameSc;
    }

    public void setCriteriaKey(String criteriaKey) {
        this.criteriaKey = criteriaKey;
    }

    public String getId() {
        return id;
    }

    public String getCriteriaValue() {
        return criteriaValue;
    }

    public String getParentId() {
        return parentId;
    }

    public String getNameTc() {
        return nameTc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getNameSc() {
        return nameSc;
    }

    public String getCriteriaKey() {
        return criteriaKey;
    }

    /**
     * "name" is the shared prefix of nameTc, nameSc and nameEn. Which of them comes back is
     * decided inside ZensaviaUtils.getDisplayString, not in this class.
     */
    public String getName()
    {
        return ZensaviaUtils.getDisplayString(this, "name");
    }

    /**
     * Quotes each String, so a null value prints as 'null'.
     */
    @Override
    public String toString() {
        return "CriteriaBase{" +
                "id='" + id + '\'' +
                ", criteriaValue='" + criteriaValue + '\'' +
                ", parentId='" + parentId + '\'' +
                ", nameTc='" + nameTc + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", nameEn='" + nameEn + '\'' +
                ", nameSc='" + nameSc + '\'' +
                ", criteriaKey='" + criteriaKey + '\'' +
                '}';
    }
}
