/*
 * Binds the whole "data" object of a member reply to one MemberDetail; this class adds only that
 * reference to what ApiResponse carries.
 */
package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.MemberDetail;
import com.zensavia.music.utils.json.parser.JsonMapping;

/**
 {
 "data": {
          "email": "..."
          "id": "...",
          "phone": "...",
          "real_name": "...",
          "user_info": "{'gender':'male'}"
          "user_predict": [{'id_predict': '...', 'age_predict': 22, 'gender_predict': 'male','is_same_person': True}]
         }
 }
 */

public class MemberDetailResponse extends ApiResponse {

    /**
     * getMemberDetail returns null until this field is mapped or set, since it has no initializer.
     */
    @JsonMapping(tagPath = "data")
    private MemberDetail memberDetail;

    public MemberDetail getMemberDetail() {
        return memberDetail;
    }

    public void setMemberDetail(MemberDetail memberDetail) {
        this.memberDetail = memberDetail;
    }
}
