/*
 * Extends CriteriaBase with a list of child entries read from the children key, giving a two-level
 * tree.
 */
package com.zensavia.music.pojo.RadioPojo;

import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.List;

public class CriteriaWithChildren extends CriteriaBase
{
    /**
     * Elements are typed and mapped as plain CriteriaBase, so a child carries no list of its own.
     */
    @JsonMapping(tagPath = "children", genericType = "com.zensavia.music.pojo.RadioPojo.CriteriaBase", type = 2)
    private List<CriteriaBase> childrenList;

    public List<CriteriaBase> getChildrenList() {
        return childrenList;
    }

    public void setChildrenList(List<CriteriaBase> childrenList) {
        this.childrenList = childrenList;
    }

    /**
     * Prints only the child list; the inherited id, names and other fields are left out.
     */
    @Override
    public String toString() {
        return "CriteriaWithChildren{" +
                "childrenList=" + childrenList +
                '}';
    }
}
