/*
 * Maps a radio criteria listing: the top-level "data" array becomes a list of
 * CriteriaWithChildren, one per group, each group carrying its nested "criterias" entries as in
 * the sample above.
 */
package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.RadioPojo.CriteriaWithChildren;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.List;

/*
{
 "data": [{
              "id": 1,
              "name": "隐藏内容",
              "criterias": [
                                  {
                                      "id": 19,
                                      "name": "负能量",
                                      "criteria_id": 1,
                                      "is_user_defined": false
                                  },
                                  {
                                      "id": 20,
                                      "name": "童年",
                                      "criteria_id": 1,
                                      "is_user_defined": false
                                  }
           {
              "id": 5,
              "name": "艺术家",
              "criterias": [
                                  {
                                      "id": 43,
                                      "name": "F4",
                                      "criteria_id": 5,
                                      "is_user_defined": false
                                  }
                               ]
           }
}
 */
public class CriteriaListResponse extends ApiResponse{

    /**
     * The field has no initializer, so getData returns null until the parser or setData fills it,
     * whereas several other list responses in this package start with an empty ArrayList.
     */
    @JsonMapping(tagPath = "data",
            type= 2,
            genericType = "com.zensavia.music.pojo.RadioPojo.CriteriaWithChildren")
    private List<CriteriaWithChildren> data;

    public List<CriteriaWithChildren> getData() {
        return data;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getData.
     */
    public void setData(List<CriteriaWithChildren> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Relies on the list's own toString, so each group prints however CriteriaWithChildren
        // renders itself.
        return "CriteriaListResponse{" +
                "data=" + data +
                '}';
    }
}
